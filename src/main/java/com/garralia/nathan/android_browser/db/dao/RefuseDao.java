/*
 * Stores the refuse records in the refuse table, whose eleven columns match the values a
 * RefuseBean carries. getInstance makes one shared instance with a helper at Constant.dbVersion.
 * insertValue and findAll map the bean's fields to columns and back. The ga_code and rrt columns
 * exist only after onCreate or the matching onUpgrade steps in DbOpenHelper.
 */
package com.garralia.nathan.android_browser.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.db.DbOpenHelper;
import com.garralia.nathan.android_browser.javaBean.RefuseBean;
import com.garralia.nathan.android_browser.utils.Constant;

import java.util.ArrayList;

public class RefuseDao {

    private static RefuseDao mInstance;
    private final DbOpenHelper mHelper;

    private RefuseDao(Context context) {
        mHelper = new DbOpenHelper(context, Constant.dbVersion);
    }

    /**
     * Double-checked locking builds the instance on first use; the first caller's context is the
     * one kept.
     */
    public static RefuseDao getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RefuseDao.class) {
                if (mInstance == null) {
                    mInstance = new RefuseDao(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 插入数据
     *
     * @param list
     */
    public void insertValue(ArrayList<RefuseBean> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // One ContentValues is reused for all rows. Each pass puts every key again, so no value
        // from the bean before is left behind.
        ContentValues content = new ContentValues();
        for (int i = 0; i < list.size(); i++) {
            RefuseBean bean = list.get(i);
            content.put("id", bean.getId());
            content.put("source_id", bean.getSource_id());
            content.put("target_id", bean.getTarget_id());
            // The bean's domain values are stored in the source_url and target_url columns.
            content.put("source_url", bean.getSourcedomain());
            content.put("target_url", bean.getTargetdomain());
            content.put("action", bean.getAction());
            content.put("source_status", bean.getSource_status());
            content.put("target_status", bean.getTarget_status());
            content.put("source_ga_code", bean.getSource_ga_code());
            content.put("target_ga_code", bean.getTarget_ga_code());
            content.put("rrt", bean.getRrt());
            db.insert("refuse", null, content);
        }
        db.close();
    }

    /**
     * 查询数据
     *
     * @return
     */
    public ArrayList<RefuseBean> findAll() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The cursor indexes read below follow this order, from 0 for id to 10 for rrt.
        Cursor cursor = db.query("refuse", new String[]{"id", "source_id", "target_id", "source_url"
                , "target_url", "action", "source_status", "target_status", "source_ga_code"
                , "target_ga_code", "rrt"}, null, null, null, null, null);
        ArrayList<RefuseBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String source_id = cursor.getString(1);
            String target_id = cursor.getString(2);
            String source_url = cursor.getString(3);
            String target_url = cursor.getString(4);
            String action = cursor.getString(5);
            String source_status = cursor.getString(6);
            String target_status = cursor.getString(7);
            String source_ga_code = cursor.getString(8);
            String target_ga_code = cursor.getString(9);
            String rrt = cursor.getString(10);
            // The constructor gets the values in the same order as the projection.
            list.add(new RefuseBean(id, source_id, target_id, source_url, target_url, action
                    , source_status, target_status, source_ga_code, target_ga_code, rrt));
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
        // DbOpenHelper's upgrade from version 1 or 2 also empties this table.
        db.execSQL("delete from refuse");
        db.close();
    }
}
