/*
 * Shows finished downloads as a grid of four category tiles, each labelled with how many files it
 * holds and their combined size. Setup builds the four tile beans with zero totals, puts them in
 * typeList and binds them to the adapter. getFileDownLoadedInfoFromDb reads every record on a
 * worker thread and hands the list to mHandler, which runs setFileList to bucket the records by
 * extension, rewrite each tile's totals and redraw. Tapping a tile opens FileListActivity with
 * that tile's bucket, and a return with result code 0 reloads from the database.
 */
package com.garralia.nathan.android_browser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.activity.FileListActivity;
import com.garralia.nathan.android_browser.base.BaseFragment;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadedDao;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedTypeBean;
import com.garralia.nathan.android_browser.utils.NomalUtils;

import java.util.ArrayList;

/**
 * 封装下载完成的view
 */

public class FragmentDownLoaded extends BaseFragment implements View.OnClickListener {


    private Activity mActivity;

    private GridView lineGridView;

    /**
     * Records per category from the latest setFileList; these are null until it first runs, so a
     * tile tapped before then sends null as its fileList.
     */
    private ArrayList<FileDownLoadedBean> textList;
    private ArrayList<FileDownLoadedBean> photoList;
    private ArrayList<FileDownLoadedBean> zipList;
    private ArrayList<FileDownLoadedBean> otherList;

    /**
     * Tile models shared with the adapter through typeList; setFileList updates these same objects
     * in place, so a notifyDataSetChanged is enough to show new totals.
     */
    private FileDownLoadedTypeBean photoBean;
    private FileDownLoadedTypeBean fileBean;
    private FileDownLoadedTypeBean zipBean;
    private FileDownLoadedTypeBean unknownBean;
    private MyAdapter mAdapter;
    /**
     * Set in initData, so a database load must not start before onCreateView has run.
     */
    private FileDownLoadedDao fileDownLoadedDaoInstance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivity = getActivity();

