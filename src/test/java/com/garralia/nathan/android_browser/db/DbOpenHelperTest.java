/*
 * Checks DbOpenHelper's upgrade for each older schema version from 1 to 3. Each pass builds
 * browser.db by hand the way that version left it, then opens it through DbOpenHelper at
 * Constant.dbVersion. It checks the resulting version, the refuse columns, whether the stored row
 * survived, the latest_time preference, and that both download tables answer queries with their
 * expected columns.
 */
package com.garralia.nathan.android_browser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.nathan.android_browser.utils.Constant;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperTest {

    /**
     * The statement is left unclosed: oldDatabase appends either ")" or the two ga_code columns
     * and ")".
     */
    private static final String REFUSE_V1 = "create table refuse(id varchar(120),source_url varchar(120),target_url varchar(120),action varchar(120)";

    /** The tables that an older app version left and that the upgrade changes, one blocked domain stored. */
    private static void oldDatabase(Context context, int version) {
        // Dropping the database and the latest_time preference makes each pass start fresh;
        // otherwise the previous pass's upgraded file would be opened again.
        context.deleteDatabase("browser.db");
        PrefUtils.remove("latest_time", context);
        SQLiteDatabase db = context.openOrCreateDatabase("browser.db", 0, null);
        // Version 3 already has both ga_code columns, while versions 1 and 2 get the bare table.
        db.execSQL(REFUSE_V1 + (version >= 3 ? ",target_ga_code varchar(120),source_ga_code varchar(120))" : ")"));
        // The download tables exist only from version 2 on, so for version 1 the helper has to
        // create them itself.
        if (version >= 2) {
            db.execSQL("create table filedownloadingTable(url varchar(200),path varchar(200))");
            db.execSQL("create table filedownloadedTable(image varchar(200),path varchar(200),url varchar(200),type varchar(200),time varchar(200),size varchar(200),name varchar(200))");
        }
        // A single row makes the count after the upgrade show whether the table was emptied (0) or
        // kept (1).
        db.execSQL("insert into refuse(id, source_url) values (?, ?)", new Object[]{"7", "a.example"});
        // The stored version is what makes DbOpenHelper see an old database and run its upgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradeFromEachOldVersionGivesTheLatestTables() {
        Context context = RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 3; version++) {
            oldDatabase(context, version);
            SQLiteDatabase db = new DbOpenHelper(context, Constant.dbVersion).getWritableDatabase();
            assertEquals(Constant.dbVersion, db.getVersion());
            Cursor refuse = db.rawQuery("select * from refuse", null);
            List<String> columns = Arrays.asList(refuse.getColumnNames());
            // containsAll lets extra columns pass, and the message names the version and the
            // actual columns when it fails.
            assertTrue(version + ": " + columns, columns.containsAll(Arrays.asList("source_ga_code", "target_ga_code", "rrt")));
            // versions 1 and 2 stored urls the new code cannot read: emptied, fetched again from time 0
            assertEquals("version " + version, version < 3 ? 0 : 1, refuse.getCount());
            // For version 3 the preference is untouched and so still removed (null). Versions 1
            // and 2 must set it to "0" so the list is fetched again from the start.
            assertEquals(version < 3 ? "0" : null, PrefUtils.getString("latest_time", null, context));
            refuse.close();
            // These queries are closed at once: they throw if a table or column is missing, and
            // that throw is the check.
            db.rawQuery("select url, path from filedownloadingTable", null).close();
            db.rawQuery("select image, path, url, type, time, size, name from filedownloadedTable", null).close();
            db.close();
        }
    }
}
