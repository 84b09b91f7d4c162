/*
 * Shows browsing history grouped by date and lets the user edit, select and delete entries, or
 * pick one to return to the host activity. Entries arrive as a serializable list in the fragment
 * arguments. initData splits them into per-date groups in HistoryArray, and MyAdapter renders each
 * group as one BrowserListView row of the outer ListView. The edit, select-all and delete buttons
 * share hideCheckBox, allCheckBoxChecked and the beans' select flags, and each row built by
 * getView is recorded in listViews so mode changes and deletes can reach it. After a delete, the
 * remaining list replaces the stored history on a background thread.
 */
package com.garralia.nathan.android_browser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.activity.CollectionAndHistoryActivity;
import com.garralia.nathan.android_browser.base.BaseFragment;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.widget.BrowserListView;

import java.util.ArrayList;

public class FragmentBrowserHisory extends BaseFragment implements View.OnClickListener{
    /**
     * Result code sent to the host with the picked item, which goes under the "info" extra.
     */
    private static final int COLLECTION_HISTORY_CODE = 4;
    ArrayList<BrowserHistoryBean> browserHistoryList = new ArrayList<>();
    /**
     * Full history from the arguments; the beans' select flags hold the selection, and all counts
     * and deletes read them from here.
     */
    ArrayList<BrowserHistoryBean> dataList = new ArrayList<>();
    /**
     * Distinct dates in order of first appearance, rebuilt by initData.
     */
    ArrayList<String> dates= new ArrayList<>();
    private ListView mLv;
    private TextView mTvHead;
    private TextView mBtnSelect;
    private TextView mBtnEdit;
    private TextView mBtnDelete;
    private Activity mActivity;
    private MyAdapter myAdapter;
    private boolean hideCheckBox=true;
    /**
     * Select-all toggle state, flipped by the select button and reset after a delete.
     */
    private boolean allCheckBoxChecked=false;
    /**
     * Each group holds at least one bean, so HistoryArray index n is both outer list position n
     * and dates index n; the scroll listener relies on this to map a position to a date.
     */
    private ArrayList<ArrayList<BrowserHistoryBean>> HistoryArray = new ArrayList<>();//list包list，包括了多个分类listview的数据
    /**
     * One entry is added on every getView call because rows are never reused, so the select and
     * delete handlers clear it around rebuilds.
     */
    private ArrayList<BrowserListView> listViews = new ArrayList<>();//所有分类的listview
    private BrowserHistoryDao browserHistoryDaoInstance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivity = getActivity();
        View view = initView();

       /*****************************得到activity传过来的值****************************/
        Bundle args = getArguments();
        // Without arguments dataList stays empty and the screen shows no groups.
        if(args!= null){
            dataList = (ArrayList<BrowserHistoryBean>)args.getSerializable("data");
        }

        // The adapter must exist before initData runs, because initData ends by calling
        // notifyDataSetChanged on it.
        myAdapter = new MyAdapter();
        mLv.setAdapter(myAdapter);

