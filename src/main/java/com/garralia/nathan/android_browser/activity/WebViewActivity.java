/*
 * A small browser screen that loads the "url" extra into a WebView with JavaScript and zoom
 * enabled. It has back, forward, refresh/stop and a button that sends a scaled screenshot to
 * LabelActivity. The WebViewClient callbacks keep the address field, the refresh button label and
 * the swipe spinner in step with page loads. They also record the first finished page as firstUrl,
 * where back navigation stops. isLoading is shared between the refresh button and onPageFinished.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebview;
    private WebViewClient mWvc;
    private Button mBtnForward;
    private Button mBtnBack;
    private Button mBtnUpdate;
    private EditText mEtInput;
    private String mUrl;
    private SwipeRefreshLayout mSrl;
    private Bundle mBundle;
    private Button mBtnLabel;
    private String firstUrl = null;         //owned by the url loaded in the first time
    /**
     * Set again in onPageStarted when a filtered page is replaced, so the next finished page
     * becomes the new firstUrl.
     */
    private boolean isFirstUrl = true;
    /**
     * Only the refresh button sets it to true. onPageFinished and a second press clear it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initProcess();
    }

    //初始化布局
    private void initView() {
        setContentView(R.layout.activity_webview);                  //通过布局id拿到布局模板
        mWebview = (WebView) findViewById(R.id.wb_webview);
        mBtnForward = (Button) findViewById(R.id.btn_forward_webview);
        mBtnBack = (Button) findViewById(R.id.btn_back_webview);
        mBtnUpdate = (Button) findViewById(R.id.btn_update_webview);
        mEtInput = (EditText) findViewById(R.id.et_input_webview);
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srf_webview);
        mBtnLabel = (Button) findViewById(R.id.btn_label_webview);
        mEtInput.setSingleLine();                                  //设置输入框为单行文本
    }

    private void initData() {
        mBundle = getIntent().getExtras();
        // The extras must hold "url"; it is loaded directly with no scheme added.
        mUrl = mBundle.getString("url");
        //开启JavaScript
        mWebview.getSettings().setJavaScriptEnabled(true);
        //支持缩放
        mWebview.getSettings().setSupportZoom(true);
        //加载网页
        mWebview.loadUrl(mUrl);
        //通过代理的方式，拦截网页跳转的事件
        mWvc = new WebViewClient() {
            //通过代理的方式，拦截网页跳转的事件
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the url is non-empty and there is no hit-test result, the page is loaded
                // into this view and the request is consumed. Otherwise the default is used, which
                // lets the WebView load it itself, so links stay inside this screen either way.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {

                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //记录第一次加载的url，并在加载完成后更新输入框和刷新状态
            @Override
            public void onPageFinished(WebView view, String url) {
                // Uses the view's current url rather than the callback's argument, and only once
                // until isFirstUrl is reset.
                if (isFirstUrl) {
                    firstUrl = view.getUrl();               //获得第一次加载进来的url
                    isFirstUrl = false;                     //将标志修改

                }
                // Every finished page updates the address field and ends the spinner and the
                // loading state, whoever started the load.
                mEtInput.setText(url);
                System.out.println("第一次进来的url" + firstUrl);
                mBtnUpdate.setText(R.string.refresh);
                mSrl.setRefreshing(false);                                  //当界面加载完成后，结束旋转
                isLoading = false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mBtnUpdate.setText(R.string.loading);
                // A starting page whose address contains the filtered text is stopped and the
                // history cleared. The default page is then loaded in its place and becomes the
                // new first page.
                if (url.contains("sina")) {
                    mWebview.stopLoading();
                    mWebview.clearHistory();
                    isFirstUrl = true;
                    mWebview.loadUrl("http://203.0.113.42/");      //直接设置为默认页
                }
            }
        };
        mWebview.setWebViewClient(mWvc);
    }

    private void initProcess() {

        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
        mBtnLabel.setOnClickListener(this);

        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reload does not set isLoading, so the refresh button still reloads
                // rather than stops during it. onPageFinished ends the spinner.
                mWebview.reload();
            }
        });

        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String input = mEtInput.getText().toString();
                // Go hides the keyboard, opens the typed address (http:// when it names no scheme)
                // and is consumed, while other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //拿到输入法管理器
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);//收回软键盘
                    }
                    if (!TextUtils.isEmpty(input)) {
                        mWebview.loadUrl(input.contains("://") ? input : "http://" + input);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_webview:
                String url = mWebview.getUrl();
                System.out.println("当前的Url"+url);
                if (mWebview.canGoBack()) {
                    // Back is refused on the first recorded page even when WebView history exists,
                    // so the user cannot go behind the page this screen opened with.
                    if (url.equals(firstUrl)) {
                        Toast.makeText(getApplicationContext(), R.string.can_not_back, Toast.LENGTH_SHORT).show();

                    } else {
                        System.out.println("可以返回");
                        mWebview.goBack();                  //加载上一页面
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.can_not_back, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_forward_webview:

                if (mWebview.canGoForward()) {
                    mWebview.goForward();
                } else {
                    Toast.makeText(getApplicationContext(), "can't go forward", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_update_webview:
                // A press reloads and shows the spinner. A press before that reload has finished
                // stops loading and restores the refresh label.
                if (!isLoading) {               //未在加载时刷新，否则取消加载
                    mWebview.reload();
                    mSrl.setRefreshing(true);
                    isLoading = true;
                } else {
                    mWebview.stopLoading();     //取消加载
                    isLoading = false;
                    mBtnUpdate.setText(getString(R.string.refresh));
                    mSrl.setRefreshing(false);
                }
                break;
            case R.id.btn_label_webview:
                // The extra is a list holding a single PNG byte array of the current page.
                Intent intent = new Intent(this, LabelActivity.class);
                ArrayList<byte[]> bitmapList = new ArrayList<byte[]>();
                bitmapList.add(getPageBitmapBytes());
                intent.putExtra("bitmapList", bitmapList);
                startActivity(intent);
        }
    }

    /**
     * 当前网页的截图
     * PNG bytes of the page area (the refresh layout holding the web view), drawn at a quarter of
     * its size so that the intent carrying it stays small.
     */
    private byte[] getPageBitmapBytes() {
        // The layout must already have been measured. For example, 1080 x 1920 gives a 270 x 480
        // bitmap, and the 0.25 canvas scale makes the full-size drawing fit it. A width or height
        // under 4 divides down to 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(mSrl.getWidth() / 4, mSrl.getHeight() / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.25f, 0.25f);
        mSrl.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history, back on the first recorded page closes the screen and anywhere else
            // goes back one page; either way the key is consumed. With no history the screen
            // finishes and the key still goes to the default handling.
            if (mWebview.canGoBack()) {                 //如果可以重设Activity的回退按钮
                String url = mWebview.getUrl();
                if (url.equals(firstUrl)) {
                    finish();
                } else {
                    System.out.println("可以返回");
                    mWebview.goBack();                  //加载上一页面
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
