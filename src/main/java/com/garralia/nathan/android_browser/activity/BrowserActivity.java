/*
 * Runs the browser screen: it swaps between HomeView and the web view, turns typed or spoken text
 * into a page load or a search, and keeps bookmarks and history in CollectionDao and
 * BrowserHistoryDao. Child screens are started with request codes, and onActivityResult reloads
 * the stored lists or opens the address they hand back. The bottom menu is rebuilt on each opening
 * and drives settings, sharing, login and the speed-up VPN. VPN requests go through two presenters
 * whose callbacks end in updateVpn on the UI thread, with mVpnNodeManager and mProxyToken as the
 * state they share.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.javaBean.NoLoginVpnBean;
import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.garralia.nathan.android_browser.mvp.presenter.RequestNoLoginVpnPresenter;
import com.garralia.nathan.android_browser.mvp.presenter.RequestNoSelectedPermissionVpnPresenter;
import com.garralia.nathan.android_browser.mvp.view.INoLoginConnectVpnView;
import com.garralia.nathan.android_browser.mvp.view.INoSelectedPermissionConnectVpnView;
import com.garralia.nathan.android_browser.service.LocationService;
import com.garralia.nathan.android_browser.utils.Constant;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.DecodeUtils;
import com.garralia.nathan.android_browser.utils.FiledownloadManager;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.LocaleUtil;
import com.garralia.nathan.android_browser.utils.NomalUtils;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.ToastUtils;
import com.garralia.nathan.android_browser.utils.UserInfoManager;
import com.garralia.nathan.android_browser.utils.VpnNodeManager;
import com.garralia.nathan.android_browser.widget.BrowserBottompopMenu;
import com.garralia.nathan.android_browser.widget.BrowserHistoryMatchPop;
import com.garralia.nathan.android_browser.widget.BrowserVpnMenu;
import com.garralia.nathan.android_browser.widget.HomeView;
import com.garralia.nathan.android_browser.widget.LanguagePickerView;
import com.garralia.nathan.android_browser.widget.ObservableWebView;
import com.garralia.nathan.android_browser.widget.WaitingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器主界面
 * The home page, HomeView, with the bookmarks stored in CollectionDao, or the web view, one of
 * the two at a time, above a bar with back, forward, home and menu.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener,
        INoLoginConnectVpnView, INoSelectedPermissionConnectVpnView {
    /**
     * Used both as the request code for VoiceActivity and as the result code that carries the
     * recognised text back.
     */
    private static final int VOICE_CODE = 1;
    // banner 中搜索引擎的顺序: 百度, 360, 搜狗, 谷歌
    private static final String[] SEARCH_URLS = {"https://www.baidu.com/s?wd=",
            "https://www.so.com/s?q=", "https://www.sogou.com/web?query=",
            "https://www.google.com/search?q="};
    /**
     * The START_ constants are request codes; COLLECTION_HISTORY_CODE,
     * COLLECTION_ITEM_CLICK_BACK_CODE, LOGIN_BACK_CODE, UPDATE_USER_INFO_CODE and EXIT_LOGIN_CODE
     * are result codes that onActivityResult switches on, whichever screen returned them.
     */
    private static final int START_COLLECTION_HISTORY = 3;
    private static final int COLLECTION_HISTORY_CODE = 4;
    private static final int COLLECTION_ITEM_CLICK_BACK_CODE = 13;
    private static final int START_USER_INFO = 14;
    private static final int LOGIN_BACK_CODE = 6;
    private static final int UPDATE_USER_INFO_CODE = 7;
    private static final int EXIT_LOGIN_CODE = 12;
    private static final int START_VPN_ACTIVITY = 8;
    /**
     * Exactly one of mHomeView and mWebView is visible at a time; showHome and showWebView are the
     * only places that swap them.
     */
    private HomeView mHomeView;
    private ObservableWebView mWebView;
    private Button mBtnBack;
    private Button mBtnForward;
    private Button mBtnHome;
    private Button mBtnMenu;
    /**
     * In-memory copy of the history table: loaded in initData, appended to by addHistory, reloaded
     * after CollectionAndHistoryActivity returns and replaced when the match pop is dismissed.
     */
    private ArrayList<BrowserHistoryBean> mHistoryList = new ArrayList<>();
    private BrowserHistoryMatchPop mMatchPop;
    // 首页书签是否处于编辑状态
    private boolean mIsEditHome = false;
    /**
     * Null until the menu is first opened and replaced by a new instance on each showMenu, so code
     * outside its own click handlers checks it for null.
     */
    private BrowserBottompopMenu mBottomMenu;
    /**
     * The popup of the current mBottomMenu; the item, header and touch handlers dismiss it.
     */
    private PopupWindow mMenuPopupWindow;
    private PopupWindow mLanguagePopupWindow;
    //是否允许旋转屏幕
    private boolean mIsLandscape = false;
    // 当前的VPN节点和是否已连接
    private VpnNodeManager mVpnNodeManager = new VpnNodeManager();
    // 连接节点时服务器给的, 取消连接时带上
    private String mProxyToken;
    /**
     * Shown by connectVpnNode(VpnInfoBean.DataBean) and through showLoading; its text is set once
     * in initVpn.
     */
    private WaitingDialog mWaitingDialog;
    private RequestNoLoginVpnPresenter mNoLoginVpnPresenter;
    private RequestNoSelectedPermissionVpnPresenter mNoSelectedPermissionVpnPresenter;
    /**
     * Line-choice popup for logged-in users with select_permission; a selected node goes to
     * connectVpnNode.
     */
    private BrowserVpnMenu mBrowserVpnMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // initView must run first because initData and initListener use the views it looks up, and
        // initListener also needs mMatchPop from initData.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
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

    /**
     * 初始化数据
     */
    private void initData() {
        StatusBarUtils.setWindowStatusBarColor(this);
        startService(new Intent(this, LocationService.class));
        // Home bookmarks and the history list are read from the database on every creation.
        mHomeView.setData(CollectionDao.getInstance(this).findAll());
        mHistoryList = BrowserHistoryDao.getInstance(this).findAll();
        // mMatchPop is built from mHistoryList, so the history has to be read first.
        mMatchPop = new BrowserHistoryMatchPop(this, mHistoryList, this);
        // initVpn creates the presenters and dialogs before any page load or menu can use them.
        initVpn();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page load, reloads included, is passed to addHistory with the
                // page's title.
                addHistory(view.getTitle(), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading a download address, which goes to
                // the download manager instead; false lets it load any other address itself.
                return downLoadFile(url);
            }
        });
        // 推送或重启时带来的网址
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        // The home input only opens the match pop; text entered there comes back through the pop's
        // OnGoListener into openInput.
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
                // The spoken text returns with result code VOICE_CODE under the extra
                // speechString.
                startActivityForResult(new Intent(this, VoiceActivity.class), VOICE_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when goBack handled it; otherwise the key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VpnActivity 的结果码(1)和语音的相同, 按请求码区分
        if (requestCode == START_VPN_ACTIVITY) {
            if (data != null) {
                // The returned manager replaces the current one and may start a disconnect or a
                // switch to another node.
                takeVpnNodeManager((VpnNodeManager) data.getSerializableExtra("vpnNodeManager"));
            }
            return;
        }
        // 收藏或历史记录界面返回(点击条目或完成), 重新读取, 匹配框也用新的历史记录
        if (requestCode == START_COLLECTION_HISTORY) {
            mHistoryList = BrowserHistoryDao.getInstance(this).findAll();
            mMatchPop.upDateChange(mHistoryList);
            mHomeView.setData(CollectionDao.getInstance(this).findAll());
        }
        // This switch runs after the refresh above, so an item picked in
        // CollectionAndHistoryActivity is loaded with the reloaded lists already in place.
        switch (resultCode) {
            case VOICE_CODE:
                // 语音识别的文字, 和输入的文字一样搜索
                openInput(data.getStringExtra("speechString"));
                break;
            // 收藏或历史记录界面点击的条目
            case COLLECTION_ITEM_CLICK_BACK_CODE:
                // Both item result codes carry the bean under info, and its hidden url is what
                // gets loaded.
                loadUrl(((CollectBean) data.getSerializableExtra("info")).getHideUrl());
                break;
            case COLLECTION_HISTORY_CODE:
                loadUrl(((BrowserHistoryBean) data.getSerializableExtra("info")).getHideUrl());
                break;
            // 登录, 退出登录, 修改用户信息后刷新菜单头部
            case LOGIN_BACK_CODE:
            case EXIT_LOGIN_CODE:
            case UPDATE_USER_INFO_CODE:
                // mBottomMenu is null if the menu was never opened; there is then no header to
                // refresh.
                if (mBottomMenu != null) {
                    mBottomMenu.upDateUserInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the web view in place of the home page and loads url; a download address goes to the
     * download manager instead.
     */
    public void loadUrl(String url) {
        // Checked before showing the web view, so a download address leaves whatever was on screen
        // in place.
        if (downLoadFile(url)) {
            return;
        }
        showWebView();
        mWebView.loadUrl(url);
    }

    /**
     * 下载文件
     * An address that NomalUtils.isDownUrl recognises is handed to FiledownloadManager, into
     * Constant.FILEPATH under the address's last part. Returns whether it was.
     */
    private boolean downLoadFile(String url) {
        // isDownUrl returns a string, and an empty or null one means the address is not a
        // download.
        if (TextUtils.isEmpty(NomalUtils.isDownUrl(url))) {
            return false;
        }
        FiledownloadManager filedownloadManager = FiledownloadManager.getInstance(getApplicationContext());
        // The file name is the text after the last slash: an address ending in /files/app.apk is
        // saved as Constant.FILEPATH plus app.apk; with no slash, lastIndexOf gives -1 and the
        // whole address is used.
        filedownloadManager.DownLoadFileSingle(url, Constant.FILEPATH + url.substring(url.lastIndexOf("/") + 1));
        filedownloadManager.startDownLoadFile(false);
        return true;
    }

    /**
     * 底部菜单
     * A new menu on every call, so its slots start from the stored settings and the current page.
     */
    private void showMenu() {
        // Building a new menu each time also replaces mMenuPopupWindow, which the item and touch
        // listeners dismiss.
        mBottomMenu = new BrowserBottompopMenu(this, mMenuClickListener, mMenuTouchListener);
        mMenuPopupWindow = mBottomMenu.getPopupWindow();
        mBottomMenu.setOnItemClickListener(mMenuItemClickListener);
        mBottomMenu.upDateLandscapeView(mIsLandscape);
        mBottomMenu.upDateVpnView(mVpnNodeManager.isVPNConnect());
        // The bookmark slot is set only while a page is shown, from the stored bookmarks and the
        // current page url.
        if (isPageShown()) {
            mBottomMenu.upDateAddCollectionView(CollectionDao.getInstance(this).findAll(), mWebView.getUrl(), "", "");
        }
        mBottomMenu.show();
    }

    /**
     * Back: ends the home page's edit mode, else goes back in the page's history and from its
     * first page to the home page. Returns false when there is nothing to go back from.
     */
    private boolean goBack() {
        if (mIsEditHome) {
            // 结束编辑, 保存编辑后的书签(编辑时列表里没有添加按钮)
            mIsEditHome = false;
            // The list is read before moveOver, while it holds only bookmarks, and then replaces
            // the whole table: delete clears it and insertValue writes the list back.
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
                // On the first page of the history, back returns to the home page instead of
                // leaving the activity.
                showHome();
            }
            return true;
        }
        // False lets onKeyDown fall through to the default back handling.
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
        // The text is trimmed first, so empty or blank input does nothing.
        String text = input.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Patterns.WEB_URL.matcher(text).matches()) {
            loadUrl(text.contains("://") ? text : "http://" + text);
        } else {
            try {
                // The banner's current item indexes SEARCH_URLS: item 3 uses the fourth prefix,
                // and text a b is encoded as a+b before being appended.
                int engine = mHomeView.getmBanner().getCurrentItem();
                loadUrl(SEARCH_URLS[engine] + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录浏览历史
     * Nothing is recorded in traceless mode ("non-trace").
     */
    private void addHistory(String title, String url) {
        if (PrefUtils.getBoolean("non-trace", false, this)) {
            return;
        }
        // Only the day is stored, in yyyy-MM-dd form, and the url is passed twice after the title.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BrowserHistoryBean bean = new BrowserHistoryBean(title, url, url, date, "", "", "", "");
        // The entry is added to the in-memory list and written as a one-element list, so the table
        // is appended to rather than rewritten.
        mHistoryList.add(bean);
        ArrayList<BrowserHistoryBean> list = new ArrayList<>();
        list.add(bean);
        BrowserHistoryDao.getInstance(this).insertValue(list);
    }

    private void initMatchPopListener() {
        // Go in the pop treats its text like typed input, as an address or a search.
        mMatchPop.setGoListener(new BrowserHistoryMatchPop.OnGoListener() {
            @Override
            public void onGoClick(String url) {
                openInput(url);
            }
        });
        mMatchPop.setOnItemClickListener(new BrowserHistoryMatchPop.OnItemClickListener() {
            @Override
            public void onItemClick(BrowserHistoryBean bean) {
                // A chosen history entry loads its stored hidden url directly, without the search
                // step.
                loadUrl(bean.getHideUrl());
            }
        });
        mMatchPop.setPopupWindowDismissListener(new BrowserHistoryMatchPop.PopupWindowDismissListener() {
            @Override
            public void popupWindowDismiss(ArrayList<BrowserHistoryBean> dataList) {
                // 匹配框里删除的记录也从数据库删除
                mHistoryList = dataList;
                BrowserHistoryDao browserHistoryDao = BrowserHistoryDao.getInstance(BrowserActivity.this);
                // The table is cleared and refilled from the pop's list, so it ends up equal to
                // whatever the pop kept.
                browserHistoryDao.delete();
                browserHistoryDao.insertValue(mHistoryList);
            }
        });
    }

    private void initHomeListener() {
        mHomeView.setOnItemClickListener(new HomeView.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(CollectBean bean, int position, boolean edit) {
                // Taps are ignored while HomeView is in edit mode.
                if (edit) {
                    return;
                }
                // 不在编辑状态时最后一个是添加按钮
                if (position == mHomeView.getCollectionList().size() - 1) {
                    startCollectionAndHistory();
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

    /**
     * Menu actions that act on the page check this, since the home page has no page to bookmark,
     * reload or share.
     */
    private boolean isPageShown() {
        return mWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * 菜单头部和取消按钮的点击
     */
    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel_browser_pop_bottom_memu:
                    mMenuPopupWindow.dismiss();
                    break;
                // 头像和昵称: 未登录时登录, 已登录时编辑用户信息
                case R.id.riv_user_browser_pop_bottom_memu:
                case R.id.tv_user_nickname_browser_pop_bottom_memu:
                    startUserInfo();
                    break;
                case R.id.iv_login_out_nickname_browser_pop_bottom_memu:
                    exitLogin();
                    break;
            }
        }
    };

    //点击菜单面板以上的区域时关闭菜单
    private View.OnTouchListener mMenuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((int) event.getY() < mBottomMenu.getMenuViewTop()) {
                mMenuPopupWindow.dismiss();
            }
            // Every touch is reported as handled, whether or not it closes the menu.
            return true;
        }
    };

    /**
     * 菜单条目的点击
     * The menu reports the item's label. Items that switch a setting keep the menu open and update
     * their slot; the others close it.
     */
    private BrowserBottompopMenu.OnRecyclerViewItemClickListener mMenuItemClickListener = new BrowserBottompopMenu.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(String itemText) {
            // Items are matched by label against the current string resources, so the menu and
            // this listener have to use the same strings.
            if (itemText.equals(getString(R.string.add_bookmark))) {
                addCollection();
            } else if (itemText.equals(getString(R.string.uncollect))) {
                removeCollection();
            } else if (itemText.equals(getString(R.string.night_mode))) {
                changeNightMode();
            } else if (itemText.equals(getString(R.string.refresh))) {
                mMenuPopupWindow.dismiss();
                if (isPageShown()) {
                    mWebView.reload();
                }
            } else if (itemText.equals(getString(R.string.allow_rotating_screen))) {
                // SCREEN_ORIENTATION_SENSOR lets the device rotate; PORTRAIT locks it.
                mIsLandscape = !mIsLandscape;
                setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mBottomMenu.upDateLandscapeView(mIsLandscape);
            } else if (itemText.equals(getString(R.string.share))) {
                mMenuPopupWindow.dismiss();
                if (isPageShown()) {
                    sharePage();
                }
            } else if (itemText.equals(getString(R.string.bookmark) + "/" + getString(R.string.history))) {
                mMenuPopupWindow.dismiss();
                startCollectionAndHistory();
            } else if (itemText.equals(getString(R.string.traceless_mode)) || itemText.equals(getString(R.string.normal_mode))) {
                // Either label flips the stored non-trace flag, which addHistory reads before
                // recording a page.
                boolean nonTrace = !PrefUtils.getBoolean("non-trace", false, BrowserActivity.this);
                PrefUtils.putBoolean("non-trace", nonTrace, BrowserActivity.this);
                // The slot is "on" while it offers traceless mode, that is while non-trace is off.
                mBottomMenu.updateNon_trace(!nonTrace);
            } else if (itemText.equals(getString(R.string.download_manager))) {
                mMenuPopupWindow.dismiss();
                startActivity(new Intent(BrowserActivity.this, FileDownloaderActivity.class));
            } else if (itemText.equals(getString(R.string.network_speed)) || itemText.equals(getString(R.string.close_speed))) {
                // Either label goes to networkSpeed, which decides from connection and login state
                // what happens.
                networkSpeed();
            } else if (itemText.equals(getString(R.string.language_setting))) {
                mMenuPopupWindow.dismiss();
                showLanguagePicker();
            }
        }
    };

    /**
     * 收藏当前网页
     */
    private void addCollection() {
        // Bookmarking needs a shown page; on the home page nothing happens.
        if (!isPageShown()) {
            return;
        }
        String url = mWebView.getUrl();
        // A page without a title uses its url as the title.
        String title = mWebView.getTitle() == null ? url : mWebView.getTitle();
        ArrayList<CollectBean> newList = new ArrayList<>();
        // For a title such as News the character N is passed; an empty title passes an empty
        // string instead of calling charAt.
        newList.add(new CollectBean(title, url, url, "", "", "", title.isEmpty() ? "" : String.valueOf(title.charAt(0)), "", ""));
        CollectionDao collectionDao = CollectionDao.getInstance(this);
        collectionDao.insertValue(newList);
        // The home page and the menu's bookmark slot are both refreshed from the table after the
        // insert.
        updateCollectionViews(collectionDao.findAll());
    }

    /**
     * 取消收藏当前网页
     * Removes the entries that slot 0 matched, then stores the rest.
     */
    private void removeCollection() {
        String url = mWebView.getUrl();
        CollectionDao collectionDao = CollectionDao.getInstance(this);
        ArrayList<CollectBean> cols = collectionDao.findAll();
        ArrayList<CollectBean> deleteList = new ArrayList<>();
        for (CollectBean bean : cols) {
            // Only entries whose view and hidden urls both equal the page url are removed; the
            // others keep their order.
            if (bean.getViewUrl().equals(url) && bean.getHideUrl().equals(url)) {
                deleteList.add(bean);
            }
        }
        // Removing from the full list and rewriting it leaves the table equal to the remaining
        // entries.
        cols.removeAll(deleteList);
        collectionDao.delete();
        collectionDao.insertValue(cols);
        updateCollectionViews(cols);
    }

    private void updateCollectionViews(ArrayList<CollectBean> cols) {
        mHomeView.setData(cols);
        // mBottomMenu is non-null here because both callers run from its item clicks.
        mBottomMenu.upDateAddCollectionView(cols, mWebView.getUrl(), "", "");
    }

    /**
     * 切换夜间模式
     */
    private void changeNightMode() {
        boolean nightMode = !PrefUtils.getBoolean("nightMode", false, this);
        PrefUtils.putBoolean("nightMode", nightMode, this);
        DayOrNightUtils.choiceMode(this);
        mHomeView.changeTheme();
        mBottomMenu.changeTheme();
        // The slot is "on" in day mode, as defaultTheme starts it.
        mBottomMenu.upDateNightMode(!nightMode);
    }

    private void sharePage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title is the subject, and the text is the title and url joined by a space.
        intent.putExtra(Intent.EXTRA_SUBJECT, mWebView.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, mWebView.getTitle() + " " + mWebView.getUrl());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * 打开收藏和历史记录界面
     */
    private void startCollectionAndHistory() {
        Intent intent = new Intent(this, CollectionAndHistoryActivity.class);
        Bundle bundle = new Bundle();
        // History goes from memory and bookmarks fresh from the table; the request code makes
        // onActivityResult reload both when the screen returns.
        bundle.putSerializable("historyData", mHistoryList);
        bundle.putSerializable("collectionData", CollectionDao.getInstance(this).findAll());
        intent.putExtras(bundle);
        startActivityForResult(intent, START_COLLECTION_HISTORY);
    }

    /**
     * 语言选择
     */
    private void showLanguagePicker() {
        final LanguagePickerView languagePickerView = new LanguagePickerView(this);
        // The picker starts at the stored currentLanguage index, 0 when none was saved.
        languagePickerView.getLoopViewLanguage().setCurrentPosition(PrefUtils.getInt("currentLanguage", 0, this));
        // The last argument makes the popup focusable, so it receives key events such as back.
        mLanguagePopupWindow = new PopupWindow(languagePickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        languagePickerView.getLanguageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanguagePopupWindow.dismiss();
                // The window is dismissed before the language change, which gets the picker's
                // selected index.
                LocaleUtil.changeAppLanguage(BrowserActivity.this, languagePickerView.getSeletedNum());
            }
        });
        // mHomeView is only the anchor; the picker shows at the bottom of the screen even while a
        // page is shown.
        mLanguagePopupWindow.showAtLocation(mHomeView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The day or night mode is applied again on every resume, not only when it is switched
        // from the menu.
        DayOrNightUtils.choiceMode(this);
    }

    /**
     * 菜单头部: 未登录时打开登录界面, 已登录时打开用户信息界面
     */
    private void startUserInfo() {
        // Both screens use START_USER_INFO; what happened there is told by the result code handled
        // in onActivityResult.
        if (PrefUtils.getBoolean("isLogin", false, this)) {
            Intent intent = new Intent(this, EditUserInfoActivity.class);
            intent.putExtra("id", PrefUtils.getString("id", "", this));
            intent.putExtra("token", PrefUtils.getString("token", "", this));
            startActivityForResult(intent, START_USER_INFO);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), START_USER_INFO);
        }
    }

    /**
     * 退出登录
     * As EditUserInfoActivity does, the stored user is cleared and the header emptied.
     */
    private void exitLogin() {
        String id = PrefUtils.getString("id", "", this);
        String token = PrefUtils.getString("token", "", this);
        String vpnUserName = PrefUtils.getString("vpnUserName", "", this);
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", this);
        // The stored VPN credentials are sent along with the login id and token.
        HttpUtil.sendOkHttpRequestExitLogin(id, token, vpnUserName, vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = HttpUtil.response2String(response);
                try {
                    // The response is read on the OkHttp callback thread; only the toast and
                    // header update move to the UI thread.
                    final int code = (int) new JSONObject(responseString).get("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 200 and 419 both go on to clear the stored user and empty the
                            // header, each with its own message; any other code returns before
                            // that.
                            if (code == 200) {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.exit_success));
                            } else if (code == 419) {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.remote_login));
                            } else {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.exit_failed));
                                return;
                            }
                            UserInfoManager.clear(getApplicationContext());
                            mBottomMenu.upDateUserInfo();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initVpn() {
        // The VPN dialog, presenters and line menu are built once here and reused on each menu
        // opening.
        mWaitingDialog = new WaitingDialog(this);
        mWaitingDialog.setRoundName(getString(R.string.vpn_loading));
        mNoLoginVpnPresenter = new RequestNoLoginVpnPresenter();
        // The activity is the view of both presenters; onDestroy detaches them.
        mNoLoginVpnPresenter.attachView(this);
        mNoSelectedPermissionVpnPresenter = new RequestNoSelectedPermissionVpnPresenter();
        mNoSelectedPermissionVpnPresenter.attachView(this);
        mBrowserVpnMenu = new BrowserVpnMenu(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                mBrowserVpnMenu.getPopupWindow().dismiss();
            }
        }, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击选择面板以上的区域时关闭
                if ((int) event.getY() < mBrowserVpnMenu.getMenuViewTop()) {
                    mBrowserVpnMenu.getPopupWindow().dismiss();
                }
                return true;
            }
        });
        // 关闭后回到"暂无节点"的样子, 下次打开重新获取
        mBrowserVpnMenu.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBrowserVpnMenu.menuDismiss();
            }
        });
        mBrowserVpnMenu.setOnSelectedClickListener(new BrowserVpnMenu.OnSelectedItemClickListener() {
            @Override
            public void onItemSelectedClick(VpnInfoBean.DataBean selected) {
                // The node picked in BrowserVpnMenu is connected through
                // connectVpnNode(VpnInfoBean.DataBean).
                connectVpnNode(selected);
            }
        });
    }

    /**
     * 菜单的网络加速: 已连接时打开VpnActivity; 否则未登录, 登录但不能选择线路, 能选择线路三种情况连接节点
     */
    private void networkSpeed() {
        // All stored values are read up front; missing ones default to empty strings.
        String token = PrefUtils.getString("token", "", this);
        String id = PrefUtils.getString("id", "", this);
        String language = PrefUtils.getString("language", "", this);
        String vpnUserName = PrefUtils.getString("vpnUserName", "", this);
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", this);
        if (mVpnNodeManager.isVPNConnect()) {
            // When connected, the menu closes and VpnActivity gets the serialized manager; its
            // answer comes back under START_VPN_ACTIVITY.
            mMenuPopupWindow.dismiss();
            Intent intent = new Intent(this, VpnActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("vpnNodeManager", mVpnNodeManager);
            intent.putExtras(bundle);
            startActivityForResult(intent, START_VPN_ACTIVITY);
        } else if (!PrefUtils.getBoolean("isLogin", false, this)) {
            // In the two presenter branches the menu stays open, and updateVpn later refreshes its
            // speed slot.
            mNoLoginVpnPresenter.getVpnNode(getString(R.string.brand), language);
        } else if (!PrefUtils.getBoolean("select_permission", false, this)) {
            mNoSelectedPermissionVpnPresenter.getVpnNode(token, id, language, vpnUserName, vpnUserPassword);
        } else {
            mMenuPopupWindow.dismiss();
            mBrowserVpnMenu.show();
        }
    }

    /**
     * VpnActivity 返回的节点状态: 关掉了就取消连接; 换了节点就取消原来的连接, 断开后再连接选中的节点
     */
    private void takeVpnNodeManager(VpnNodeManager vpnNodeManager) {
        // Ids are compared before the field is replaced; a different id means another node was
        // chosen in VpnActivity.
        boolean changed = vpnNodeManager.getId() != mVpnNodeManager.getId();
        // The field is replaced before disconnecting, so noLoginDisconnectedNodeSuccess sees the
        // new manager: still connected means connect its node, off means report disconnected.
        mVpnNodeManager = vpnNodeManager;
        // An unchanged, still-connected manager needs no request; the disconnect carries
        // mProxyToken from the last successful connect.
        if (!vpnNodeManager.isVPNConnect() || changed) {
            String vpnUserName = PrefUtils.getString("vpnUserName", "", this);
            String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", this);
            // Login state picks the presenter, the same choice connectVpnNode makes.
            if (!PrefUtils.getBoolean("isLogin", false, this)) {
                mNoLoginVpnPresenter.disconnectedVpn(mProxyToken, vpnUserName, vpnUserPassword);
            } else {
                mNoSelectedPermissionVpnPresenter.disconnectedVpn(PrefUtils.getString("token", "", this),
                        PrefUtils.getString("id", "", this), mProxyToken, vpnUserName, vpnUserPassword);
            }
        }
    }

    /**
     * 连接选择线路弹窗里选中的节点(其ip已解密)
     */
    private void connectVpnNode(VpnInfoBean.DataBean node) {
        // The node's fields are copied into mVpnNodeManager without touching its connected flag,
        // which updateVpn sets once the presenter answers.
        setVpnNode(node.getId(), node.getIp(), node.getPort());
        showLoading();
        connectVpnNode();
    }

    /**
     * 连接 mVpnNodeManager 的节点, 未登录和已登录各用自己的 presenter
     */
    private void connectVpnNode() {
        // Uses whatever node mVpnNodeManager holds, so setVpnNode or takeVpnNodeManager must have
        // set it first.
        if (!PrefUtils.getBoolean("isLogin", false, this)) {
            mNoLoginVpnPresenter.connectedVpn(mVpnNodeManager.getId() + "", getString(R.string.brand));
        } else {
            mNoSelectedPermissionVpnPresenter.connectedVpn(PrefUtils.getString("token", "", this), PrefUtils.getString("id", "", this),
                    mVpnNodeManager.getId() + "", PrefUtils.getString("vpnUserName", "", this), PrefUtils.getString("vpnUserPassword", "", this));
        }
    }

    private void setVpnNode(int id, String host, int port) {
        mVpnNodeManager.setId(id);
        mVpnNodeManager.setHost(host);
        mVpnNodeManager.setPort(port);
    }

    /**
     * 更新连接状态和菜单的加速条目, 并提示用户. presenter 在网络线程里回调, 回到主线程做
     */
    private void updateVpn(final boolean connect, final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVpnNodeManager.setVPNConnect(connect);
                // mBottomMenu may be null if the menu was never opened; the flag is still stored,
                // and showMenu passes it to the next menu.
                if (mBottomMenu != null) {
                    mBottomMenu.upDateVpnView(connect);
                }
                ToastUtils.showToast(BrowserActivity.this, getString(messageId));
            }
        });
    }

    @Override
    public void showLoading() {
        mWaitingDialog.show();
    }

    @Override
    public void hideLoading() {
        mWaitingDialog.dismiss();
    }

    @Override
    public void noLoginUpperLimit() {
        // Reaching the limit leaves the VPN marked as off.
        updateVpn(false, R.string.connect_upper_limit);
    }

    @Override
    public void noLoginGetNodeSuccess(NoLoginVpnBean.DataBean dataBean) {
        // Only the node is stored here, with its ip passed through DecodeUtils.decrypt; the
        // connected flag is left unchanged.
        setVpnNode(dataBean.getId(), DecodeUtils.decrypt(dataBean.getIp()), dataBean.getPort());
    }

    @Override
    public void noLoginGetNodeFail() {
        updateVpn(false, R.string.vpn_get_node_fail);
    }

    @Override
    public void noLoginConnectedNodeSuccess(String proxyToken) {
        // The token is kept for the later disconnect request in takeVpnNodeManager.
        mProxyToken = proxyToken;
        updateVpn(true, R.string.vpn_connected);
    }

    @Override
    public void noLoginConnectedNodeFail() {
        updateVpn(false, R.string.vpn_connect_fail);
    }

    @Override
    public void noLoginDisconnectedNodeSuccess() {
        // 换节点时还是连接状态: 接着连接选中的节点
        if (mVpnNodeManager.isVPNConnect()) {
            connectVpnNode();
        } else {
            // Otherwise the VPN was switched off in VpnActivity and is now marked off.
            updateVpn(false, R.string.vpn_disconnected);
        }
    }

    @Override
    public void noLoginDisconnectedNodeFail() {
        // A failed disconnect leaves the VPN marked as connected.
        updateVpn(true, R.string.vpn_disconnect_fail);
    }

    @Override
    public void noSelectedPermissionUpperLimit() {
        // The no-permission callbacks reuse the no-login handling, so both paths update the same
        // state and messages.
        noLoginUpperLimit();
    }

    @Override
    public void noSelectedPermissionGetNodeSuccess(VpnInfoBean.DataBean dataBean) {
        // Same as noLoginGetNodeSuccess, for the logged-in presenter's bean type.
        setVpnNode(dataBean.getId(), DecodeUtils.decrypt(dataBean.getIp()), dataBean.getPort());
    }

    @Override
    public void noSelectedPermissionGetNodeFail() {
        noLoginGetNodeFail();
    }

    @Override
    public void noSelectedPermissionConnectedNodeSuccess(String proxyToken) {
        noLoginConnectedNodeSuccess(proxyToken);
    }

    @Override
    public void noSelectedPermissionConnectedNodeFail() {
        noLoginConnectedNodeFail();
    }

    @Override
    public void noSelectedPermissionDisconnectedNodeSuccess() {
        noLoginDisconnectedNodeSuccess();
    }

    @Override
    public void noSelectedPermissionDisconnectedNodeFail() {
        noLoginDisconnectedNodeFail();
    }

    @Override
    protected void onDestroy() {
        // Undoes the attachView calls from initVpn before the activity is destroyed.
        mNoLoginVpnPresenter.detachView();
        mNoSelectedPermissionVpnPresenter.detachView();
        super.onDestroy();
    }
}