        initData();
        initListener();
        return view;
    }


    private View initView() {

        View view = View.inflate(mActivity, R.layout.fragment_browser_history, null);
        mLv = (ListView) view.findViewById(R.id.lv_browser_history_fragment);
        mTvHead = (TextView) view.findViewById(R.id.tv_head_browser_history_fragment);
        mBtnSelect = (TextView) view.findViewById(R.id.btn_select_browser_history_fragment);
        mBtnEdit = (TextView) view.findViewById(R.id.btn_edit_browser_history_fragment);
        mBtnDelete = (TextView) view.findViewById(R.id.btn_delete_browser_history_fragment);
        return view;
    }

    private void initData() {
        // Cleared first so that a repeated call from select-all or delete rebuilds from dataList
        // instead of appending duplicate groups.
        HistoryArray.clear();
        dates.clear();
        //在listview设置给它按时间分tab标签
        for(BrowserHistoryBean historyBean: dataList){
            if(!dates.contains(historyBean.getDate())){
                dates.add(historyBean.getDate());
            }
        }
        //不同分类的listview
        for(int i=0;i<dates.size();i++){
            // Makes one pass over dataList per date, keeping list order inside each group; for
            // example, dates A, B, A give dates [A, B] and groups [[first, third], [second]].
            ArrayList<BrowserHistoryBean> HistoryArrayList = new ArrayList<>();//每个分类放在一个集合中
            for(BrowserHistoryBean historyBean : dataList){
                if(historyBean.getDate().equals(dates.get(i))) {
                    HistoryArrayList.add(historyBean);
                }
            }
            if(HistoryArrayList.size()!=0) HistoryArray.add(HistoryArrayList);
        }
        // Makes the outer list rebuild its rows through getView, and each rebuilt row is added to
        // listViews again.
        myAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        //滑动lv,显示相应的分类栏，悬浮在上面的那种列表tab
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips the update while there are no groups, so get is never called on an empty
                // list.
                if(HistoryArray.size()!=0){
                    // firstVisibleItem is an outer row index and each row is one date group, so
                    // the floating header shows the date of the topmost visible group.
                    ArrayList<BrowserHistoryBean> browserHistoryArrays = HistoryArray.get(firstVisibleItem);
                    if(browserHistoryArrays.size()!=0){
                        //同一分类中的日期都相同
                        String date = browserHistoryArrays.get(0).getDate();
                        mTvHead.setText(date);
                    }

                }

            }
        });


        mBtnEdit.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //操作编辑按钮
            case R.id.btn_edit_browser_history_fragment:
                // hideCheckBox true means checkboxes are hidden (normal mode). False means edit
                // mode with the select and delete buttons shown.
                hideCheckBox=!hideCheckBox;
                if(hideCheckBox){
                    mBtnEdit.setText(R.string.edit);
                    mBtnDelete.setVisibility(View.GONE);
                    mBtnSelect.setVisibility(View.GONE);
                }else{
                    mBtnEdit.setText(R.string.finished);
                    mBtnDelete.setVisibility(View.VISIBLE);
                    mBtnSelect.setVisibility(View.VISIBLE);

                }
                // Only BrowserListViews already built by getView receive the new mode. Rows built
                // later read hideCheckBox themselves.
                for(int i = 0;i<listViews.size();i++){
                    listViews.get(i).edit(hideCheckBox);

                }

                break;
            //全选或取消全选
            case R.id.btn_select_browser_history_fragment:
                allCheckBoxChecked =!allCheckBoxChecked;
                mBtnSelect.setText(getString(allCheckBoxChecked?R.string.unselect_all:R.string.select_all));
                // Every bean in every group is flagged, including those whose rows are not
                // currently built.
                for(BrowserHistoryBean bean:dataList){
                    bean.setSelect(allCheckBoxChecked);
                }
                // Dropped because initData makes getView build fresh rows, which register
                // themselves here again.
                listViews.clear();
                initData();
                if(allCheckBoxChecked){
                    // The count is the whole list size, because every entry is now selected; the
                    // number follows the label text directly.
                    mBtnDelete.setText(getString(R.string.delete)+dataList.size());
                    // Dark text marks the delete button as active and light grey as inactive,
                    // matching the colours onChecked uses.
                    mBtnDelete.setTextColor(Color.parseColor("#303030"));
                }else{
                    mBtnDelete.setText(getString(R.string.delete));
                    mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                }

                break;
            //删一个或多个
            case R.id.btn_delete_browser_history_fragment:
                // Each row also receives its own selected items through setDeleteList. hasSelection
                // records whether anything is selected at all, so nothing happens when the
                // selection is empty.
                boolean hasSelection = false;
                for (int i = 0; i < listViews.size(); i++) {//遍历同一批listview
                    BrowserListView listView = listViews.get(i);
                    ArrayList<BrowserHistoryBean> rowDataList = listView.getDataList();
                    ArrayList<BrowserHistoryBean> deleteList = new ArrayList<>();
                    for (int j = 0; j <rowDataList.size(); j++) {//遍历单个listview的历史数据
                        if (rowDataList.get(j).isSelect()) {
                            deleteList.add(rowDataList.get(j));
                            hasSelection = true;
                        }
                    }
                    listView.setDeleteList(deleteList);
                }
                if(hasSelection){
                    //找出选中的对象集合
                    ArrayList<BrowserHistoryBean> selectedList = new ArrayList<>();
                    ArrayList<BrowserHistoryBean> removeList = new ArrayList<>();

                    //找出选中的元素集合selectedList
                    for(BrowserHistoryBean bean:dataList){
                        if(bean.isSelect()){
                            selectedList.add(bean);
                        }
                    }

                    //找出dataList中对应的选中的元素
                    for(BrowserHistoryBean bean:selectedList){
                        for(BrowserHistoryBean dataBean:dataList){
                            // Each selected bean is paired with the first selected dataList entry,
                            // not yet collected, that shares its date, hideUrl and viewUrl, so
                            // identical entries are each removed once and an unselected one stays.
                            if((bean.getDate().equals(dataBean.getDate()))&&(bean.getHideUrl().equals(dataBean.getHideUrl()))&&(bean.getViewUrl().equals(dataBean.getViewUrl()))&&dataBean.isSelect()&&!removeList.contains(dataBean)){
                                removeList.add(dataBean);
                                break;
                            }
                        }
                    }
                    // Removes from the shared list exactly the beans collected in removeList,
                    // before the survivors are regrouped.
                    dataList.removeAll(removeList);

                    initData();
                    // Leaves edit mode; rows that getView builds later read this flag and hide
                    // their checkboxes.
                    hideCheckBox=true;
                    for(int i=0;i<listViews.size();i++){
                        BrowserListView listView = listViews.get(i);
                        listView.edit(hideCheckBox);
                    }
                    // These rows are replaced by the redraw; dropped so that a later delete does not
                    // count their removed selections.
                    listViews.clear();
                    // No selection remains, so the next select-all tap selects again.
                    allCheckBoxChecked=false;
                    mBtnSelect.setText(getString(R.string.select_all));

                    // The stored history is wiped and rewritten from the remaining dataList on a
                    // new thread, rather than deleting single records.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            browserHistoryDaoInstance = BrowserHistoryDao.getInstance(mActivity);
                            browserHistoryDaoInstance.delete();
                            browserHistoryDaoInstance.insertValue(dataList);
                        }
                    }).start();
                    // Restores the normal-mode buttons, the same state the edit button produces
                    // when leaving edit mode.
                    mBtnDelete.setText(getString(R.string.delete));
                    mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                    mBtnDelete.setVisibility(View.GONE);
                    mBtnSelect.setVisibility(View.GONE);
                    mBtnEdit.setText(getString(R.string.edit));

                }
                break;

        }
    }

    /**
     * Outer adapter with one row per date group and no view reuse.
     */
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return HistoryArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; rows take their data straight from HistoryArray by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so every call builds a new BrowserListView for the group at this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //每批数据
            ArrayList<BrowserHistoryBean> subList = HistoryArray.get(position);
            //实例化listView
            BrowserListView listView = new BrowserListView(mActivity);
            //设置checkbox的出现与hide
            listView.edit(hideCheckBox);
            //将每批数据传入listView
            listView.setDataSource(subList);
            //将listview传入全局的listview数组中
            listViews.add(listView);

            listView.setOnItemClickListener(new BrowserListView.OnItemClickListener() {
                @Override
                public void onItemClick(BrowserHistoryBean item) {
                    // Returns the tapped entry to the host and closes it; the cast below requires
                    // the host to be a CollectionAndHistoryActivity.
                    Intent i = new Intent();
                    //包装数据类
                    Bundle bundle = new Bundle();
                    //写入单个数据类到bundle
                    bundle.putSerializable("info",item);
                    //写入bundle到intent
                    i.putExtras(bundle);
                    //Intent写入activity
                    mActivity.setResult(COLLECTION_HISTORY_CODE,i);
                    mActivity.finish();
                    ((CollectionAndHistoryActivity)mActivity).setHomeflag(false);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
            });
            //设置searchItem单项选中的监听
            listView.setOnCheckedListener(new BrowserListView.OnCheckedListener() {
                @Override
                public void onChecked() {
                    // Counts selections across all of dataList, so a tick in one date group
                    // updates the total for all groups; for example, two ticks in one group and
                    // one in another show the delete label followed by 3.
                    int deleteNum = 0;
                    for(BrowserHistoryBean bean:dataList){
                        //计算全部选中的元素的个数
                        if(bean.isSelect()){
                                deleteNum++;
                        }
                    }
                    if(deleteNum>0){
                        mBtnDelete.setTextColor(Color.parseColor("#303030"));
                        mBtnDelete.setText(getString(R.string.delete)+deleteNum);
                    }else{
                        mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                        mBtnDelete.setText(getString(R.string.delete));

                    }
                }
            });

            return listView;
        }

    }
}
