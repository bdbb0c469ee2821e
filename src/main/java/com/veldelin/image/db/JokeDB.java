/*
 * Opens the writable SQLite database laifuimage.db through DBHelper, passing version 1, when
 * constructed, and hands the same handle to every caller.
 */
package com.veldelin.image.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class JokeDB
{
    public static String mDBName = "laifuimage.db";
    private int mDBVersion = 1;

    private SQLiteDatabase mDB;
    private DBHelper mDBHelper;
    private Context mContext;

    public JokeDB(Context context)
    {
        mContext = context;
        createDatabase(mContext);
    }

    private void createDatabase(Context context)
    {
        if (mDBHelper == null)
        {
            mDBHelper = new DBHelper(context, mDBName, null, mDBVersion);
        }

        if ((mDB == null) && (mDBHelper != null))
        {
            mDB = mDBHelper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDatabase()
    {
        return mDB;
    }

    public void close()
    {
        // Closes the shared handle; getDatabase keeps returning it afterwards, and nothing here
        // reopens it.
        mDB.close();
    }

}
