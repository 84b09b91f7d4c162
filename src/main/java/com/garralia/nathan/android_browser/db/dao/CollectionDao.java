/*
 * Stores and reads saved pages in collectionTable, using the same singleton and open-work-close
 * pattern as the other DAOs. insertValue writes one row per bean, findAll rebuilds every row as a
 * CollectBean, and delete empties the table. Nothing stops duplicates, so saving the same page
 * twice leaves two rows.
 */
package com.garralia.nathan.android_browser.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.db.DbOpenHelper;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.Constant;

import java.util.ArrayList;

public class CollectionDao {
    private static CollectionDao mInstance;
    private final DbOpenHelper mHelper;

    private CollectionDao(Context context) {

        mHelper = new DbOpenHelper(context, Constant.dbVersion);
    }

    /**
     * The context from the first call is the one the single helper keeps.
     */
    public static CollectionDao getInstance(Context context) {

        if (mInstance == null) {
            synchronized (CollectionDao.class) {
                if (mInstance == null) {
                    mInstance = new CollectionDao(context);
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
    public void insertValue(ArrayList<CollectBean> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The loop also stops once the database is no longer open, so any beans still left are not
        // inserted.
        for (int i = 0; i < list.size() && db.isOpen(); i++) {
            ContentValues content = new ContentValues();
            CollectBean bean = list.get(i);
            String source = bean.getSource();
            String target = bean.getTarget();
            String title = bean.getTitle();
            String viewUrl = bean.getViewUrl();
            String hideUrl = bean.getHideUrl();
            String imagePath = bean.getImagePath();
            String source_id = bean.getSource_id();
            String target_id = bean.getTarget_id();
            String text = bean.getText();
            content.put("title", title);
            content.put("source", source);
            content.put("target", target);
            content.put("viewUrl", viewUrl);
            content.put("hideUrl", hideUrl);
            content.put("imagePath", imagePath);
            content.put("text", text);
            content.put("source_id", source_id);
            content.put("target_id", target_id);
            db.insert("collectionTable", null, content);
        }
        db.close();
    }

    /**
     * 查询数据
     *
     * @return
     */
    public ArrayList<CollectBean> findAll() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Index 5 is text and index 6 is imagePath in this projection. The constructor call below
        // passes imagePath before text, so values are matched by the named locals, not by
        // position.
        Cursor cursor = db.query("collectionTable", new String[]{"title", "hideUrl", "viewUrl",
                        "source", "target", "text", "imagePath", "source_id", "target_id"},
                null, null, null, null, null);
        ArrayList<CollectBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String hideUrl = cursor.getString(1);
            String viewUrl = cursor.getString(2);
            String source = cursor.getString(3);
            String target = cursor.getString(4);
            String text = cursor.getString(5);
            String imagePath = cursor.getString(6);
            String source_id = cursor.getString(7);
            String target_id = cursor.getString(8);
            list.add(new CollectBean(title, hideUrl, viewUrl, source, target, imagePath, text, source_id, target_id));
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

        // Every saved entry is removed at once; no single-row delete is offered.
        db.execSQL("delete from collectionTable");

        db.close();
    }
}
