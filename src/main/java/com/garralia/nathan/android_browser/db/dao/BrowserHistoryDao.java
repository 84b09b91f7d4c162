/*
 * Stores and reads browsing history rows in browserHistoryTable. getInstance builds one shared
 * instance with double-checked locking, holding a DbOpenHelper at Constant.dbVersion. Each method
 * opens the writable database, does its work and closes it again. Rows have no key, so inserting
 * the same bean twice stores two rows.
 */
package com.garralia.nathan.android_browser.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.db.DbOpenHelper;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.utils.Constant;

import java.util.ArrayList;

public class BrowserHistoryDao {
    private static BrowserHistoryDao mInstance;
    private final DbOpenHelper mHelper;

    private BrowserHistoryDao(Context context) {

        mHelper = new DbOpenHelper(context, Constant.dbVersion);
    }

    public static BrowserHistoryDao getInstance(Context context) {

        // Only the first call builds the instance, so the context given on that call is the one
        // the helper keeps; later contexts are ignored.
        if (mInstance == null) {
            synchronized (BrowserHistoryDao.class) {
                if (mInstance == null) {
                    mInstance = new BrowserHistoryDao(context);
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
    public void insertValue(ArrayList<BrowserHistoryBean> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            // A new ContentValues per bean keeps one row's fields from carrying over into the
            // next.
            ContentValues content = new ContentValues();
            BrowserHistoryBean bean = list.get(i);
            // Only web pages are stored: a viewUrl without "http" (https included) is skipped. A
            // null viewUrl throws.
            if (!bean.getViewUrl().contains("http")&&!bean.getViewUrl().contains("https")){
               continue;
            }
            String source = bean.getSource();
            String target = bean.getTarget();
            String title = bean.getTitle();
            String viewUrl = bean.getViewUrl();
            String hideUrl = bean.getHideUrl();
            String date = bean.getDate();
            String source_id = bean.getSource_id();
            String target_id = bean.getTarget_id();
            content.put("title", title);
            content.put("source", source);
            content.put("target", target);
            content.put("viewUrl", viewUrl);
            content.put("hideUrl", hideUrl);
            content.put("date", date);
            content.put("target_id", target_id);
            content.put("source_id", source_id);
            // A failed insert returns -1, and the loop moves on to the next bean.
            db.insert("browserHistoryTable", null, content);
        }
        db.close();
    }

    /**
     * 查询数据
     *
     * @return
     */
    public ArrayList<BrowserHistoryBean> findAll() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The projection order fixes the cursor indexes read below (0 title through 7 target_id),
        // so both must change together. With no selection or ordering, every row is returned in no
        // guaranteed order.
        Cursor cursor = db.query("browserHistoryTable", new String[]{"title", "hideUrl", "viewUrl",
                "date", "source", "target", "source_id", "target_id"}, null, null, null, null, null);
        ArrayList<BrowserHistoryBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String hideUrl = cursor.getString(1);
            String viewUrl = cursor.getString(2);
            String date = cursor.getString(3);
            String source = cursor.getString(4);
            String target = cursor.getString(5);
            String source_id = cursor.getString(6);
            String target_id = cursor.getString(7);
            // The constructor takes the fields in the same order as the projection, from title
            // through target_id.
            list.add(new BrowserHistoryBean(title, hideUrl, viewUrl, date, source, target,source_id, target_id));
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

        // Removes every row but keeps the table.
        db.execSQL("delete from browserHistoryTable");

        db.close();
    }
}
