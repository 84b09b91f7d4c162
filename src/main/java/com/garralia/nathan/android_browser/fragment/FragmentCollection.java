/*
 * Shows saved bookmarks in a single list and lets the user open one, or switch to edit mode to
 * select and delete entries. The list comes from the fragment arguments, and MyAdapter binds each
 * CollectBean to a recycled row. Selection lives in each bean's select flag, which the click,
 * select-all and delete paths all read. A delete rewrites the stored collection with the remaining
 * beans and, when the user is logged in, uploads the whole remaining list to the server.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.activity.CollectionAndHistoryActivity;
import com.garralia.nathan.android_browser.base.BaseFragment;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.JSONUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FragmentCollection extends BaseFragment implements View.OnClickListener{
    /**
     * Result code sent to the host with the tapped bookmark, which goes under the "info" extra.
     */
    private static final int COLLECTION_ITEM_CLICK_BACK_CODE = 13;
    private ListView mLv;
    private TextView mBtnSelect;
    private TextView mBtnEdit;
    private TextView mBtnDelete;
    private Activity mActivity;
    private MyAdapter mAdapter;
    /**
     * Backing list of the adapter; ListView position n is index n here.
     */
    ArrayList<CollectBean> collectBeanList = new ArrayList<>();
    /**
     * True in normal mode, where taps return the item; false in edit mode, where taps toggle its
     * selection.
     */
    private boolean hideCheckBox=true;
    private boolean allCheckBoxChecked=false;
    private CollectionDao collectionDaoinstance;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = getActivity();
        View view = initView();

        Bundle args = getArguments();
        // Without arguments the list stays empty.
        if(args!= null){
            collectBeanList = (ArrayList<CollectBean>)args.getSerializable("data");
        }
        //建立集合与list的联系
        initData();
        initListener();
        return view;
    }

    private View initView() {

        View view = View.inflate(mActivity, R.layout.fragment_collection, null);
        mLv = (ListView) view.findViewById(R.id.lv_collection_fragment);
        mBtnSelect = (TextView) view.findViewById(R.id.btn_select_collection_fragment);
        mBtnEdit = (TextView) view.findViewById(R.id.btn_edit_collection_fragment);
        mBtnDelete = (TextView) view.findViewById(R.id.btn_delete_collection_fragment);
        return view;
    }

    private void initData() {
        // Attached only after collectBeanList holds the argument list, so the first layout shows
        // it.
        mAdapter = new MyAdapter();
        mLv.setAdapter(mAdapter);

    }

    private void initListener() {

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(hideCheckBox){
                    Intent i = new Intent();
                    // No header rows are added, so the click position indexes collectBeanList
                    // directly.
                    CollectBean collectBean = collectBeanList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info",collectBean);
                    i.putExtras(bundle);
                    mActivity.setResult(COLLECTION_ITEM_CLICK_BACK_CODE,i);
                    mActivity.finish();
                    ((CollectionAndHistoryActivity)mActivity).setHomeflag(false);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }else {//checkbox  show
                    CollectBean bean = collectBeanList.get(position);
                    if(bean!=null){
                        // After the bean is toggled, setChecked fires the row's
                        // OnCheckedChangeListener from getView when the box changes state, and
                        // that listener updates the count in the delete label; this branch only
                        // sets the colour.
                        bean.setSelect(!bean.isSelect());
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_item_collection);
                        checkBox.setChecked(bean.isSelect());
                        // Scans every bean to decide whether any selection remains; unticking the
                        // last selected item turns the button light grey.
                        ArrayList<CollectBean> deleteArrays = new ArrayList<>();
                        for(int i=0;i<collectBeanList.size();i++){
                            if(collectBeanList.get(i).isSelect()){
                                deleteArrays.add(collectBeanList.get(i));
                            }
                        }
                        if(deleteArrays.size()>0){
                            mBtnDelete.setTextColor(Color.parseColor("#303030"));
                        }else{
                            mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                        }

                    }

                }
            }
        });


        mBtnDelete.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select_collection_fragment:
                allCheckBoxChecked =!allCheckBoxChecked;
                mBtnSelect.setText(allCheckBoxChecked?getString(R.string.unselect_all):getString(R.string.select_all));
                // Every bean gets the same flag, and the adapter redraw sets each visible checkbox
                // from its bean.
                for(int i=0;i<collectBeanList.size();i++){
                    CollectBean collectBean = collectBeanList.get(i);
                    collectBean.setSelect(allCheckBoxChecked);
                    mAdapter.notifyDataSetChanged();
                }
                if(allCheckBoxChecked){
                    // Every bookmark is selected, so the label shows the full list size.
                    mBtnDelete.setText(getString(R.string.delete)+collectBeanList.size());
                    mBtnDelete.setTextColor(Color.parseColor("#303030"));
                }else{
                    mBtnDelete.setText(getString(R.string.delete));
                    mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                }
                break;
            case R.id.btn_edit_collection_fragment:
                 hideCheckBox=!hideCheckBox;
                if(hideCheckBox){
                    mBtnEdit.setText(getString(R.string.edit));
                    mBtnDelete.setVisibility(View.GONE);
                    mBtnSelect.setVisibility(View.GONE);
                }else{
                    mBtnEdit.setText(getString(R.string.finished));
                    mBtnDelete.setVisibility(View.VISIBLE);
                    mBtnSelect.setVisibility(View.VISIBLE);

                }

                // Redraws so that getView shows or hides each row's checkbox for the new mode.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_delete_collection_fragment:
                ArrayList<CollectBean> deleteList = new ArrayList<>();
                for(int i=0;i<collectBeanList.size();i++){
                    CollectBean collectBean = collectBeanList.get(i);
                    if(collectBean.isSelect()){
                        deleteList.add(collectBean);
                    }
                }
                // When nothing is selected the tap does nothing.
                if(deleteList.size()>0){
                    collectBeanList.removeAll(deleteList);
                    // Returns to normal mode before the redraw, so rows come back without
                    // checkboxes.
                    hideCheckBox=true;
                    mAdapter.notifyDataSetChanged();

                    //删除全部旧数据，并插入一份新数据
                    collectionDaoinstance = CollectionDao.getInstance(mActivity);
                    collectionDaoinstance.delete();
                    collectionDaoinstance.insertValue(collectBeanList);

                    mBtnDelete.setText(getString(R.string.delete));
                    mBtnDelete.setVisibility(View.GONE);
                    mBtnSelect.setVisibility(View.GONE);
                    mBtnEdit.setText(getString(R.string.edit));
                    mBtnDelete.setTextColor(Color.parseColor("#d9d9d9"));
                    // Nothing is left selected, so the next select-all tap selects again.
                    allCheckBoxChecked=false;
                    mBtnSelect.setText(getString(R.string.select_all));
                    //是否已经登陆
                    if( PrefUtils.getBoolean("isLogin",false,mActivity)){
                        upLoadCollection();
                    }
                }
                break;
        }
    }

    //上传收藏夹数据到服务器
    private void upLoadCollection() {
        // Account and VPN credentials are read from preferences, each defaulting to an empty
        // string.
        String userId = PrefUtils.getString("id", "", mActivity);
        String token = PrefUtils.getString("token", "", mActivity);
        ArrayList<CollectBean> emptyList = new ArrayList<>();
        // When every bookmark has been deleted, this one-element list with a placeholder bean is
        // serialised instead of the empty list, so the request still carries one entry.
        emptyList.add(new CollectBean("","","","","","nil","","",""));
        HttpUtil.sendOkHttpRequestUpLoadCollectionList(userId, token, collectBeanList.size()==0?
                        JSONUtil.buildNonNullBinder().toJson(emptyList):
                        JSONUtil.buildNonNullBinder().toJson(collectBeanList),
                PrefUtils.getString("vpnUserName", "", mActivity),
                PrefUtils.getString("vpnUserPassword", "", mActivity),
                new Callback() {
                    // The upload's outcome never changes local state; the response is only closed.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
    }

    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // One row per bookmark.
            return collectBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            final CollectBean collectBean = collectBeanList.get(position);
            // A row is inflated only when none is recycled; recycled rows reuse the cached views
            // in their tag.
            if(convertView==null){
                convertView = View.inflate(mActivity, R.layout.item_collection, null);
                holder = new ViewHolder();
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_select_item_collection);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_item_collection);
                holder.tvUrl = (TextView) convertView.findViewById(R.id.tv_url_item_collection);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The checked state is set before the new listener is attached, so on a recycled row
            // the previous listener may fire; it only recounts from the beans, so the label is the
            // same either way.
            holder.cb.setChecked(collectBean.isSelect());
            if(hideCheckBox){//hide
                 holder.cb.setVisibility(View.GONE);
            }else {//show

                holder.cb.setVisibility(View.VISIBLE);

            }

            holder.tvTitle.setText(collectBean.getTitle());
            holder.tvUrl.setText(collectBean.getViewUrl());
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The count comes from the beans' select flags, not from isChecked, so it
                    // matches what delete will remove.
                    int deleteNum = 0;
                    for(CollectBean bean:collectBeanList){
                        //计算全部选中的元素的个数
                        if(bean.isSelect()){
                            System.out.println(bean.toString());
                            deleteNum++;
                        }
                    }
                    if(deleteNum>0){
                        mBtnDelete.setText(getString(R.string.delete)+deleteNum);
                    }else{
                        mBtnDelete.setText(getString(R.string.delete));
                    }
                }
            });

            return convertView;
        }

        /**
         * Stores the row's checkbox, title and URL views in the row's tag so that rebinding a
         * recycled row skips findViewById.
         */
        class ViewHolder{
            CheckBox cb;
            TextView tvTitle;
            TextView tvUrl;

        }
    }
}