        // initView must come first because initData sets the adapter on lineGridView and
        // initListener attaches the click handler to it.
        View view = initView();
        initData();
        initListener();
        return view;
    }

    private View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_downloaded, null);
        lineGridView = (GridView) view.findViewById(R.id.gridview_filedownloaded_fragment);
        return view;
    }

    private void initData() {
        photoBean = new FileDownLoadedTypeBean();
        // imageName is a drawable resource name that getView resolves when it draws the tile; the
        // totals stay zero until setFileList runs.
        photoBean.setImageName("photo");
        photoBean.setType(getString(R.string.download_type_image));
        photoBean.setTotalCount(0);
        photoBean.setTotalSize(0);

        fileBean = new FileDownLoadedTypeBean();
        fileBean.setImageName("text");
        fileBean.setType(getString(R.string.download_type_doc));
        fileBean.setTotalCount(0);
        fileBean.setTotalSize(0);

        zipBean = new FileDownLoadedTypeBean();
        zipBean.setImageName("zipfile");
        zipBean.setType(getString(R.string.download_type_zip));
        zipBean.setTotalCount(0);
        zipBean.setTotalSize(0);

        unknownBean = new FileDownLoadedTypeBean();
        unknownBean.setImageName("other");
        unknownBean.setType(getString(R.string.download_type_other));
        unknownBean.setTotalCount(0);
        unknownBean.setTotalSize(0);


        // Insertion order is the grid order. The click handler maps a position back through
        // typeList, so a tile and its type string stay paired. A recreated view runs this again on
        // the same fragment, so the old tiles are dropped first.
        typeList.clear();
        typeList.add(photoBean);
        typeList.add(fileBean);
        typeList.add(zipBean);
        typeList.add(unknownBean);

        mAdapter = new MyAdapter();
        lineGridView.setAdapter(mAdapter);

        // Fetched here for the worker thread in getFileDownLoadedInfoFromDb.
        fileDownLoadedDaoInstance = FileDownLoadedDao.getInstance(mActivity);
    }


    private void initListener() {

        lineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes typeList directly, since the adapter's getItem returns null.
                FileDownLoadedTypeBean fileDownLoadedTypeBean = typeList.get(position);
                String type = fileDownLoadedTypeBean.getType();//图片，文档，压缩包，其它

                if (!TextUtils.isEmpty(type)){
                    Intent intent = new Intent(mActivity, FileListActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    // The tile's type string is matched against the same resource strings set in
                    // initData to pick its bucket; for example a tap on position 2, the archive
                    // tile, sends zipList.
                    if (type.equals(getString(R.string.download_type_image))) {
                        bundle.putSerializable("fileList", photoList);
                    }
                    if (type.equals(getString(R.string.download_type_doc))) {
                        bundle.putSerializable("fileList", textList);
                    }
                    if (type.equals(getString(R.string.download_type_zip))) {
                        bundle.putSerializable("fileList", zipList);
                    }
                    if (type.equals(getString(R.string.download_type_other))) {
                        bundle.putSerializable("fileList", otherList);
                    }

                    intent.putExtras(bundle);
                    // Request code 0 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent, 0);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    private static final int GET_FILE_INFO_FROM_DB = 0x01;

    /**
     * Created with the no-argument constructor during fragment construction, so it posts to that
     * thread's looper and setFileList, which touches the adapter, runs there rather than on the
     * worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_FILE_INFO_FROM_DB:

                    ArrayList<FileDownLoadedBean> fileList = (ArrayList<FileDownLoadedBean>) msg.obj;
                    setFileList(fileList);

                    break;
            }
        }
    };

    /**
     * Keeps the database read off the calling thread; the result comes back through mHandler as a
     * GET_FILE_INFO_FROM_DB message carrying the list.
     */
    public void getFileDownLoadedInfoFromDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileDownLoadedBean> fileList = fileDownLoadedDaoInstance.findAll();
                mHandler.sendMessage(mHandler.obtainMessage(GET_FILE_INFO_FROM_DB, fileList));
            }
        }).start();
    }

    private void setFileList(ArrayList<FileDownLoadedBean> fileList) {

        // Fresh lists on each call, so a reload replaces the buckets instead of adding records
        // twice.
        textList = new ArrayList<>();
        photoList = new ArrayList<>();
        zipList = new ArrayList<>();
        otherList = new ArrayList<>();

        //图片: png, jpg
        //文件: txt, doc
        //压缩包: zip, rar
        //其它: apk, unknown

        for (FileDownLoadedBean bean : fileList) {
            // Matching is exact, so a record whose type is none of the eight listed values, such
            // as "JPG", lands in no bucket and counts toward no tile.
            String type = bean.getType();
            if (type.equals("txt") || type.equals("doc")) {
                textList.add(bean);
            } else if (type.equals("rar") || type.equals("zip")) {
                zipList.add(bean);
            } else if (type.equals("jpg") || type.equals("png")) {
                photoList.add(bean);
            } else if (type.equals("apk") || type.equals("unknown")) {
                otherList.add(bean);
            }
        }

        // Each tile gets its record count and the int sum of getSize; for example docs of 1000 and
        // 2500 give a count of 2 and a size of 3500.
        int totalSizeDoc = 0;
        for (FileDownLoadedBean bean : textList) {
            totalSizeDoc += bean.getSize();
        }
        fileBean.setTotalCount(textList.size());
        fileBean.setTotalSize(totalSizeDoc);

        int totalSizeImage = 0;
        for (FileDownLoadedBean bean : photoList) {
            totalSizeImage += bean.getSize();
        }
        photoBean.setTotalCount(photoList.size());
        photoBean.setTotalSize(totalSizeImage);

        int totalSizeZip = 0;
        for (FileDownLoadedBean bean : zipList) {
            totalSizeZip += bean.getSize();
        }
        zipBean.setTotalCount(zipList.size());
        zipBean.setTotalSize(totalSizeZip);

        int totalSizeUnknown = 0;
        for (FileDownLoadedBean bean : otherList) {
            totalSizeUnknown += bean.getSize();
        }
        unknownBean.setTotalCount(otherList.size());
        unknownBean.setTotalSize(totalSizeUnknown);

        // Redraws all four tiles from the updated beans.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started by a tile click with result code 0 reloads; 0 equals
        // Activity.RESULT_CANCELED, which a back press also returns, so returning by back reloads
        // too.
        if (requestCode == 0) {
            switch (resultCode) {
                case 0:
                    //重新读库并刷新界面
                    getFileDownLoadedInfoFromDb();
                    break;
            }
        }
    }


    /**
     * Initialised at construction even though it is declared here, so initData can clear and fill
     * it.
     */
    private ArrayList<FileDownLoadedTypeBean> typeList = new ArrayList<>();

    /**
     * Draws one tile per typeList entry, in the order initData added them.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Unused by the click handler, which reads typeList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh tile.
            View view = View.inflate(mActivity, R.layout.item_filedownloaded_type, null);

            FileDownLoadedTypeBean itemBean = typeList.get(position);

            RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root_item_filedownloaded_type);
            ImageView ivIamge = (ImageView) view.findViewById(R.id.iv_iamge_item_filedownloaded_type);
            TextView tvType = (TextView) view.findViewById(R.id.tv_type_item_filedownloaded_type);
            TextView tvSize = (TextView) view.findViewById(R.id.tv_size_item_filedownloaded_type);

            // Each tile is a third of the grid's current height; a 900 px grid gives 300 px tiles.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3);
            view.setLayoutParams(param);

            String imageName = itemBean.getImageName();
            if (!TextUtils.isEmpty(imageName)) {
                // getIdentifier maps the name to a drawable id in this package at draw time.
                ivIamge.setBackgroundResource(getContext().getResources().getIdentifier(imageName, "drawable", mActivity.getPackageName()));

                tvType.setText(itemBean.getType());

                int totalCount = itemBean.getTotalCount();
                int totalSize = itemBean.getTotalSize();

                // Count and the size formatted by NomalUtils.getPrintSize are joined into one
                // line.
                tvSize.setText("共" + totalCount + "项," + NomalUtils.getPrintSize(totalSize));
            }

            return view;
        }
    }


}
