/*
 * Builds a bottom popup for the browser: a user header (avatar, nickname, logout icon), a
 * five-column grid of ten feature items and a cancel button, styled for day or night from the
 * "nightMode" preference. The constructor must run initView, then initData, then initListener.
 * initData needs the inflated views; it fills memuItemList with ten entries at fixed positions and
 * creates the adapter and the PopupWindow. The upDate* methods and updateNon_trace each replace
 * one fixed position and redraw the grid. Grid taps reach the caller as the item's label text
 * through OnRecyclerViewItemClickListener, while header, cancel and touch events go to the
 * listeners passed to the constructor.
 */
package com.garralia.nathan.android_browser.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.javaBean.MenuItemBean;
import com.garralia.nathan.android_browser.other.SpaceItem;
import com.garralia.nathan.android_browser.utils.BrowserBottomMenuUtils;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BrowserBottompopMenu implements View.OnClickListener, View.OnTouchListener {

    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public View mMenuView;
    private Activity mContext;
    private PopupWindow popupWindow;

    private Button btnCancel;
    private CircleImageView mUser;

    private RecyclerView recyclerView;

    private RecyclerviewAdapter mAdapter;
    /**
     * Backs the grid. defaultTheme fills positions 0-9, and the update methods write those fixed
     * indices, so calling one before the list holds ten items throws IndexOutOfBoundsException.
     */
    ArrayList<MenuItemBean> memuItemList = new ArrayList<>();
    /**
     * Stays null until setOnItemClickListener is called; grid taps do nothing while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * The bundled start page; upDateAddCollectionView shows the bookmark item as not collected
     * whenever this address is current.
     */
    private String homeUrl = "file:///android_asset/home.html";
    /**
     * Holds the text view of every view holder ever created, so changeTextViewColor can recolor
     * items already built; nothing removes entries.
     */
    private List<TextView> mTextViews = new ArrayList<>();
    private TextView mTvNickName;
    private ImageView mIvLoginOut;
    private LinearLayout mLlBottom;
    private RelativeLayout mLlTop;

    private RelativeLayout mRlParent;
    /**
     * Cached theme flag read by holder creation and by every update method; only defaultTheme and
     * changeTheme reload it from preferences.
     */
    private boolean isNightMode;
    private final LayoutInflater inflater;

    public BrowserBottompopMenu(Activity context, View.OnClickListener itemsOnClick, View.OnTouchListener onTouchListener) {
        inflater = LayoutInflater.from(context);
        this.touchListener = onTouchListener;
        this.clickListener = itemsOnClick;
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        // Touches anywhere on the full-screen view go to onTouch. The avatar, nickname, logout
        // icon and cancel button share onClick, so the caller tells them apart by view.
        mMenuView.setOnTouchListener(this);
        btnCancel.setOnClickListener(this);
        mUser.setOnClickListener(this);
        mIvLoginOut.setOnClickListener(this);
        mTvNickName.setOnClickListener(this);
    }

    private void initData() {
        // Runs before upDateUserInfo because it sets isNightMode, which picks the avatar's
        // fallback image.
        defaultTheme();
        upDateUserInfo();
        // Five vertical columns lay the ten items out as two rows of five.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new SpaceItem(5, 20, true));
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new RecyclerviewAdapter();
        recyclerView.setAdapter(mAdapter);
        //设置PopupWindow的View
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置PopWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

    }

    private void initView() {
        // Inflated without a parent, so the root element's layout attributes are not applied; the
        // PopupWindow's MATCH_PARENT size sets the window size.
        mMenuView = inflater.inflate(R.layout.popwindow_browser_bottom_menu, null);
        btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel_browser_pop_bottom_memu);
        recyclerView = (RecyclerView) mMenuView.findViewById(R.id.recyclerview_browser_pop_bottom_memu);
        mUser = (CircleImageView) mMenuView.findViewById(R.id.riv_user_browser_pop_bottom_memu);
        mTvNickName = (TextView) mMenuView.findViewById(R.id.tv_user_nickname_browser_pop_bottom_memu);
        mIvLoginOut = (ImageView) mMenuView.findViewById(R.id.iv_login_out_nickname_browser_pop_bottom_memu);
        mRlParent = (RelativeLayout) mMenuView.findViewById(R.id.parent);
        mLlBottom = (LinearLayout) mMenuView.findViewById(R.id.ll_bottom);
        mLlTop = (RelativeLayout) mMenuView.findViewById(R.id.ll_top);
    }


    /**
     * 按照宽度的1080比例还原
     */
    private void setViewMargin(View view, int margin) {
        //通过屏幕宽度实现分辨率适配
        int screenWidth = ScreenUtils.getScreenWidth();
        //按照1080P比例
        int currentMargin = ConvertUtils.dp2px(margin) * screenWidth / 1080;
        // The margin scales a dp value against a 1080-pixel-wide reference. For example, 10 dp at
        // density 3 is 30 px, and on a 720 px screen 30 * 720 / 1080 = 20 px. The cast needs a
        // FrameLayout parent, else ClassCastException, and only the left margin changes.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = currentMargin;

        view.setLayoutParams(layoutParams);
    }

    public void show() {

        // As in BottomMenu, the first child of the content frame anchors the popup at the bottom
        // centre.
        ViewGroup contentView = (ViewGroup) mContext.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 子条目,item初始 数据
     */
    public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = View.inflate(mContext, R.layout.item_popwindow_bottom_memu, null);
            return new MyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The list is read at bind time, so a position replaced by an update method appears
            // once notifyDataSetChanged rebinds.
            final MenuItemBean menuItemBean = memuItemList.get(position);
            int itemIcn = menuItemBean.getItemIcn();
            // When the icon id is 0, neither icon nor label is set. Otherwise the id goes through
            // getIdentifier as decimal text, and the result becomes the icon background.
            if (itemIcn != 0) {
                String id = String.valueOf(itemIcn);
                int resId = mContext.getResources().getIdentifier(id, "drawable", mContext.getPackageName());
                holder.imageView.setBackgroundResource(resId);
                holder.textView.setText(menuItemBean.getItemString());
            }

            // The label and the icon both report the item's current label text, so the receiver
            // must match localized strings; for example, item 6 reports different text per mode.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(menuItemBean.getItemString());
                    }
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(menuItemBean.getItemString());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Ten after defaultTheme has run once.
            return memuItemList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv_icon_item_pop_bottom_memu);
                textView = (TextView) itemView.findViewById(R.id.tv_text_item_pop_bottom_memu);
                // Each holder takes the text color of the theme cached when it is created;
                // "#A8000000" is black with alpha 0xA8, "#c2c2c2" is light grey.
                mTextViews.add(textView);
                if (isNightMode) {
                    textView.setTextColor(Color.parseColor("#c2c2c2"));
                } else {
                    textView.setTextColor(Color.parseColor("#A8000000"));
                }
            }
        }
    }

    /**
     * Position 6: true gives the incognito icon, traceless-mode label and flag true; false gives
     * the disabled icon, normal-mode label and flag false. Each uses the icon variant for the
     * cached theme.
     */
    public void updateNon_trace(boolean on) {
        if (on) {
            if (isNightMode) {
                memuItemList.set(6, new MenuItemBean(R.drawable.nm_incognito, mContext.getString(R.string.traceless_mode), true));
            } else {
                memuItemList.set(6, new MenuItemBean(R.drawable.incognito, mContext.getString(R.string.traceless_mode), true));
            }
        } else {
            if (isNightMode) {
                memuItemList.set(6, new MenuItemBean(R.drawable.nm_incognito_disable, mContext.getString(R.string.normal_mode), false));
            } else {
                memuItemList.set(6, new MenuItemBean(R.drawable.incognito_disable, mContext.getString(R.string.normal_mode), false));
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Position 1, without checking the cached theme: true gives the nightmode icon with flag true,
     * false gives nm_daymode_disable with flag false; the label stays night_mode.
     */
    public void upDateNightMode(boolean on) {
        if (on) {
            memuItemList.set(1, new MenuItemBean(R.drawable.nightmode, mContext.getString(R.string.night_mode), true));
        } else {
            memuItemList.set(1, new MenuItemBean(R.drawable.nm_daymode_disable, mContext.getString(R.string.night_mode), false));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets position 0 to the collected state (uncollect label, flag true) when a bookmark matches
     * the page, and to add_bookmark with flag false otherwise. currentUrl, from and to must be
     * non-null.
     */
    public void upDateAddCollectionView(ArrayList<CollectBean> cols, String currentUrl, String from, String to) {
        if (!currentUrl.equals(homeUrl) && cols.size() > 0) {
            String viewUrl = currentUrl;
            if (!from.equals("") && !to.equals("")) {
                viewUrl = currentUrl.replace(to, from);
            }
            for (CollectBean collectBean : cols) {
                // A match needs both the rewritten view URL and the untouched hidden URL. The loop
                // breaks on the first match, so a non-matching entry before it cannot leave the
                // item uncollected.
                if (collectBean.getViewUrl().equals(viewUrl) && collectBean.getHideUrl().equals(currentUrl)) {
                    if (isNightMode) {
                        memuItemList.set(0, new MenuItemBean(R.drawable.nm_addbookmark, mContext.getString(R.string.uncollect), true));
                        break;
                    } else {
                        memuItemList.set(0, new MenuItemBean(R.drawable.addbookmark, mContext.getString(R.string.uncollect), true));
                        break;
                    }
                } else {
                    if (isNightMode) {
                        memuItemList.set(0, new MenuItemBean(R.drawable.nm_addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
                    } else {
                        memuItemList.set(0, new MenuItemBean(R.drawable.addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
                    }
                }
            }
        } else {
            // The start page or an empty bookmark list always shows the not-collected item.
            if (isNightMode) {
                memuItemList.set(0, new MenuItemBean(R.drawable.nm_addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
            } else {
                memuItemList.set(0, new MenuItemBean(R.drawable.addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Position 8: connected gives the close_speed label with flag true; otherwise it gives
     * network_speed with flag false.
     */
    public void upDateVpnView(boolean connect) {
        boolean proxy_permission = PrefUtils.getBoolean("proxy_permission", false, mContext);
        boolean isLogin = PrefUtils.getBoolean("isLogin", false, mContext);
        if (connect) {
            if (isNightMode) {
                memuItemList.set(8, new MenuItemBean(R.drawable.nm_vpn_join, mContext.getString(R.string.close_speed), true));
            } else {
                memuItemList.set(8, new MenuItemBean(R.drawable.vpn_join, mContext.getString(R.string.close_speed), true));
            }
        } else {
            if (isNightMode) {
                memuItemList.set(8, new MenuItemBean(R.drawable.nm_vpn, mContext.getString(R.string.network_speed), false));
            } else {
                memuItemList.set(8, new MenuItemBean(R.drawable.vpn, mContext.getString(R.string.network_speed), false));
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Position 3 keeps the same label; the icon and flag follow isLandscape.
     */
    public void upDateLandscapeView(boolean isLandscape) {
        if (isLandscape) {
            if (isNightMode) {
                memuItemList.set(3, new MenuItemBean(R.drawable.nm_rotatescreen, mContext.getString(R.string.allow_rotating_screen), true));
            } else {
                memuItemList.set(3, new MenuItemBean(R.drawable.rotatescreen, mContext.getString(R.string.allow_rotating_screen), true));
            }
        } else {
            if (isNightMode) {
                memuItemList.set(3, new MenuItemBean(R.drawable.nm_rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false));
            } else {
                memuItemList.set(3, new MenuItemBean(R.drawable.rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false));
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public int getMenuViewTop() {
        // Top edge of the inner layout in pixels relative to its parent; 0 before layout.
        View pop_layout = mMenuView.findViewById(R.id.ll_pop_layout_browser_pop_bottom_memu);
        return pop_layout.getTop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed after the caller's listener has seen it.
        touchListener.onTouch(v, event);
        return false;
    }

    public void upDateUserInfo() {
        // Reads the stored photo, names and login flag from preferences each time, so the caller
        // can call this again after login or logout.
        String photo = PrefUtils.getString("profile_photo", "", mContext);
        String name = PrefUtils.getString("name", "", mContext);
        String userName = PrefUtils.getString("username", "", mContext);
        boolean isLogin = PrefUtils.getBoolean("isLogin", false, mContext);
        System.out.println("name-->" + name);

        if (!isNightMode) {
            // Glide loads the stored photo as a bitmap; when loading fails, the theme's user
            // drawable is shown.
            Glide.with(mContext).load(photo)
                    .asBitmap()
                    .error(R.drawable.user)
                    .into(mUser);
        } else {
            Glide.with(mContext).load(photo)
                    .asBitmap()
                    .error(R.drawable.nm_user)
                    .into(mUser);
        }

        // Logged out shows the login prompt and hides the logout icon. Logged in shows the name,
        // or the username when the name is empty, and shows the icon.
        if (!isLogin) {
            mTvNickName.setText(R.string.login_now);
            mIvLoginOut.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(name)) {
                mTvNickName.setText(userName);
            } else {
                mTvNickName.setText(name);
            }
            mIvLoginOut.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // The popup stays open here; closing it is left to the caller, for example through
        // getPopupWindow.
        clickListener.onClick(v);
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives the tapped item's current label text.
         */
        void onItemClick(String itemText);
    }

    /**
     * 白天黑夜切换时文字的颜色切换
     */
    public void changeTextViewColor() {
        // Uses the cached isNightMode, so it must run after that flag is refreshed, as
        // defaultTheme and changeTheme do.
        if (mTextViews.size() > 0) {
            for (TextView tv : mTextViews) {
                if (isNightMode) {
                    tv.setTextColor(Color.parseColor("#c2c2c2"));
                } else {
                    tv.setTextColor(Color.parseColor("#A8000000"));
                }
            }
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void defaultTheme() {
        // Appends the ten items for the current theme and colors the header, grid, footer and
        // logout icon. It adds rather than replaces, so a second call grows the list to twenty,
        // and the fixed-index updates still touch only the first ten.
        isNightMode = PrefUtils.getBoolean("nightMode", false, BhApplication.getmContext());
        //白天模式
        if (!isNightMode) {
            //0
            memuItemList.add(new MenuItemBean(R.drawable.addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
            //1
            memuItemList.add(new MenuItemBean(R.drawable.nightmode, mContext.getString(R.string.night_mode), true));
            //2
            memuItemList.add(new MenuItemBean(R.drawable.refresh_disable, mContext.getString(R.string.refresh), true));
            //3
            memuItemList.add(new MenuItemBean(R.drawable.rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false));
            //4
            memuItemList.add(new MenuItemBean(R.drawable.share, mContext.getString(R.string.share), true));
            //5
            memuItemList.add(new MenuItemBean(R.drawable.bookmarkhistory, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), true));
            //6
            boolean non_trace =PrefUtils.getBoolean("non-trace",false,BhApplication.getmContext());
            // Position 6 starts from the "non-trace" preference: when it is set, the item shows
            // the disabled icon with the normal-mode label and flag false.
            if (non_trace){
                memuItemList.add(new MenuItemBean(R.drawable.incognito_disable, mContext.getString(R.string.normal_mode), false));
            }else {
                memuItemList.add(new MenuItemBean(R.drawable.incognito, mContext.getString(R.string.traceless_mode), true));
            }
            //7
            memuItemList.add(new MenuItemBean(R.drawable.document, mContext.getString(R.string.download_manager), true));
            //8
            memuItemList.add(new MenuItemBean(R.drawable.vpn, mContext.getString(R.string.network_speed), true));
            //9
            memuItemList.add(new MenuItemBean(R.drawable.language, mContext.getString(R.string.language_setting), true));

            // Day colours; the night branch below uses the same five targets with dark values.
            mLlTop.setBackgroundResource(R.drawable.logobg);

            recyclerView.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mLlBottom.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mTvNickName.setTextColor(Color.parseColor("#A8000000"));
            mIvLoginOut.setBackgroundResource(R.drawable.logout);

            //黑夜模式
        } else {
            //0
            memuItemList.add(new MenuItemBean(R.drawable.nm_addbookmark_disable, mContext.getString(R.string.add_bookmark), false));
            //1
            memuItemList.add(new MenuItemBean(R.drawable.nm_daymode, mContext.getString(R.string.night_mode), false));
            //2
            memuItemList.add(new MenuItemBean(R.drawable.nm_refresh_disable, mContext.getString(R.string.refresh), false));
            //3
            memuItemList.add(new MenuItemBean(R.drawable.nm_rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false));
            //4
            memuItemList.add(new MenuItemBean(R.drawable.nm_share, mContext.getString(R.string.share), true));
            //5
            memuItemList.add(new MenuItemBean(R.drawable.nm_bookmarkhistory, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), true));
            //6
            boolean non_trace =PrefUtils.getBoolean("non-trace",false,BhApplication.getmContext());
            if (non_trace){
                memuItemList.add(new MenuItemBean(R.drawable.nm_incognito_disable, mContext.getString(R.string.normal_mode), false));
            }else {
                memuItemList.add(new MenuItemBean(R.drawable.nm_incognito, mContext.getString(R.string.traceless_mode), true));
            }
            //7
            memuItemList.add(new MenuItemBean(R.drawable.nm_document, mContext.getString(R.string.download_manager), true));
            //8
            memuItemList.add(new MenuItemBean(R.drawable.nm_vpn, mContext.getString(R.string.network_speed), true));
            //9
            memuItemList.add(new MenuItemBean(R.drawable.nm_language, mContext.getString(R.string.language_setting), true));
            mLlTop.setBackgroundResource(R.drawable.nm_logobg);
            recyclerView.setBackgroundColor(Color.parseColor("#363636"));
            mLlBottom.setBackgroundColor(Color.parseColor("#363636"));
            mTvNickName.setTextColor(Color.parseColor("#c2c2c2"));
            mIvLoginOut.setBackgroundResource(R.drawable.nm_logout);
        }
        changeTextViewColor();
    }

    public void changeTheme() {
        // Reloads the theme flag, then passes each position, the new mode and the list itself to
        // BrowserBottomMenuUtils.setChangeMenuItem. Unlike defaultTheme, it adds no items itself.
        // It then applies the same container colours defaultTheme uses for that theme.
        isNightMode = PrefUtils.getBoolean("nightMode", false, BhApplication.getmContext());
        if (isNightMode) {

            for (int i = 0; i < memuItemList.size(); i++) {
                BrowserBottomMenuUtils.setChangeMenuItem(mContext, i, isNightMode, memuItemList);
            }

            mLlTop.setBackgroundResource(R.drawable.nm_logobg);
            recyclerView.setBackgroundColor(Color.parseColor("#363636"));
            mLlBottom.setBackgroundColor(Color.parseColor("#363636"));
            mTvNickName.setTextColor(Color.parseColor("#c2c2c2"));
            mIvLoginOut.setBackgroundResource(R.drawable.nm_logout);
        } else {
            for (int i = 0; i < memuItemList.size(); i++) {
                BrowserBottomMenuUtils.setChangeMenuItem(mContext, i, isNightMode, memuItemList);
            }

            mLlTop.setBackgroundResource(R.drawable.logobg);
            recyclerView.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mLlBottom.setBackgroundColor(Color.parseColor("#f8f8f8"));
            mTvNickName.setTextColor(Color.parseColor("#A8000000"));
            mIvLoginOut.setBackgroundResource(R.drawable.logout);

        }
        // Runs last so that text views already built take the colour of the new theme.
        changeTextViewColor();
    }
}
