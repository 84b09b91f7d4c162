/*
 * Tracks downloads in progress as url and path pairs in filedownloadingTable. One shared instance
 * from getInstance opens the database for each call and closes it afterwards. insertValue adds a
 * row per bean, findAll rebuilds beans from every row, and delete(url) or deleteAll remove them.
 */
package com.garralia.nathan.android_browser.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.db.DbOpenHelper;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadingBean;
import com.garralia.nathan.android_browser.utils.Constant;

import java.util.ArrayList;

public class FileDownLoadingDao {
    private static FileDownLoadingDao mInstance;
    private final DbOpenHelper mHelper;
    private FileDownLoadingDao(Context context) {

        mHelper = new DbOpenHelper(context, Constant.dbVersion);
    }
    public static FileDownLoadingDao getInstance(Context context){

        if (mInstance == null) {
            synchronized (FileDownLoadingDao.class) {
                if (mInstance == null) {
                    mInstance = new FileDownLoadingDao(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * 插入数据
     * @param list
     */
    public void insertValue(ArrayList<FileDownLoadingBean> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            FileDownLoadingBean bean = list.get(i);
            ContentValues content = new ContentValues();
            String url = bean.getUrl();
            String path = bean.getPath();
            content.put("url", url);
            content.put("path", path);
            // The returned row id is printed, and -1 marks a failed insert.
            long rowId = db.insert("filedownloadingTable", null, content);
            System.out.println("ing insert--->"+rowId);
        }
        db.close();
    }

    /**
     * 查询数据
     * @return
     */
    public ArrayList<FileDownLoadingBean> findAll() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("filedownloadingTable", new String[]{"url", "path"}, null, null, null, null, null);
        ArrayList<FileDownLoadingBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String url = cursor.getString(0);
            String path = cursor.getString(1);
            // The cursor holds url at 0 and path at 1, but the constructor is given path first,
            // then url.
            list.add(new FileDownLoadingBean( path,url));
        }
        db.close();
        cursor.close();
        return list;
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {

        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Every in-progress row is removed, whatever its url.
        db.execSQL("delete from filedownloadingTable");

        db.close();
    }

    /**
     * 指定删除数据
     */
    public void delete(String url) {

        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Every row whose url matches exactly is removed, and the count is printed; 0 means the
        // url was not stored.
        int deletedRows = db.delete("filedownloadingTable", "url = ?", new String[]{url});
        System.out.println("删除" +deletedRows);
        db.close();
    }

}
