/*
 * Lists the download tasks held by FiledownloadManager, each row showing status, speed, bytes so
 * far over total and a progress bar, and lets the user pause, resume or delete them. Most manager
 * callbacks re-fetch tasks and redraw, so the list follows the download engine. The hideCheckBox
 * flag switches between normal mode, where a row tap pauses a running task or restarts a paused
 * one, and edit mode, where row taps, select-all and delete act on the checktasks selection.
 * Deleting clears each chosen task through FileDownloader, removes it from tasks and rewrites the
 * downloading table from what remains.
 */
package com.garralia.nathan.android_browser.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseFragment;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadingDao;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadingBean;
import com.garralia.nathan.android_browser.utils.FiledownloadManager;
import com.garralia.nathan.android_browser.utils.NomalUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装下载中的view
 */
public class FragmentDownLoading extends BaseFragment implements View.OnClickListener {

    private Activity mActivity;

    private ListView lvLoading;
    private TextView tvSelect;
    private TextView tvDelete;
    private TextView tvEdit;

    private MyAdapter mAdapter;
    private FiledownloadManager filedownloadManagerInstance;
    /**
     * Rows of the list; replaced by getTasks in initData and in each state callback, and trimmed
     * in place by delete.
     */
    private List<BaseDownloadTask> tasks=new ArrayList<>();
    /**
     * Tasks selected in edit mode; getView draws each box from membership here, and delete acts on
     * exactly this list.
     */
    private List<BaseDownloadTask> checktasks=new ArrayList<>();

    /**
     * True means normal mode with boxes hidden; false means edit mode.
     */
    private boolean hideCheckBox=true;
    /**
     * State of the select-all toggle; reset to false whenever edit mode is toggled or a delete
     * finishes.
     */
    private boolean allCheckBoxChecked=false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivity = getActivity();
        View view = initView();
        // Must run before initListener, which registers callbacks on filedownloadManagerInstance
        // set here.
        initData();
        initListener();

