/*
 * Records finished downloads in filedownloadedTable, through one shared helper made lazily by
 * getInstance. Two insertValue overloads write either a single bean or a list, each opening and
 * closing the database around the work. findAll returns every row. delete() empties the table, and
 * delete(path) removes only the rows with that path.
 */
package com.garralia.nathan.android_browser.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.db.DbOpenHelper;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.utils.Constant;

import java.util.ArrayList;

public class FileDownLoadedDao {
    private static FileDownLoadedDao mInstance;
    private final DbOpenHelper mHelper;
    private FileDownLoadedDao(Context context) {

        mHelper = new DbOpenHelper(context, Constant.dbVersion);
    }

    /**
     * Double-checked locking creates the instance on first use; the first caller's context is
     * kept.
     */
    public static FileDownLoadedDao getInstance(Context context){

        if (mInstance == null) {
            synchronized (FileDownLoadedDao.class) {
                if (mInstance == null) {
                    mInstance = new FileDownLoadedDao(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 插入数据
     * @param bean
     */
    public void insertValue(FileDownLoadedBean bean) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues content = new ContentValues();
        String url = bean.getUrl();
        String image = bean.getImage();
        String name = bean.getName();
        String path = bean.getPath();
        // size is an int, but the column is declared varchar, so SQLite's text affinity stores it
        // as text; findAll reads it back with getInt.
        int size = bean.getSize();
        String type = bean.getType();
        String time = bean.getTime();
        content.put("time", time);
        content.put("type", type);
        content.put("size", size);
        content.put("path", path);
        content.put("name", name);
        content.put("image", image);
        content.put("url", url);
        // The table has no key, so recording the same file twice leaves two rows with equal path.
        db.insert("filedownloadedTable", null, content);
        db.close();
    }
    /**
     * 插入数据
     * @param list
     */
    public void insertValue(ArrayList<FileDownLoadedBean> list) {
        // Same mapping as the single-bean overload, but one database open serves the whole list.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            ContentValues content = new ContentValues();
            FileDownLoadedBean bean = list.get(i);
            String url = bean.getUrl();
            String image = bean.getImage();
            String name = bean.getName();
            String path = bean.getPath();
            int size = bean.getSize();
            String type = bean.getType();
            String time = bean.getTime();
            content.put("time", time);
            content.put("type", type);
            content.put("size", size);
            content.put("path", path);
            content.put("name", name);
            content.put("image", image);
            content.put("url", url);
            db.insert("filedownloadedTable", null, content);
        }
        db.close();
    }

    /**
     * 查询数据
     * @return
     */
    public ArrayList<FileDownLoadedBean> findAll(){
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Projection order sets the indexes below: image 0, path 1, url 2, type 3, time 4, size 5,
        // name 6.
        Cursor cursor = db.query("filedownloadedTable", new String[]{"image", "path", "url"
                , "type", "time", "size", "name"}, null, null, null, null, null);
        ArrayList<FileDownLoadedBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String image = cursor.getString(0);
            String path = cursor.getString(1);
            String url = cursor.getString(2);
            String type = cursor.getString(3);
            String time = cursor.getString(4);
            // getInt turns the stored text back into a number, for example "2048" becomes 2048.
            int size = cursor.getInt(5);
            String name = cursor.getString(6);
            // The constructor order (image, path, url, type, size, name, time) differs from the
            // projection, so values go by the named locals.
            list.add(new FileDownLoadedBean(image, path, url, type, size, name, time));
        }
        db.close();
        cursor.close();
        return list;
    }

    /**
     * 删除全部数据
     */
    public void delete() {

        SQLiteDatabase db = mHelper.getWritableDatabase();

            db.execSQL("delete from filedownloadedTable");

        db.close();
    }

    /**
     * 指定删除数据
     */
    public void delete(String path) {

        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Matching is exact on path through a bound argument. Every row with that path is removed,
        // so two rows saved for one file both go. A null path can't be bound and throws.
        db.delete("filedownloadedTable", "path = ?", new String[]{path});
        db.close();
    }
}
