/*
 * Creates and migrates the SQLite file "browser.db" that every DAO opens. onCreate runs the five
 * create statements held in the string fields. onUpgrade picks a starting case from the old
 * version and falls through the later cases, so each step after that version runs in order.
 */
package com.garralia.nathan.android_browser.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garralia.nathan.android_browser.utils.PrefUtils;

public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * Only the two-argument constructor sets this. The five-argument constructor leaves it null,
     * yet onUpgrade passes it to PrefUtils when upgrading from version 1 or 2.
     */
    private Context mContext;

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DbOpenHelper(Context context, int version) {
        super(context, "browser.db" , null, version);
        this.mContext = context;
    }


    /**
     * These statements serve both onCreate and onUpgrade. Refuse already has the ga_code and rrt
     * columns here, so a fresh install needs no upgrade step. A column added here must also get an
     * alter step in onUpgrade for existing databases.
     */
    String refuse = "create table refuse(id varchar(120),source_id varchar(120),target_id varchar(120),source_url varchar(120),target_url varchar(120),action varchar(120),target_ga_code varchar(120),source_ga_code varchar(120),source_status varchar(120),target_status varchar(120),rrt varchar(120))";
    String browserHistory = "create table browserHistoryTable(title varchar(200),hideUrl varchar(200),viewUrl varchar(200),date varchar(200),source_id varchar(200),target_id varchar(200),source varchar(200),target varchar(200))";
    String collection = "create table collectionTable(title varchar(200),hideUrl varchar(200),viewUrl varchar(200),source varchar(200),imagePath varchar(200),source_id varchar(200),target_id varchar(200),text varchar(200),target varchar(200))";
    String filedownloading = "create table if not exists filedownloadingTable(url varchar(200),path varchar(200))";
    String filedownloaded = "create table if not exists filedownloadedTable(image varchar(200),path varchar(200),url varchar(200),type varchar(200),time varchar(200),size varchar(200),name varchar(200))";
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(refuse);
        db.execSQL(browserHistory);
        db.execSQL(collection);
        db.execSQL(filedownloading);
        db.execSQL(filedownloaded);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("oldVersion-->" + oldVersion);
        System.out.println("newVersion-->" + newVersion);
        //需要判断旧版本，做不同的升级指令
        switch (oldVersion) {
            case 1:
                db.execSQL(filedownloading);
                db.execSQL(filedownloaded);

            case 2:
                db.execSQL("alter table refuse add [target_ga_code] varchar(300)");
                db.execSQL("alter table refuse add [source_ga_code] varchar(300)");
                // The table is emptied in the same step that resets "latest_time" to "0", so the
                // two stay in step.
                db.execSQL("delete from refuse");
                PrefUtils.putString("latest_time", "0", mContext);
            case 3:
            case 4:
                db.execSQL("alter table refuse add [rrt] varchar(300)");
                break;
            default:
                break;
        }
    }
}
