package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.widget.BrowserHistoryMatchPop;
import com.garralia.nathan.android_browser.widget.HomeView;
import com.garralia.nathan.android_browser.widget.ObservableWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 浏览器主界面: the home page, HomeView, with the bookmarks stored in CollectionDao, or the web
 * view, one of the two at a time, above a bar with back, forward, home and menu.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    private static final int VOICE_CODE = 1;
    // banner 中搜索引擎的顺序: 百度, 360, 搜狗, 谷歌
    private static final String[] SEARCH_URLS = {"https://www.baidu.com/s?wd=",
            "https://www.so.com/s?q=", "https://www.sogou.com/web?query=",
            "https://www.google.com/search?q="};
    private HomeView mHomeView;
    private ObservableWebView mWebView;
    private Button mBtnBack;
    private Button mBtnForward;
    private Button mBtnHome;
    private Button mBtnMenu;
    private ArrayList<BrowserHistoryBean> mHistoryList = new ArrayList<>();
    private BrowserHistoryMatchPop mMatchPop;
    // 首页书签是否处于编辑状态
    private boolean mIsEditHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mHomeView = (HomeView) findViewById(R.id.home_view_browser_activity);
        mWebView = (ObservableWebView) findViewById(R.id.webview_browser_activity);
        mBtnBack = (Button) findViewById(R.id.btn_back_browser_activity);
        mBtnForward = (Button) findViewById(R.id.btn_forward_browser_activity);
        mBtnHome = (Button) findViewById(R.id.btn_home_browser_activity);
        mBtnMenu = (Button) findViewById(R.id.btn_menu_browser_activity);
        // 点一下就弹出历史记录匹配框, 首页的输入框本身不获取焦点
        mHomeView.getmEtInput().setFocusable(false);
    }

    private void initData() {
        mHomeView.setData(CollectionDao.getInstance(this).findAll());
        mHistoryList = BrowserHistoryDao.getInstance(this).findAll();
        mMatchPop = new BrowserHistoryMatchPop(this, mHistoryList, this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                addHistory(view.getTitle(), url);
            }
        });
        // 推送或重启时带来的网址
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    private void initListener() {
        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        mHomeView.getmEtInput().setOnClickListener(this);
        mHomeView.getmBtnVoice().setOnClickListener(this);
        initMatchPopListener();
        initHomeListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_browser_activity:
                goBack();
                break;
            case R.id.btn_forward_browser_activity:
                // 首页时回到网页, 否则前进
                if (mWebView.getVisibility() != View.VISIBLE && mWebView.getUrl() != null) {
                    showWebView();
                } else if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.btn_home_browser_activity:
                showHome();
                break;
            case R.id.btn_menu_browser_activity:
                showMenu();
                break;
            case R.id.et_input_home_view:
                mMatchPop.setUrl("");
                mMatchPop.show();
                break;
            case R.id.btn_voice_home_view:
                startActivityForResult(new Intent(this, VoiceActivity.class), VOICE_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case VOICE_CODE:
                // 语音识别的文字, 和输入的文字一样搜索
                openInput(data.getStringExtra("speechString"));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the web view in place of the home page and loads url.
     */
    public void loadUrl(String url) {
        showWebView();
        mWebView.loadUrl(url);
    }

    /**
     * 底部菜单, filled by the menu issue with BrowserBottompopMenu.
     */
    private void showMenu() {
    }

    /**
     * Back: ends the home page's edit mode, else goes back in the page's history and from its
     * first page to the home page. Returns false when there is nothing to go back from.
     */
    private boolean goBack() {
        if (mIsEditHome) {
            // 结束编辑, 保存编辑后的书签(编辑时列表里没有添加按钮)
            mIsEditHome = false;
            ArrayList<CollectBean> list = mHomeView.getCollectionList();
            mHomeView.moveOver();
            CollectionDao collectionDao = CollectionDao.getInstance(this);
            collectionDao.delete();
            collectionDao.insertValue(list);
            return true;
        }
        if (mWebView.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                showHome();
            }
            return true;
        }
        return false;
    }

    private void showWebView() {
        mHomeView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showHome() {
        mWebView.setVisibility(View.GONE);
        mHomeView.setVisibility(View.VISIBLE);
    }

    /**
     * Typed or spoken text: a URL opens as it is (http:// before one without a scheme), other
     * text is searched with the engine whose logo the banner shows.
     */
    private void openInput(String input) {
        String text = input.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Patterns.WEB_URL.matcher(text).matches()) {
            loadUrl(text.contains("://") ? text : "http://" + text);
        } else {
            try {
                int engine = mHomeView.getmBanner().getCurrentItem();
                loadUrl(SEARCH_URLS[engine] + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录浏览历史, except in traceless mode ("non-trace").
     */
    private void addHistory(String title, String url) {
        if (PrefUtils.getBoolean("non-trace", false, BhApplication.getmContext())) {
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BrowserHistoryBean bean = new BrowserHistoryBean(title, url, url, date, "", "", "", "");
        mHistoryList.add(bean);
        ArrayList<BrowserHistoryBean> list = new ArrayList<>();
        list.add(bean);
        BrowserHistoryDao.getInstance(this).insertValue(list);
    }

    private void initMatchPopListener() {
        mMatchPop.setGoListener(new BrowserHistoryMatchPop.OnGoListener() {
            @Override
            public void onGoClick(String url) {
                openInput(url);
            }
        });
        mMatchPop.setOnItemClickListener(new BrowserHistoryMatchPop.OnItemClickListener() {
            @Override
            public void onItemClick(BrowserHistoryBean bean) {
                loadUrl(bean.getHideUrl());
            }
        });
        mMatchPop.setPopupWindowDismissListener(new BrowserHistoryMatchPop.PopupWindowDismissListener() {
            @Override
            public void popupWindowDismiss(ArrayList<BrowserHistoryBean> dataList) {
                // 匹配框里删除的记录也从数据库删除
                mHistoryList = dataList;
                BrowserHistoryDao browserHistoryDao = BrowserHistoryDao.getInstance(BrowserActivity.this);
                browserHistoryDao.delete();
                browserHistoryDao.insertValue(mHistoryList);
            }
        });
    }

    private void initHomeListener() {
        mHomeView.setOnItemClickListener(new HomeView.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(CollectBean bean, int position, boolean edit) {
                if (edit) {
                    return;
                }
                // 不在编辑状态时最后一个是添加按钮
                if (position == mHomeView.getCollectionList().size() - 1) {
                    // 添加按钮: issue 5 starts CollectionAndHistoryActivity here (the bookmarks/history screen)
                } else {
                    loadUrl(bean.getHideUrl());
                }
            }
        });
        mHomeView.setOnItemLongClickListener(new HomeView.OnRecyclerViewItemLongClickListener() {
            @Override
            public void onItemClick(CollectBean bean, int position, HomeView.RecyclerviewAdapter.MyViewHolder holder) {
                // HomeView has entered its edit mode; back ends it
                mIsEditHome = true;
            }
        });
    }
}
