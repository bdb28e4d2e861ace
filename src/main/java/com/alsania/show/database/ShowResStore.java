/*
 * Reads and writes rows of the show_res table through ShowResDbHelper. Every method is
 * synchronized on the store, so calls from several threads run one at a time. insertItems runs
 * insertItem for each item inside one transaction and then closes the database. queryContent
 * returns the content of the first row matching a type, and queryResources turns each matching row
 * into a UserRank.
 */
package com.alsania.show.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.model.UserRank;
import com.alsania.show.model.ResItem;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

public class ShowResStore
{
    private ShowResDbHelper dbHelper;

    public ShowResStore()
    {
        // Takes the application context from the ShowSelfApp singleton, so the app instance must
        // exist before a store is built.
        dbHelper = new ShowResDbHelper(ShowSelfApp.getInstance().getApplicationContext());
    }

    /**
     * Copies each ResItem field into the column of the same name; the row id that insert returns
     * is not checked, so a failed insert goes unreported.
     */
    public synchronized void insertItem(ResItem item)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("type", item.type);
        values.put("subtype", item.subtype);
        values.put("gender", item.gender);
        values.put("key", item.key);
        values.put("content", item.content);
        db.insert("show_res", null, values);
        return;
    };

    public synchronized void insertItems(ArrayList<ResItem> items)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insertItem asks the helper for the writable database again and gets the same open
        // instance, so each of its inserts joins this transaction and the batch commits once.
        db.beginTransaction();
        for (ResItem item : items)
        {
            insertItem(item);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing here means the next call reopens the database through the helper.
        db.close();
    }

    public synchronized String queryContent(int subtype)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The argument is compared with the type column, not the subtype column.
        Cursor c = db.rawQuery("SELECT content FROM show_res WHERE type=?", new String[] {subtype + ""});
        String content = null;

        if (c != null)
        {
            boolean found = false;
            // Only the first row is read, then the loop breaks; with no rows, content stays null
            // and the method returns null.
            while (c.moveToNext())
            {
                content = c.getString(0);
                found = true;
                break;
            }
            if (!found)
            {
                content = null;
            }
        }
        c.close();
        db.close();

        return content;
    }

    public synchronized List<UserRank> queryResources(int subtype)
    {
        List<UserRank> result = new ArrayList<UserRank>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects rows whose type is 1001 and whose key equals the argument; each row's content
        // becomes the title of a new UserRank, and no match gives an empty list.
        Cursor c = db.rawQuery("SELECT content FROM show_res WHERE type=1001 and key=?", new String[] {subtype + ""});

        if (c != null)
        {
            while (c.moveToNext())
            {
                UserRank userRank = new UserRank();
                userRank.setTitle(c.getString(0));
                result.add(userRank);
            }
        }
        c.close();
        db.close();

        return result;
    }
};
