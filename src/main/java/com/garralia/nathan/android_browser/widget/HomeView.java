/*
 * Builds a browser home screen from the view_home layout. It sizes the search bar to 90% of the
 * screen width and fills a search-engine banner with four logos, choosing the starting page from
 * an IP country lookup. It also shows a four-column grid of bookmark items held in collectionList,
 * which the outer class and the inner adapter share. Outside edit mode the last element is
 * addItem. A long-press removes addItem and enters edit mode with delete icons; moveOver later
 * appends it again. After each data change the grid height is recomputed, and the colours follow
 * the "nightMode" preference.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.javaBean.TaobaoIpBean;
import com.garralia.nathan.android_browser.network.RequestCenter;
import com.garralia.nathan.android_browser.other.SpaceItem;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp.listener.DisposeDataListener;

public class HomeView extends LinearLayout {
    private MyScrollView mScrollView;
    private EditText mEtInput;
    private Button mBtnScan;
    private Button mBtnVoice;
    private CustomBanner mBanner;
    private LinearLayout mLlsearch;
    private LinearLayout mRoot;

    /**
     * URLs whose bookmark text is blanked when bound; List.contains compares each URL with the
     * bean's view URL by equals.
     */
    private ArrayList<String> defaultCollectionList = new ArrayList<>();
    private RecyclerView mRecyclerViewCollection;
    /**
     * Set by the first long-press on a non-last item and cleared by moveOver; while true, further
     * long-presses do nothing, and clicks pass true to the listener.
     */
    private boolean editFlag = false;
    /**
     * Read on every bind to show or hide each item's delete icon, so it only takes effect after a
     * notifyDataSetChanged.
     */
    private boolean showDelete = false;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener = null;
    private RecyclerviewAdapter mAdapter;
    private ObservableWebView mWebview;
    private WebViewClient mWvc;
    // banner 中搜索引擎图标的集合
    private ArrayList imageList = new ArrayList();
    /**
     * Placeholder item appended as the last element by setData and moveOver; long-presses on the
     * last position are ignored because of it.
     */
    private CollectBean addItem;
    /**
     * The adapter has no copy and reads this list directly for its count and items, so every
     * change here must be followed by a notify call.
     */
    private ArrayList<CollectBean> collectionList = new ArrayList<>();
    private DisplayMetrics displayMetrics;

    /**
     * 为了能够让控件能在布局中使用而需要重写构造器
     **/
    public HomeView(Context context) {
        super(context);
        // initView must run first: initData and changeTheme use the views and adapter that are set
        // up there.
        initView();
        initData();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
    }

    public HomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initData();
    }

    private void initView() {
        // Inflating with a null root gives the view no layout params from its XML root, so they
        // are set to match_parent by hand before addView.
        View view = inflate(getContext(), R.layout.view_home, null);
        mRoot = (LinearLayout) view.findViewById(R.id.ll_root_home);
        mScrollView = (MyScrollView) view.findViewById(R.id.scrollView_home_view);
        mBanner = (CustomBanner) view.findViewById(R.id.search_engine_banner_home_view);
        mLlsearch = (LinearLayout) view.findViewById(R.id.ll_search_home_view);
        mEtInput = (EditText) view.findViewById(R.id.et_input_home_view);
        mBtnScan = (Button) view.findViewById(R.id.btn_scan_home_view);
        mBtnVoice = (Button) view.findViewById(R.id.btn_voice_home_view);
        mRecyclerViewCollection = (RecyclerView) view.findViewById(R.id.recyclerview_collection_home_view);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
    }

    private void initData() {

        defaultCollectionList.add("https://m.baidu.com/");
        defaultCollectionList.add("https://m.suning.com/");
        defaultCollectionList.add("https://www.tmall.com/#/main");
        defaultCollectionList.add("http://3g.163.com/touch/all?dataversion=A&uversion=A&version=v_standard&ver=c#/");
        defaultCollectionList.add("http://m.iqiyi.com/");
        defaultCollectionList.add("https://sina.cn/?wm=4007&urlHistory=sina");
        defaultCollectionList.add("http://m.qidian.com/");
        defaultCollectionList.add("http://www.youku.com/");

        displayMetrics = getResources().getDisplayMetrics();
        //设置开机时输入框的大小
        int screenWidth = displayMetrics.widthPixels;
        // The cast requires mLlsearch's parent to be a LinearLayout. For example, a 1080 px wide
        // screen gives a width of (int)(1080 * 0.9) = 972.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLlsearch.getLayoutParams();// 取搜索栏当前的布局参数
        linearParams.width = (int) (screenWidth * 0.9);// 控件的宽强制设成屏幕的90%
        mLlsearch.setLayoutParams(linearParams);

        mEtInput.setSingleLine();

        // 初始化BANNER要用到的图片集合
        imageList.add(R.drawable.logo_baidu);
        imageList.add(R.drawable.logo_360);
        imageList.add(R.drawable.logo_sogou);
        imageList.add(R.drawable.logo_google);

        // Four spans, which matches the divide-by-four row count in setRecyclerViewHeight.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
       mRecyclerViewCollection.addItemDecoration(new SpaceItem(4,30,true));
        mRecyclerViewCollection.setLayoutManager(staggeredGridLayoutManager);

        mAdapter = new RecyclerviewAdapter();
        mRecyclerViewCollection.setAdapter(mAdapter);

        // The list is still empty here, so this takes the count == 0 branch: screen height minus
        // 40.
        setRecyclerViewHeight();

        // Banner pages follow imageList order, so page 0 is logo_baidu and page 3 is logo_google;
        // the IP callback below relies on these indices.
        setBannerPages(imageList);

        mBanner.setScrollDuration(150);

        //请求定位，国内默认选中第一个搜索引擎
        RequestCenter.requestTaobaoIpInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                Log.e("Chigo", "ip==>" + responseObject.toString());
                TaobaoIpBean bean = (TaobaoIpBean) responseObject;
                String countryId = bean.getData().getCountry_id();
                if ("cn".equalsIgnoreCase(countryId)) {
                    mBanner.setCurrentItem(0);
                } else {
                    mBanner.setCurrentItem(3);
                }
            }

            @Override
            public void onFailure(Object reasonObject) {

            }
        });


        //让recyclerview获取焦点，使软键盘默认隐藏
        mRecyclerViewCollection.requestFocus();
        mRecyclerViewCollection.setFocusable(true);
        mRecyclerViewCollection.setFocusableInTouchMode(true);


        // Nine empty fields; only the image path is filled, with the drawable id written as a
        // decimal string.
        addItem = new CollectBean("", "", "", "", "", "", "", "", "");
        addItem.setImagePath(Integer.toString(R.drawable.add_collection));

        // Must come after mAdapter is created, because changeTheme calls
        // mAdapter.changeTextViewColor().
        changeTheme();
    }

    //按照最新的高度重新设置GridView的高度使它能够有滚动的效果
    public void setData(ArrayList<CollectBean> dataList) {
        System.out.println("dataList before-->" + dataList.toString());
        collectionList.clear();
        collectionList.addAll(dataList);
        collectionList.add(addItem);
        mAdapter.notifyDataSetChanged();
        setRecyclerViewHeight();
    }

    /**
     * Same as setData but appends no addItem, for use while in edit mode, when the last element
     * must be a real bookmark.
     */
    public void editData(ArrayList<CollectBean> dataList) {
        System.out.println("dataList before-->" + dataList.toString());
        collectionList.clear();
        collectionList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        setRecyclerViewHeight();
    }

    /**
     * Moves one item and reorders the model to match. swap returns the same list object, so
     * collectionList keeps its identity.
     */
    public void itemMove(int positionFrom, int positionTo) {
        // The adapter is told first and the model is changed right after; both use the same
        // from/to adapter positions.
        mAdapter.notifyItemMoved(positionFrom, positionTo);
        //Update your model
        collectionList = swap(collectionList, positionFrom, positionTo);
    }

    /**
     * My swap method
     *
     * @param listTosort the list to sort
     * @param positionFrom the position the element leaves
     * @param positionTo   the position it moves to
     * @param <E>        Array type
     * @return the same list, reordered
     */
    public <E> ArrayList<CollectBean> swap(List<E> listTosort, int positionFrom, int positionTo) {
        // Moves the element at positionFrom to positionTo by adjacent swaps, shifting the items
        // between by one. For example, 1 to 3 on [A,B,C,D] gives [A,C,D,B]. Equal positions change
        // nothing; out-of-range positions throw from Collections.swap.
        if (listTosort == null) {
            // A null list is rejected here, before any swap.
            throw new IllegalStateException("The list can not be empty...");
        }

        //向前拖动一条数据
        if (positionFrom < positionTo) {
            for (int i = positionFrom; i < positionTo; i++) {

                Collections.swap(listTosort, i, i + 1);
            }
        }
        //向后拖动一条数据
        if (positionFrom > positionTo) {
            for (int i = positionFrom; i > positionTo; i--) {
                Collections.swap(listTosort, i, i - 1);
            }
        }
        // The cast holds only when an ArrayList is passed in; itemMove passes collectionList,
        // which is one.
        return (ArrayList<CollectBean>) listTosort;
    }

    /**
     * Returns a copy, so callers cannot change the adapter's data. Outside edit mode the copy ends
     * with addItem.
     */
    public ArrayList<CollectBean> getCollectionList() {
        ArrayList<CollectBean> list = new ArrayList<>();
        list.addAll(collectionList);
        return list;
    }

    /**
     * Leaves edit mode and puts addItem back at the end. Each call appends another addItem, so it
     * belongs after a long-press has removed one.
     */
    public void moveOver() {
        editFlag = false;
        showDelete = false;
        collectionList.add(addItem);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates a throwaway item just to read its XML heights and top margins. Rows are ceil(count
     * / 4), plus one spare row, and each row is the item height plus 30 plus both margins.
     * Example: 9 items give 3 rows, then 4; with heights 100 + 40, 30 added, and margins 10 + 5, a
     * row is 185, so the total is 740. If 740 is not above a 1920 px screen, the height is 1920 -
     * 40 = 1880.
     */
    private void setRecyclerViewHeight() {
        //获取recyclerview 子项的整体高度
        View itemView = inflate(getContext(), R.layout.view_home_recyclerview_item, null);
        RoundImageView imageView = (RoundImageView) itemView.findViewById(R.id.iv_home_view_recyclerview_item);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_home_view_recyclerview_item);
        // Here LayoutParams resolves to LinearLayout.LayoutParams, inherited from this class's
        // superclass.
        LinearLayout.LayoutParams tvLayoutParams = (LayoutParams) tvTitle.getLayoutParams();
        int tvLineSpace = tvLayoutParams.topMargin;

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int imageLineSpace = imageLayoutParams.topMargin;
        int itemHeight = tvLayoutParams.height + imageLayoutParams.height;

        int screenHeight = displayMetrics.heightPixels;

        //获取recyclerview的布局参数
        LinearLayout.LayoutParams recyclerViewLayoutParams = (LinearLayout.LayoutParams) mRecyclerViewCollection.getLayoutParams();

        //获取item的总数
        int count = mAdapter.getItemCount();
        //计算有多少行
        int lines;
        if (count % 4 == 0) {
            lines = count / 4;
        } else {
            lines = count / 4 + 1;
        }
        //接着设置控件的高度
        if (count == 0) {
            //设置为整个屏幕的高度减去其他控件的高度
            System.out.println("196-->");
            recyclerViewLayoutParams.height = screenHeight - 40;
            mRecyclerViewCollection.setLayoutParams(recyclerViewLayoutParams);
        } else {
            //数据较少时设置控件高度使它铺满屏幕
            itemHeight += 30;
            lines += 1;
            if (((itemHeight + imageLineSpace + tvLineSpace) * lines) > screenHeight) {
                //数据较多时设置控件高度能使数据正常显示
                System.out.println("183-->");
                recyclerViewLayoutParams.height = (itemHeight + imageLineSpace + tvLineSpace) * lines;
                mRecyclerViewCollection.setLayoutParams(recyclerViewLayoutParams);
            } else {
                System.out.println("189-->");
                recyclerViewLayoutParams.height = screenHeight - 40;
                mRecyclerViewCollection.setLayoutParams(recyclerViewLayoutParams);
            }
        }
    }

    /**
     * Binds the outer collectionList. It also keeps every title TextView it creates, so that a
     * theme change can recolor views already on screen.
     */
    public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.MyViewHolder> {
        // 后面那个TextView是为了改变夜间模式时的文字颜色
        private List<TextView> mViewList = new ArrayList<>();

        public RecyclerviewAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null root, like the other item layouts in this class.
            View view = inflate(getContext(), R.layout.view_home_recyclerview_item, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The position is captured in the click and long-press listeners below. The delete
            // icon reads its holder's position at click time, since a move does not rebind.
            final CollectBean bean = collectionList.get(position);
            System.out.println(bean.toString());
            // Turns the bean's image path into a drawable id by resource name; getIdentifier
            // returns 0 when no drawable has that name.
            int imageId = getContext().getResources().getIdentifier(bean.getImagePath(), "drawable", getContext().getPackageName());
            Glide.with(getContext())
                    .load("asd")
                    .error(imageId)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(collectionList.get(position), position, editFlag);
                    }
                }
            });

            holder.imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The last position is skipped; outside edit mode it holds addItem.
                    if (position != collectionList.size() - 1) {
                        if (!editFlag) {
                            editFlag = true;
                            showDelete = true;
                            //重新刷新数据使删除按钮显示
                            //(掐头去尾)此处是为了删除掉最末尾的那个点击事件，然后再加上
                            collectionList.remove(collectionList.size() - 1);
                            mAdapter.notifyDataSetChanged();
                            if (mOnItemLongClickListener != null) {
                                mOnItemLongClickListener.onItemClick(collectionList.get(position), position, holder);
                            }
                        }
                    } else {
                        System.out.println("你在玩蛇");
                    }
                    // Returning true consumes the long-press, so no click is fired after it.
                    return true;
                }
            });
            holder.deleteimageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete removes by the holder's current position, not the bound one, and
                    // then rebinds every item.
                    collectionList.remove(holder.getLayoutPosition());
                    mAdapter.notifyDataSetChanged();
                }
            });

            holder.tvTitle.setText(bean.getTitle());

            // 链接在defaultCollectionList里面时不显示内容
            if (!defaultCollectionList.contains(bean.getViewUrl())) {
                holder.tvText.setText(bean.getText());
            } else {
                holder.tvText.setText("");
            }

            // Visibility is set on every bind, because recycled holders keep the state from their
            // previous item.
            if (showDelete) {
                holder.deleteimageView.setVisibility(LinearLayout.VISIBLE);
            } else {
                holder.deleteimageView.setVisibility(LinearLayout.GONE);
            }

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final RoundImageView imageView;
            public final TextView tvTitle;
            private final TextView tvText;
            public final ImageView deleteimageView;

            public MyViewHolder(View view) {
                super(view);
                this.imageView = (RoundImageView) view.findViewById(R.id.iv_home_view_recyclerview_item);
                tvTitle = (TextView) view.findViewById(R.id.tv_home_view_recyclerview_item);
                // A new holder's title color comes from the preference when it is created;
                // registering it in mViewList lets changeTextViewColor update it later. Views are
                // never removed from that list.
                boolean nightModeOnOrOff = PrefUtils.getBoolean("nightMode", false, BhApplication.getmContext());
                if (nightModeOnOrOff) {
                    tvTitle.setTextColor(Color.parseColor("#c2c2c2"));
                } else {
                    tvTitle.setTextColor(Color.parseColor("#8A000000"));
                }
                mViewList.add(tvTitle);
                tvText = (TextView) view.findViewById(R.id.tv_text_home_view_recyclerview_item);
                deleteimageView = (ImageView) view.findViewById(R.id.iv_delete_home_view_recyclerview_item);
            }
        }

        @Override
        public int getItemCount() {
            return collectionList.size();
        }

        public void changeTextViewColor() {
            // When no holder has been created yet there is nothing to recolor and the preference
            // is not read.
            if (mViewList.size() > 0) {
                boolean nightModeOnOrOff = PrefUtils.getBoolean("nightMode", false, BhApplication.getmContext());
                for (TextView v : mViewList) {
                    if (nightModeOnOrOff) {
                        //只设置了标题文字的颜色，收藏内容一般不会显示出来
                        //要想设置可以在判断的时候声明一个textview,然后设置里面的文字
                        v.setTextColor(Color.parseColor("#c2c2c2"));
                    } else {
                        v.setTextColor(Color.parseColor("#8A000000"));
                    }
                }
            }
        }

    }

    /**
     * The banner creates one page per list element and passes that element to updateUI as a
     * drawable resource id, used as the image background.
     */
    private void setBannerPages(ArrayList list) {
        mBanner.setPages(new CustomBanner.ViewCreator<Integer>() {
            private ImageView imageView;

            @Override
            public View createView(Context context, int position) {
                View view = inflate(context, R.layout.search_engine_item, null);
                imageView = (ImageView) view.findViewById(R.id.iv_search_engine_item);
                return view;
            }

            @Override
            public void updateUI(Context context, View view, int position, Integer bean) {
                imageView.setBackgroundResource(bean);
            }
        }, list);
    }

    public EditText getmEtInput() {
        return mEtInput;
    }

    public Button getmBtnScan() {
        return mBtnScan;
    }

    public MyScrollView getmScrollView() {
        return mScrollView;
    }

    public Button getmBtnVoice() {
        return mBtnVoice;
    }

    public CustomBanner getmBanner() {
        return mBanner;
    }

    public LinearLayout getmLlsearch() {
        return mLlsearch;
    }

    public RecyclerView getmRecyclerViewCollection() {
        return mRecyclerViewCollection;
    }

    /**
     * With no listener set, a click is ignored; a long-press still enters edit mode.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * edit is editFlag at click time, so the receiver can tell a click in edit mode from a
         * normal one.
         */
        void onItemClick(CollectBean bean, int position, boolean edit);
    }

    public interface OnRecyclerViewItemLongClickListener {
        /**
         * Gets the pressed item's holder, after addItem has been removed and the list has been
         * told to rebind.
         */
        void onItemClick(CollectBean bean, int position, RecyclerviewAdapter.MyViewHolder holder);
    }

    /**
     * 根据主题修改界面
     */
    public void changeTheme() {
        // The preference is read on each call, so this can be called again after the preference
        // changes to apply the new theme, including the grid titles.
        boolean nightModeOnOrOff = PrefUtils.getBoolean("nightMode", false, BhApplication.getmContext());
        if (nightModeOnOrOff) {
            //设置首页背景
            mRoot.setBackgroundColor(Color.parseColor("#252525"));
            //设置搜索框的提示文字颜色
            mEtInput.setHintTextColor(Color.parseColor("#c2c2c2"));
            //设置搜索图标
            mEtInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nm_search, 0, 0, 0);
            //设置扫描的图标
            mBtnScan.setBackgroundResource(R.drawable.nm_scanqr);
            //设置搜索框背景
            mLlsearch.setBackgroundResource(R.drawable.search_layout_bg_nm);
        } else {
            //设置首页背景
            mRoot.setBackgroundColor(Color.parseColor("#ffffff"));
            //设置搜索框的提示文字颜色
            mEtInput.setHintTextColor(Color.parseColor("#dddddd"));
            //设置搜索图标
            mEtInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
            //设置扫描的图标
            mBtnScan.setBackgroundResource(R.drawable.scanqr);
            //设置搜索框背景
            mLlsearch.setBackgroundResource(R.drawable.search_layout_bg);
        }
        //设置recyclerview的item folder中view 中文字的颜色
        mAdapter.changeTextViewColor();
    }
}
