/*
 * Shows a dated group of browser-history entries as a header plus a ListView stretched to the full
 * height of its rows, with an optional selection mode. setDataSource takes the caller's list, sets
 * the header from the first entry's date, then refreshes and resizes. edit switches between
 * browsing mode, where a row tap hands the entry to OnItemClickListener, and edit mode, where row
 * taps and checkboxes flip each entry's select flag and report through OnCheckedListener. Callers
 * choose entries with setDeleteList and drop them with delete. dataList, hideCheckBox and the
 * beans' select flags are shared by the adapter, the click handler and these methods.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;

import java.util.ArrayList;

public class BrowserListView extends LinearLayout {
    private ListView lv;
    private MyAdapter myAdapter;
    /**
     * Starts empty so the adapter reports zero rows before setDataSource is called.
     */
    public ArrayList<BrowserHistoryBean> dataList = new ArrayList();
    /**
     * Entries that delete removes from dataList; it starts empty, so delete before setDeleteList
     * removes nothing.
     */
    ArrayList<BrowserHistoryBean> deleteList = new ArrayList();
    public Context mContext;
    //是否显示checkbox 默认是true 不显示
    private boolean hideCheckBox = true;
    private int total = 0;


    private TextView headTv;

    /**
     * Each constructor runs initView, initData and initListener in this order, because the last
     * two use lv, which only initView assigns.
     */
    public BrowserListView(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
        initListener();
        System.out.println("37");
    }

    public BrowserListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initData();
        initListener();
        System.out.println("47");
    }

    public BrowserListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
        System.out.println("77");
    }


    public void initView() {
        // Inflated with no parent and then added as this layout's only child.
        View rootView = View.inflate(getContext(), R.layout.view_item_nest_list, null);
        lv = (ListView) rootView.findViewById(R.id.lv_view_item_nest_list);
        headTv = (TextView) rootView.findViewById(R.id.tv_head_view_item_nest_list);
        addView(rootView);
    }

    public void initData() {
        // The adapter reads the dataList field on every call, so replacing the field in
        // setDataSource is picked up on the next notify.
        myAdapter = new MyAdapter();
        lv.setAdapter(myAdapter);
    }

    private void initListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browsing mode: the tapped entry goes to the listener, and with no listener set
                // the tap is ignored.
                if (hideCheckBox) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(dataList.get(position));
                    }
                } else {
                    // Edit mode: flip the entry's flag, then mirror it onto the row's checkbox.
                    // Because the box then changes state, the listener attached in getView also
                    // runs, so a row tap refreshes the list and fires OnCheckedListener just as
                    // tapping the box does.
                    BrowserHistoryBean browserHistoryBean = dataList.get(position);
                    if (browserHistoryBean != null) {
                        browserHistoryBean.setSelect(!browserHistoryBean.isSelect());
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_item_browser_history);
                        checkBox.setChecked(browserHistoryBean.isSelect());
                    }
                }
            }
        });
    }

    /**
     * The previously held list is left as it is, since a caller may still hold it or pass it again.
     * The new list is kept by reference, so later changes by the caller show up here after the next
     * refresh.
     */
    public void setDataSource(ArrayList<BrowserHistoryBean> dataList) {
        System.out.println("fuck");
        this.dataList = dataList;
        // An empty list leaves the header showing its earlier text.
        if (dataList.size() != 0) {
            headTv.setText(dataList.get(0).getDate());
        }

        // Refresh first, then resize, because the height pass asks the adapter for each row.
        myAdapter.notifyDataSetChanged();
        setListViewHeight();
        System.out.println(dataList);
    }

    //添加完数据后动态改变listview的高度
    private void setListViewHeight() {
        // Builds every row through getView and measures it with measure(0, 0), an UNSPECIFIED spec
        // in both directions, so each row reports its natural height. Example: 3 rows of 60 px
        // with a 2 px divider give 180 + 2 * 2 = 184 px; an empty list gives 0, because max(-1, 0)
        // keeps the divider term from going negative.
        int totalHeight = 0;
        for (int i = 0; i < myAdapter.getCount(); i++) {
            //获取到ListView的每个Item
            View listItem = myAdapter.getView(i, null, lv);
            //测量View的高度
            listItem.measure(0, 0);
            //累加到总高度中
            totalHeight += listItem.getMeasuredHeight();
        }
        //获取ListView的布局参数
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        //设置高度
        params.height = totalHeight + (lv.getDividerHeight() * Math.max(myAdapter.getCount() - 1, 0));
        //设置参数
        lv.setLayoutParams(params);
    }


    //设置编辑
    public void edit(boolean hideCheckBox) {
        // Only the mode changes and the select flags are kept, so leaving and re-entering edit
        // mode keeps earlier picks; the refresh rebinds rows so the checkboxes show or hide.
        this.hideCheckBox = hideCheckBox;
        myAdapter.notifyDataSetChanged();
    }

    //设置全选
    public void setAllChecked(boolean checked) {
        // Sets the flag on every entry; an empty list does nothing and triggers no refresh.
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelect(checked);
            myAdapter.notifyDataSetChanged();
        }

    }

    /**
     * @return 获取listview的数据
     */
    public ArrayList<BrowserHistoryBean> getDataList() {
        // Returns the field itself, so the caller's changes appear after the next refresh.
        return dataList;
    }


    //设置将要被删除的选项
    public void setDeleteList(ArrayList<BrowserHistoryBean> deleteList) {
        // Kept by reference; the caller's earlier list is not emptied.
        this.deleteList = deleteList;
    }

    public ArrayList<BrowserHistoryBean> getDeleteList() {
        return deleteList;
    }


    //清空dataList中的的选中的数据
    public void delete() {
        // removeAll matches entries by BrowserHistoryBean.equals; the header text stays as it was,
        // even when the first entry is removed.
        dataList.removeAll(deleteList);
        myAdapter.notifyDataSetChanged();
        setListViewHeight();
    }


    /**
     * Reads straight from the outer dataList and hideCheckBox, so there is no second copy of the
     * data to keep in sync.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift after delete.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println(position);
            final BrowserHistoryBean browserHistoryBean = dataList.get(position);
            // A fresh row is inflated on every call and convertView is not used, which is why
            // setListViewHeight can pass null.
            View rootView = View.inflate(mContext, R.layout.item_browser_history, null);
            TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title_item_browser_history);
            TextView urlTv = (TextView) rootView.findViewById(R.id.tv_url_item_browser_history);
            final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_select_item_browser_history);
            // The checked state is set before the listener is attached, so binding a row does not
            // fire onCheckedChanged.
            checkBox.setChecked(browserHistoryBean.isSelect());
            titleTv.setText(browserHistoryBean.getTitle());
            urlTv.setText(browserHistoryBean.getViewUrl());
            if (hideCheckBox) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            // A user toggle writes the flag back to the bean captured for this row, refreshes all
            // rows and then notifies OnCheckedListener if one is set.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    browserHistoryBean.setSelect(isChecked);
                    notifyDataSetChanged();
                    if (mOnCheckListener != null) {
                        mOnCheckListener.onChecked();
                    }
                }
            });
            return rootView;
        }
    }


    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Receives the tapped entry while checkboxes are hidden.
     */
    public interface OnItemClickListener {
        void onItemClick(BrowserHistoryBean browserHistoryBean);
    }

    //设置item 单击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    private OnCheckedListener mOnCheckListener = null;

    /**
     * Called after each checkbox change, including one caused by a row tap in edit mode; it
     * carries no data, so the listener reads the select flags itself.
     */
    public interface OnCheckedListener {
        void onChecked();
    }

    //设置checkbox 选中状态改变监听
    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.mOnCheckListener = onCheckedListener;
    }
}