        return view;
    }

    private View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_downloading, null);

        lvLoading= (ListView) view.findViewById(R.id.lv_filedownloading_fragment);
        tvSelect= (TextView) view.findViewById(R.id.tv_select_filedownloading_fragment);
        tvDelete= (TextView) view.findViewById(R.id.tv_delete_filedownloading_fragment);
        tvEdit= (TextView) view.findViewById(R.id.tv_edit_filedownloading_fragment);

        return view;
    }



    private void initData() {
        mAdapter = new MyAdapter();
        lvLoading.setAdapter(mAdapter);

        filedownloadManagerInstance = FiledownloadManager.getInstance(mActivity);

        tasks = filedownloadManagerInstance.getTasks();
        mAdapter.notifyDataSetChanged();
    }

    private void initListener() {

        lvLoading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same tap changes a download in normal mode and toggles the selection in edit
                // mode.
                if (hideCheckBox) {
                    changeDownLoadStatus(position);
                } else {
                    singleChoose(view, position);
                }
            }
        });

        // Each state callback re-fetches the whole task list rather than patching one row, since
        // getView reads everything from tasks; the block-complete, warn and error callbacks leave
        // the list and the view as they are.
        filedownloadManagerInstance.setOnPendingCallBackListener(new FiledownloadManager.OnLoadPendingCallBack() {
            @Override
            public void onItemPendingCallBack(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                System.out.println("队列-->" + soFarBytes);
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
            }
        });
        filedownloadManagerInstance.setOnStartCallBackListener(new FiledownloadManager.OnLoadStartCallBack() {
            @Override
            public void onItemStartCallBack(BaseDownloadTask task) {
                System.out.println("开始-->");
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
            }
        });
        filedownloadManagerInstance.setOnConnectedCallBackListener(new FiledownloadManager.OnLoadConnectedCallBack() {
            @Override
            public void onItemConnectedCallBack(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
                System.out.println("已连接上-->" + isContinue);
            }
        });
        filedownloadManagerInstance.setOnProgressCallBackListener(new FiledownloadManager.OnLoadProgressCallBack() {
            @Override
            public void onItemProgressCallBack(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                System.out.println("下载中-->" + task.getFilename() + soFarBytes);
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
            }
        });
        filedownloadManagerInstance.setOnBlockCompleteCallBackListener(new FiledownloadManager.OnLoadBlockCompleteCallBack() {
            @Override
            public void onItemBlockCompleteCallBack(BaseDownloadTask task) {
            }
        });
        filedownloadManagerInstance.setOnCompleteCallBackListener(new FiledownloadManager.OnLoadCompleteCallBack() {
            @Override
            public void onItemCompleteCallBack(BaseDownloadTask task) {
                System.out.println("完成-->");
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
            }
        });
        filedownloadManagerInstance.setOnPausedCallBackListener(new FiledownloadManager.OnLoadPausedCallBack() {
            @Override
            public void onItemPausedCallBack(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                System.out.println("暂停-->");
                tasks = filedownloadManagerInstance.getTasks();
                mAdapter.notifyDataSetChanged();
            }
        });
        filedownloadManagerInstance.setOnWarnCallBackListener(new FiledownloadManager.OnLoadWarnCallBack() {
            @Override
            public void onItemWarnCallBack(BaseDownloadTask task) {
            }
        });
        filedownloadManagerInstance.setOnErrorCallBackListener(new FiledownloadManager.OnLoadErrorCallBack() {
            @Override
            public void onItemErrorCallBack(BaseDownloadTask task, Throwable e) {
                System.out.println("错误");
            }
        });

        tvSelect.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_select_filedownloading_fragment:
                selectAll();
                break;
            case R.id.tv_edit_filedownloading_fragment:
                edit();
                break;
            case R.id.tv_delete_filedownloading_fragment:
                delete();
                break;

        }

    }

    //删除当前选中的任务
    private void delete() {
        //移除选中的任务
        if (checktasks.size()>0){
            FileDownloader fileDownloader = FileDownloader.getImpl();

            for (BaseDownloadTask task : checktasks) {
                int downloadId = task.getId();
                String path = task.getPath();
                // Each selected task is cleared in the download engine by its id and target path
                // before it leaves the list.
                fileDownloader.clear(downloadId,path);
            }

            // Drops the same task objects from the rows, so the next redraw no longer shows them.
            tasks.removeAll(checktasks);

            //重建数据库
            ArrayList<FileDownLoadingBean> listinDb= new ArrayList<>();
            // The table is replaced wholesale: deleteAll, then insertValue with one path-and-url
            // row per surviving task; for example 5 tasks with 2 deleted leave 3 rows.
            for (int i = 0; i <tasks.size() ; i++) {
                BaseDownloadTask task = tasks.get(i);
                FileDownLoadingBean fileDownLoadingBean = new FileDownLoadingBean(task.getPath(), task.getUrl());
                listinDb.add(fileDownLoadingBean);
            }

            FileDownLoadingDao fileDownLoadingDaoInstance = FileDownLoadingDao.getInstance(mActivity);
            fileDownLoadingDaoInstance.deleteAll();
            fileDownLoadingDaoInstance.insertValue(listinDb);

            // Returns to normal mode with the toggle, labels and bar reset, the same state that
            // leaving edit mode produces.
            allCheckBoxChecked=false;
            hideCheckBox=true;
            tvDelete.setText(getString(R.string.delete));
            tvSelect.setText(getString(R.string.select_all));
            tvDelete.setVisibility(View.GONE);
            tvSelect.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void selectAll() {
        // Alternates between selecting every task and none; checktasks becomes a full copy of
        // tasks or is emptied.
        allCheckBoxChecked=!allCheckBoxChecked;
        mAdapter.checkAll(allCheckBoxChecked);
        tvSelect.setText(getString(allCheckBoxChecked?R.string.unselect_all:R.string.select_all));
        if (allCheckBoxChecked){
            checktasks.clear();
            checktasks.addAll(tasks);
            // With 4 tasks the label reads the delete string followed by 4 in dark text;
            // deselecting restores the bare label in grey.
            tvDelete.setText(getString(R.string.delete)+tasks.size());
            tvDelete.setTextColor(Color.parseColor("#303030"));
        }else {
            checktasks.clear();
            tvDelete.setText(getString(R.string.delete));
            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
        }

        mAdapter.notifyDataSetChanged();
    }

    public void edit() {

        // The selection is dropped on every toggle, so entering or leaving edit mode always starts
        // with nothing selected, and the next select-all tap selects.
        checktasks.clear();
        allCheckBoxChecked=false;
        hideCheckBox=!hideCheckBox;
        // Leaving edit mode unchecks every tracked box and hides the bar controls; entering shows
        // them with a grey delete label that carries no count.
        if (hideCheckBox){
            mAdapter.checkAll(false);
            tvSelect.setText(getString(R.string.select_all));
            tvEdit.setVisibility(View.GONE);
            tvSelect.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        }else {
            tvDelete.setText(getString(R.string.delete));
            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
            tvEdit.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }


    class MyAdapter extends BaseAdapter {

        /**
         * Holds the checkbox of every row view bound so far, each once; checkAll reaches these.
         */
        ArrayList<CheckBox> checkBoxes=new ArrayList<>();

        /**
         * Sets every tracked box, including ones on rows now off screen; on the redraw getView
         * sets each visible box from checktasks, so in edit mode the final state follows
         * checktasks, which selectAll fills right after this call.
         */
        public void checkAll(boolean allCheckBoxChecked) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setChecked(allCheckBoxChecked);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, with a ViewHolder in the view's tag so the
            // child lookups run only when a row is first inflated.
            BaseDownloadTask task=tasks.get(position);

            ViewHolder viewHolder;
            View view;
            if (null==convertView){
                view = View.inflate(mActivity, R.layout.item_filedownloading, null);
                viewHolder=new ViewHolder();
                viewHolder.checkBox= (CheckBox) view.findViewById(R.id.cb_select_filedownloading_item);
                viewHolder.ivType= (ImageView) view.findViewById(R.id.iv_type_filedownloading_item);
                viewHolder.tvName= (TextView) view.findViewById(R.id.tv_name_filedownloading_item);
                viewHolder.ivStatus= (ImageView) view.findViewById(R.id.iv_status_filedownloading_item);
                viewHolder.tvSize= (TextView) view.findViewById(R.id.tv_size_filedownloading_item);
                viewHolder.tvSpeed= (TextView) view.findViewById(R.id.tv_speed_filedowning_item);
                viewHolder.progressBar= (ProgressBar) view.findViewById(R.id.progressBar_filedownloading_item);

                view.setTag(viewHolder);
            }else {
                view=convertView;
                viewHolder= (ViewHolder) view.getTag();
            }

            // Recycled rows bring back the same CheckBox, so the list grows only with newly
            // inflated rows.
            if (!checkBoxes.contains(viewHolder.checkBox)) {
                checkBoxes.add(viewHolder.checkBox);
            }

            // In normal mode the box is also unchecked, so a recycled row carries no old check
            // into the next edit session; in edit mode it shows whether this task is selected.
            if (hideCheckBox){
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.checkBox.setChecked(false);
            }else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(checktasks.contains(task));
            }

            // Status is read fresh on every draw, so a redraw after any callback shows the task's
            // current state.
            byte lastStatus = task.getStatus();
            String printSpeed = NomalUtils.getPrintSize(task.getSpeed());
            System.out.println(task.getFilename()+"---status--->"+lastStatus);
            // Paused and failed have their own icon and text; every other status shows as
            // downloading with its speed, so a recycled row keeps nothing of an earlier task.
            switch (lastStatus){
                case -2:
                    //暂停
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.pause);
                    viewHolder.tvSpeed.setText(R.string.work_paused);
                    break;
                case -1:
                    //失败
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.pause);
                    viewHolder.tvSpeed.setText(R.string.work_failed);
                    break;
                case 3:
                default:
                    //下载中
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.download);
                    viewHolder.tvSpeed.setText(printSpeed+"/s");
                    break;
            }

            viewHolder.tvName.setText(task.getFilename());

            // Bytes so far and the total feed both the size text and the bar; for example 512000
            // of 1024000 shows the two formatted sizes, and with the max set to the total the bar
            // stands half full.
            int smallFileSoFarBytes = task.getSmallFileSoFarBytes();
            int smallFileTotalBytes = task.getSmallFileTotalBytes();
            String printSmallSize = NomalUtils.getPrintSize(smallFileSoFarBytes);
            String printSmallTotal = NomalUtils.getPrintSize(smallFileTotalBytes);

            viewHolder.tvSize.setText(printSmallSize+"/"+printSmallTotal);

            viewHolder.progressBar.setMax(smallFileTotalBytes);
            viewHolder.progressBar.setProgress(smallFileSoFarBytes);

            return view;
        }

        class ViewHolder{
            public CheckBox checkBox;
            public ImageView ivType;
            public TextView tvName;
            public ImageView ivStatus;
            public TextView tvSpeed;
            public ProgressBar progressBar;
            public TextView tvSize;
        }
    }

    /**
     * Toggles the tapped row's box directly and mirrors the result into checktasks, then updates
     * the delete label: with 3 selected it reads the delete string plus 3 in dark text, and with
     * none the bare string in grey.
     */
    private void singleChoose(View view,int position) {
        CheckBox checkBox= (CheckBox) view.findViewById(R.id.cb_select_filedownloading_item);
        checkBox.toggle();

        boolean checked = checkBox.isChecked();

        BaseDownloadTask baseDownloadTask = tasks.get(position);
        if (checked){
            checktasks.add(baseDownloadTask);
        }else {
            // Removal is guarded so unchecking a task that is not in the selection changes
            // nothing.
            if (checktasks.contains(baseDownloadTask)){
                checktasks.remove(baseDownloadTask);
            }
        }

        if (checktasks.size() > 0) {
            tvDelete.setText(getString(R.string.delete) + checktasks.size());
            tvDelete.setTextColor(Color.parseColor("#303030"));
        } else {
            tvDelete.setText(getString(R.string.delete));
            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
        }

        System.out.println("fuck-->");
        for (BaseDownloadTask task : checktasks) {
            System.out.println(task.getFilename());
        }
    }


    private void changeDownLoadStatus(int position) {
        // NomalUtils.isNotFastClick decides by position whether this tap is too soon after an
        // earlier one; a rejected tap changes nothing and is only logged.
        if (NomalUtils.isNotFastClick(position)) {
            //防止快速点击
            BaseDownloadTask baseDownloadTask = tasks.get(position);
            byte status = baseDownloadTask.getStatus();

            //下载中
            if (status==3){
                //实现下载操作切换
                int downloadId = baseDownloadTask.getDownloadId();
                FileDownloader fileDownloader = FileDownloader.getImpl();
                // Pauses by download id; the row changes when the manager's paused callback
                // re-fetches tasks.
                fileDownloader.pause(downloadId);
            }

            //暂停
            if (status==-2){
                String url = baseDownloadTask.getUrl();
                String path = baseDownloadTask.getPath();
                // Queues the task again from its url and path, then starts the queue, so the
                // download picks up again.
                filedownloadManagerInstance.DownLoadFileSingle(url,path);//将之前的任务重启
                filedownloadManagerInstance.startDownLoadFile(true);
            }

            // Redraws at once; the new status shows when the manager callbacks report it, and a
            // task in any other status, failed included, is left as it is.
            mAdapter.notifyDataSetChanged();
        } else {
            System.out.println("点击频繁");
        }
    }

}
