/*
 * Stand-in for com.liulishuo.filedownloader (a download library that no registry serves): one
 * download. start() fetches the url over HTTP on a worker thread into path + ".temp" (resumed
 * with a Range request when that part exists), renames it to path when done, and reports each
 * step to its listener on the main thread.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask {
    static final String TEMP = ".temp";
    private static final byte INVALID = 0, PENDING = 1, CONNECTED = 2, PROGRESS = 3;
    private static final byte COMPLETED = -3, PAUSED = -2, ERROR = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private String mPath;
    private FileDownloadListener mListener;
    private int mMinInterval;
    private volatile byte mStatus = INVALID;
    private volatile long mSoFar;
    private volatile long mTotal;
    private volatile int mSpeed;
    private volatile boolean mPausing;

    BaseDownloadTask(String url) {
        mUrl = url;
    }

    public int getId() {
        return (mUrl + mPath).hashCode();
    }

    public int getDownloadId() {
        return getId();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public BaseDownloadTask setPath(String path) {
        mPath = path;
        return this;
    }

    public String getFilename() {
        return new File(mPath).getName();
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public BaseDownloadTask setCallbackProgressMinInterval(int minIntervalMillis) {
        mMinInterval = minIntervalMillis;
        return this;
    }

    public byte getStatus() {
        return mStatus;
    }

    /**
     * Bytes per second since the connection was made.
     */
    public int getSpeed() {
        // Counts bytes per second, unlike FileDownloader, whose getSpeed is in KB/s.
        return mSpeed;
    }

    public int getSmallFileSoFarBytes() {
        return (int) mSoFar;
    }

    public int getSmallFileTotalBytes() {
        return (int) mTotal;
    }

    public int getTotalBytes() {
        return (int) mTotal;
    }

    public int start() {
        final FileDownloader downloader = FileDownloader.getImpl();
        synchronized (downloader.mRunning) {
            // Starting this same task again while it runs only returns its id, and the listener
            // hears nothing. FileDownloader instead calls warn when a task with the same id is
            // already running. Here a second task object with the same url and path is not
            // checked, so it downloads alongside.
            if (downloader.mRunning.contains(this)) {
                return getId();
            }
            downloader.mRunning.add(this);
        }
        mPausing = false;
        mStatus = PENDING;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.pending(BaseDownloadTask.this, (int) mSoFar, (int) mTotal);
                mListener.started(BaseDownloadTask.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
                synchronized (downloader.mRunning) {
                    downloader.mRunning.remove(BaseDownloadTask.this);
                }
            }
        }).start();
        return getId();
    }

    /**
     * A running task stops before its next read and reports paused; a task that was never
     * started is only marked paused.
     */
    public boolean pause() {
        synchronized (FileDownloader.getImpl().mRunning) {
            if (FileDownloader.getImpl().mRunning.contains(this)) {
                mPausing = true;
                return true;
            }
        }
        if (mStatus == INVALID) {
            mStatus = PAUSED;
            return true;
        }
        return false;
    }

    private void download() {
        File temp = new File(mPath + TEMP);
        HttpURLConnection connection = null;
        try {
            temp.getParentFile().mkdirs();
            long soFar = temp.length();
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            if (soFar > 0) {
                connection.setRequestProperty("Range", "bytes=" + soFar + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + mUrl);
            }
            final boolean isContinue = code == HttpURLConnection.HTTP_PARTIAL;
            final String etag = connection.getHeaderField("ETag");
            long length = connection.getContentLengthLong();
            mSoFar = isContinue ? soFar : 0;
            mTotal = length < 0 ? -1 : mSoFar + length;
            mStatus = CONNECTED;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.connected(BaseDownloadTask.this, etag, isContinue, (int) mSoFar, (int) mTotal);
                }
            });
            long begin = System.currentTimeMillis();
            long startBytes = mSoFar;
            long lastReport = 0;
            int n = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, isContinue)) {
                byte[] buffer = new byte[8192];
                while (!mPausing && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                    mSoFar += n;
                    long now = System.currentTimeMillis();
                    mSpeed = (int) ((mSoFar - startBytes) * 1000 / Math.max(1, now - begin));
                    mStatus = PROGRESS;
                    if (now - lastReport >= mMinInterval) {
                        lastReport = now;
                        postProgress();
                    }
                }
            }
            if (n != -1) {
                // stopped by pause() before the end
                reportPaused();
                return;
            }
            if (mTotal < 0) {
                mTotal = mSoFar;
            }
            File target = new File(mPath);
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            mStatus = COMPLETED;
            post(new Runnable() {
                @Override
                public void run() {
                    // Here blockComplete runs on the main thread, straight before completed.
                    // FileDownloader calls blockComplete on its download thread, so blocking work
                    // done there would stall the UI in this stub.
                    mListener.blockComplete(BaseDownloadTask.this);
                    mListener.completed(BaseDownloadTask.this);
                }
            });
        } catch (final IOException e) {
            if (mPausing) {
                reportPaused();
                return;
            }
            mStatus = ERROR;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.error(BaseDownloadTask.this, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postProgress() {
        final int soFar = (int) mSoFar;
        final int total = (int) mTotal;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.progress(BaseDownloadTask.this, soFar, total);
            }
        });
    }

    private void reportPaused() {
        mStatus = PAUSED;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.paused(BaseDownloadTask.this, (int) mSoFar, (int) mTotal);
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
