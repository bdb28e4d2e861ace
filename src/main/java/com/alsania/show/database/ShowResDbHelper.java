/*
 * Creates and versions the SQLite database that holds the show_res table of resource rows. When
 * onUpgrade runs for a stored version other than the current one, it drops the table and rebuilds
 * it, so existing rows are discarded rather than migrated.
 */
package com.alsania.show.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsania.utils.DebugLog;

public class ShowResDbHelper extends SQLiteOpenHelper
{
    /**
     * Passed to the helper as the schema version; raising it makes the next open call onUpgrade,
     * which empties the table.
     */
    private static int version = 2;

    public ShowResDbHelper(Context context)
    {
        super(context, "show_res.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is the local row key; id, type, subtype, gender and key are stored as given by
        // ResItem, and content holds the text that the queries return.
        String sql = "CREATE TABLE show_res (" 
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "id INTEGER,"
                                + "type INTEGER,"
                                + "subtype INTEGER,"
                                + "gender INTEGER,"
                                + "key INTEGER,"
                                + "content VARCHAR(200))";
        DebugLog.logInfo("syncRes", sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any stored version that differs from the current one leads to a drop and recreate, so no
        // old rows survive an upgrade.
        if(oldVersion!= ShowResDbHelper.version){
            String sql = "DROP TABLE IF EXISTS show_res";
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
