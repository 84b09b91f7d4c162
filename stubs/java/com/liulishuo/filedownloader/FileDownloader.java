/*
 * Stand-in for com.liulishuo.filedownloader (a download library that no registry serves): makes
 * tasks and pauses or clears the running task with a given id.
 */
package com.liulishuo.filedownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();
    /**
     * Tasks that were started and have not yet completed, paused or failed.
     */
    final List<BaseDownloadTask> mRunning = new ArrayList<>();

    /**
     * This stub works without FileDownloader.setup(Context), which the library needs before first
     * use.
     */
    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    public void pause(int id) {
        for (BaseDownloadTask task : running()) {
            if (task.getId() == id) {
                task.pause();
            }
        }
    }

    /**
     * Pauses the task with this id and deletes its file and its unfinished part.
     */
    public boolean clear(int id, String targetFilePath) {
        pause(id);
        new File(targetFilePath + BaseDownloadTask.TEMP).delete();
        new File(targetFilePath).delete();
        return true;
    }

    private List<BaseDownloadTask> running() {
        synchronized (mRunning) {
            return new ArrayList<>(mRunning);
        }
    }
}
