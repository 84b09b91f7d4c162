/*
 * Keeps one shared list of FileDownloader tasks, restores unfinished downloads from a database
 * table, and writes the list back to that table whenever a task starts or completes. A caller
 * first prepares a task with DownLoadFileSingle, which stores it in the baseDownloadTask field. It
 * then calls startDownLoadFile, which adds or replaces the task in the list, picks a file path not
 * yet taken and starts it. Every task shares one FileDownloadListener that saves state, records
 * finished files in a second table and passes each event to the registered callback, if any. The
 * context and both DAOs are static and are set once, by the first getInstance call.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.nathan.android_browser.db.dao.FileDownLoadedDao;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadingDao;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadingBean;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FiledownloadManager {
    /**
     * Live list of tasks; addTaskToDb copies it into the downloading table, and getTaskFromDb
     * appends restored tasks to it.
     */
    private List<BaseDownloadTask> tasks=new ArrayList<>();
    private static FiledownloadManager mInstance;
    private static Context mContext;
    /**
     * Set by DownLoadFileSingle and read without a null check by startDownLoadFile, so
     * DownLoadFileSingle must be called first.
     */
    private BaseDownloadTask baseDownloadTask;
    private static FileDownLoadingDao fileDownLoadingDaoInstance;
    private static FileDownLoadedDao fileDownLoadedDaoInstance;
    /**
     * Static flag that stays true until getTaskFromDb has read the stored rows once, so later
     * calls do not append the same restored tasks again.
     */
    private static boolean addFlag=true;

    private FiledownloadManager() {
    }

    /**
     * Double-checked creation; only the context from the first call is kept, and later context
     * arguments are ignored.
     */
    public static FiledownloadManager getInstance(Context context){
        if (mInstance==null){
            synchronized (FiledownloadManager.class){
                if (mInstance==null){
                    mContext=context;
                    mInstance=new FiledownloadManager();
                    fileDownLoadingDaoInstance= FileDownLoadingDao.getInstance(mContext);
                    fileDownLoadedDaoInstance=FileDownLoadedDao.getInstance(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * 返回下载的集合
     * @return
     */
    public List<BaseDownloadTask> getTasks(){
        // Loads the stored tasks first if that has not happened yet, then returns the field itself
        // rather than a copy.
        getTaskFromDb();
        return tasks;
    }

    /**
     * 从数据库读取之前没有完成的下载
     * 这里需要把状态设置为暂停
     */
    public  void getTaskFromDb() {
        if (addFlag) {
            List<FileDownLoadingBean> fileDownLoadingBeans = FileDownLoadingDao.getInstance(mContext).findAll();
            for (FileDownLoadingBean fileDownLoadingBean : fileDownLoadingBeans) {
                // Each stored row becomes a new task with its saved URL and path, the same 100 ms
                // progress interval and the shared listener, so restored tasks report to the same
                // callbacks as new ones.
                BaseDownloadTask restoredTask = FileDownloader.getImpl().create(fileDownLoadingBean.getUrl());
                restoredTask.setCallbackProgressMinInterval(100);
                restoredTask.setPath(fileDownLoadingBean.getPath());
                restoredTask.setListener(fileDownloadListener);
                // No start is issued here; the restored task is put in the paused state and waits
                // for something else to start it.
                restoredTask.pause();
                tasks.add(restoredTask);
            }
            // Cleared even when the table is empty, so an empty table is read only once.
            addFlag = false;
        }
    }

    /**
     * 把当前所有下载Task保存到数据库中，替换旧的记录
     */
    public  void addTaskToDb(){
        // Only the path and URL of each task are saved; restoring depends on the task being
        // recreated with the same path.
        ArrayList<FileDownLoadingBean> fileDownLoadingBeans=new ArrayList<>();
        for (int i = 0; i <tasks.size() ; i++) {
            BaseDownloadTask task=tasks.get(i);
            fileDownLoadingBeans.add(new FileDownLoadingBean(task.getPath(),task.getUrl()));
        }
        // Deleting and then inserting makes the table an exact copy of the list; when the list is
        // empty, for example after the last task completes, the table ends up empty.
        fileDownLoadingDaoInstance.deleteAll();
        fileDownLoadingDaoInstance.insertValue(fileDownLoadingBeans);
    }
    /**
     *开始下载路线：
     * List保存Task任务
     * 将Task任务保存到数据库中
     * 保存下载完成的文件到数据库中
     */
    public void startDownLoadFile(boolean isShowDialog){
    //如果isShowDialog为false，已在List中的任务提示后直接返回
    //如果isShowDialog为true，替换List中相同URL的旧任务
        if (!isShowDialog){
            // Tasks are matched by exact URL string, so two URLs that differ only in their query
            // string count as different downloads.
            for (int i = 0; i <tasks.size() ; i++) {//检查新下载的文件是否存在于List集合中
                if (tasks.get(i).getUrl().equals(baseDownloadTask.getUrl())){
                    ToastUtils.showToast(mContext,"已在下载列表中");
                    //找到该下载文件后提示用户该任务已存在
                    return;}
            }
            tasks.add(baseDownloadTask);
        }else {
            //检查新下载的文件是否存在于List集合中
            for (int i = 0; i <tasks.size() ; i++) {
                //找到该下载文件后用新任务替换
                if (tasks.get(i).getUrl().equals(baseDownloadTask.getUrl())){
                    // The loop does not break, so every entry with a matching URL is replaced by
                    // the new task.
                    tasks.set(i,baseDownloadTask);
                }
            }

        }
        // Finds a free path by inserting a counter before the last dot. For "/sdcard/a.apk" that
        // already exists, the loop tries "/sdcard/a(1).apk", then "/sdcard/a(2).apk". Each try
        // starts again from oldName, so the suffixes do not pile up.
        String oldName=baseDownloadTask.getPath();//存储一下原始下载文件路径
        String newName = oldName; //存储文件不重复的路径从oldName赋值过来
        boolean flag = true;//用于检查名字重复的标签
        int j = 0;//代表重命名文件的int
        while (flag){
            try {
                File file = new File(newName);
                if (file.exists()){
                j++;
                int typeIndex=oldName.lastIndexOf(".");
                // With no dot, the counter goes at the end, so "/sdcard/a" becomes "/sdcard/a(1)".
                if (typeIndex<0){//没有扩展名时把序号加在末尾
                    typeIndex=oldName.length();
                }
                StringBuilder builder=new StringBuilder(oldName);
                builder.insert(typeIndex,"("+j+")");
                newName=builder.toString();
            }else{
                flag=false;
            }
            }catch (Exception e){
            }
        }
        ToastUtils.showToast(mContext,"开始下载文件");
        // The path is set only after a free name has been found, and the list holds this same task
        // object, so the list sees the new path too.
        baseDownloadTask.setPath(newName);
        baseDownloadTask.setListener(fileDownloadListener).start();
    }

    /**
     * Only prepares the task; it is not added to the list or started here. Stored tasks are loaded
     * first, so the URL check in startDownLoadFile also covers them.
     */
    public  void DownLoadFileSingle(String url,String path){
        getTaskFromDb();
        baseDownloadTask = FileDownloader.getImpl().create(url);
        baseDownloadTask.setCallbackProgressMinInterval(100);
        baseDownloadTask.setPath(path);
    }


    /**
     * One interface per listener event; each callback is optional and is skipped when not set.
     */
    public interface OnLoadPendingCallBack {
        void onItemPendingCallBack(BaseDownloadTask task, int soFarBytes, int totalBytes);
    }

    public interface OnLoadStartCallBack{
        void onItemStartCallBack(BaseDownloadTask task);
    }

    public interface OnLoadConnectedCallBack {
        void onItemConnectedCallBack(BaseDownloadTask task,String etag, boolean isContinue, int soFarBytes, int totalBytes);
    }

    public interface OnLoadProgressCallBack {
        void onItemProgressCallBack(BaseDownloadTask task,int soFarBytes, int totalBytes);
    }

    public interface OnLoadBlockCompleteCallBack {
        void onItemBlockCompleteCallBack(BaseDownloadTask task);
    }

    public interface OnLoadCompleteCallBack {
        void onItemCompleteCallBack(BaseDownloadTask task);
    }

    public interface OnLoadPausedCallBack {
        void onItemPausedCallBack(BaseDownloadTask task, int soFarBytes, int totalBytes);
    }

    public interface OnLoadErrorCallBack {
        void onItemErrorCallBack(BaseDownloadTask task, Throwable e);
    }

    public interface OnLoadWarnCallBack {
        void onItemWarnCallBack(BaseDownloadTask task);
    }


    //设置各个Callback
    private OnLoadPendingCallBack mOnPendingCallBackListener = null;
    private OnLoadConnectedCallBack mOnConnectedCallBackListener = null;
    private OnLoadProgressCallBack mOnProgressCallBackListener = null;
    private OnLoadBlockCompleteCallBack mOnBlockCompleteCallBackListener = null;
    private OnLoadCompleteCallBack mOnCompleteCallBackListener = null;
    private OnLoadPausedCallBack mOnPausedCallBackListener = null;
    private OnLoadErrorCallBack mOnErrorCallBackListener = null;
    private OnLoadWarnCallBack mOnWarnCallBackListener = null;
    private OnLoadStartCallBack mOnStartCallBackListener = null;

    /**
     * Each setter replaces the single listener for its event; passing null turns that event off.
     */
    public void setOnPendingCallBackListener(OnLoadPendingCallBack onPendingCallBackListener) {
        this.mOnPendingCallBackListener = onPendingCallBackListener;
    }

    public void setOnStartCallBackListener(OnLoadStartCallBack onStartCallBackListener) {
        this.mOnStartCallBackListener = onStartCallBackListener;
    }

    public void setOnConnectedCallBackListener(OnLoadConnectedCallBack onConnectedCallBackListener) {
        this.mOnConnectedCallBackListener = onConnectedCallBackListener;
    }

    public void setOnProgressCallBackListener(OnLoadProgressCallBack onProgressCallBackListener) {
        this.mOnProgressCallBackListener = onProgressCallBackListener;
    }

    public void setOnBlockCompleteCallBackListener(OnLoadBlockCompleteCallBack onBlockCompleteCallBackListener) {
        this.mOnBlockCompleteCallBackListener = onBlockCompleteCallBackListener;
    }

    public void setOnCompleteCallBackListener(OnLoadCompleteCallBack onCompleteCallBackListener) {
        this.mOnCompleteCallBackListener = onCompleteCallBackListener;
    }

    public void setOnPausedCallBackListener(OnLoadPausedCallBack onPausedCallBackListener) {
        this.mOnPausedCallBackListener = onPausedCallBackListener;
    }

    public void setOnErrorCallBackListener(OnLoadErrorCallBack onErrorCallBackListener) {
        this.mOnErrorCallBackListener = onErrorCallBackListener;
    }

    public void setOnWarnCallBackListener(OnLoadWarnCallBack onWarnCallBackListener) {
        this.mOnWarnCallBackListener = onWarnCallBackListener;
    }

    /**
     * Shared by new and restored tasks alike, so every callback below must use the task argument
     * to tell downloads apart.
     */
    FileDownloadListener fileDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Makes sure the stored tasks are in the list before the first pending event is passed
            // on.
            getTaskFromDb();
            if (mOnPendingCallBackListener != null)
                mOnPendingCallBackListener.onItemPendingCallBack(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            // Saves the whole list on start, so a task added by startDownLoadFile is in the table
            // from the moment it starts.
            addTaskToDb();
            if (mOnStartCallBackListener != null)
                mOnStartCallBackListener.onItemStartCallBack(task);
        }

        @Override
        protected void connected(final BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (mOnConnectedCallBackListener != null)
                mOnConnectedCallBackListener.onItemConnectedCallBack(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (mOnProgressCallBackListener != null)
                mOnProgressCallBackListener.onItemProgressCallBack(task, soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            if (mOnBlockCompleteCallBackListener != null)
                mOnBlockCompleteCallBackListener.onItemBlockCompleteCallBack(task);
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            // Retries are only printed; no callback is fired for them.
            System.out.println("retry----------->");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The task is removed before the table is rewritten, so its downloading row
            // disappears; it is then recorded in the downloaded table before the callback runs.
            tasks.remove(task);
            addTaskToDb();
            insertFileDownLoaded2Db(task);
            if (mOnCompleteCallBackListener != null)
                mOnCompleteCallBackListener.onItemCompleteCallBack(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (mOnPausedCallBackListener != null)
                mOnPausedCallBackListener.onItemPausedCallBack(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (mOnErrorCallBackListener != null)
                mOnErrorCallBackListener.onItemErrorCallBack(task, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            if (mOnWarnCallBackListener != null)
                mOnWarnCallBackListener.onItemWarnCallBack(task);
        }
    };

    private void insertFileDownLoaded2Db(BaseDownloadTask task) {
        long presentTime= System.currentTimeMillis();
        // Minute precision, formatted in the device's default time zone and locale.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date=sdf.format(new Date(presentTime));
        String url=task.getUrl();
        String path=task.getPath();
        String fileName=task.getFilename();
        // The total size as an int, as the task reports it.
        int size=task.getTotalBytes();
        // Whatever type string NomalUtils.isDownUrl returns; a null or empty result is replaced
        // with "unknown".
        String type= NomalUtils.isDownUrl(url);
        if (TextUtils.isEmpty(type)){
            type="unknown";
        }
        // Maps the type to a category: txt or doc gives "file", rar or zip gives "zip", jpg or png
        // gives "photo", and apk or unknown gives "unknown". The checks are case-sensitive, so
        // "PNG" or "mp3" leave the category as an empty string.
        String fileType="";
        if (type.equals("txt")||type.equals("doc")){
            fileType="file";
        }
        if (type.equals("rar")||type.equals("zip")){
            fileType="zip";
        }
        if(type.equals("jpg")||type.equals("png")){
            fileType="photo";
        }
        if (type.equals("apk")||type.equals("unknown")){
            fileType="unknown";
        }
        FileDownLoadedBean fileDownLoadedBean=new FileDownLoadedBean(fileType,path,url,type,size,fileName,date);
        fileDownLoadedDaoInstance.insertValue(fileDownLoadedBean);
    }
}
