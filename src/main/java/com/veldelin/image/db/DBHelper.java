/*
 * Has SQLiteOpenHelper create the image list, joke list and temporary image list tables when the
 * database is new. When the version rises, onUpgrade drops all three tables and builds them again,
 * so the stored rows are lost.
 */
package com.veldelin.image.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables in a new database, and makes them anew on a version change.
 */
public class DBHelper extends SQLiteOpenHelper
{
    public DBHelper(Context context, String name, CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ImageListTable.getCreateTableString());
        db.execSQL(JokeListTable.getCreateTableString());
        db.execSQL(TempImageListTable.getCreateTableString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL(ImageListTable.getDeleteTableSQLString());
        db.execSQL(JokeListTable.getDeleteTableSQLString());
        db.execSQL(TempImageListTable.getDeleteTableSQLString());
        // Rebuilding through onCreate keeps both paths creating the same set of tables.
        onCreate(db);
    }
}
