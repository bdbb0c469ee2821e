/*
 * Stores Picture objects in the SQLite table imagelist and rebuilds them from it, working on a
 * SQLiteDatabase handed in by the caller. The static helpers build the create-table and
 * delete-table text through SqlHelper for whoever sets up the schema, and the instance methods
 * assume the table already exists. insert turns a Picture into one ContentValues row keyed by its
 * id. delete removes the row with that id, and query rebuilds the Pictures of one _typeid,
 * last-read first. insert swallows constraint violations and query swallows every exception, so a
 * caller sees an unchanged table or a short list rather than an error.
 */
package com.veldelin.image.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.image.model.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListTable
{
    private static final String TAG = "ImageListTable";

    /**
     * The database every instance method works on; it is set once in the constructor and is never
     * opened or closed by this class.
     */
    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "imagelist";

    public static final String COLUMN_ID = "_id";
    /**
     * Declaring _id as integer PRIMARY KEY makes it SQLite's rowid alias, so the Picture id
     * written by insert is the row key and a second row with the same id is rejected.
     */
    public static final String COLUMN_ID_TYPE = "integer PRIMARY KEY";

    public static final String COLUMN_TITLE = "_title";
    public static final String COLUMN_TITLE_TYPE = "text";
    public static final String COLUMN_AUTHOR = "_author";
    public static final String COLUMN_AUTHOR_TYPE = "text";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_DATE_TYPE = "text";
    public static final String COLUMN_TYPE = "_type";
    public static final String COLUMN_TYPE_TYPE = "text";
    public static final String COLUMN_TYPEID = "_typeid";
    public static final String COLUMN_TYPEID_TYPE = "integer";
    public static final String COLUMN_URL = "_url";
    public static final String COLUMN_URL_TYPE = "text";
    public static final String COLUMN_THUMBNAIL = "_thumbnail";
    public static final String COLUMN_THUMBNAIL_TYPE = "text";
    public static final String COLUMN_COMMENT = "_comment";
    public static final String COLUMN_COMMENT_TYPE = "integer";

    public ImageListTable(SQLiteDatabase store)
    {
        super();

        mDBStore = store;
    }

    public static String getDeleteTableSQLString()
    {
        return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
    }

    public static String getCreateTableString()
    {
        // A HashMap keeps no insertion order, so the columns reach SqlHelper in no fixed sequence;
        // query looks every column up by name and does not depend on position.
        HashMap<String, String> columnNameAndType = new HashMap<String, String>();
        columnNameAndType.put(COLUMN_ID, COLUMN_ID_TYPE);
        columnNameAndType.put(COLUMN_TITLE, COLUMN_TITLE_TYPE);
        columnNameAndType.put(COLUMN_AUTHOR, COLUMN_AUTHOR_TYPE);
        columnNameAndType.put(COLUMN_DATE, COLUMN_DATE_TYPE);
        columnNameAndType.put(COLUMN_TYPE, COLUMN_TYPE_TYPE);
        columnNameAndType.put(COLUMN_TYPEID, COLUMN_TYPEID_TYPE);
        columnNameAndType.put(COLUMN_URL, COLUMN_URL_TYPE);
        columnNameAndType.put(COLUMN_THUMBNAIL, COLUMN_THUMBNAIL_TYPE);
        columnNameAndType.put(COLUMN_COMMENT, COLUMN_COMMENT_TYPE);

        return SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType);
    }

    /**
     * Writes one row from the nine Picture fields, keyed by image.id; a null image is ignored, and
     * nothing is returned to tell the caller whether the row went in.
     */
    public void insert(Picture image)
    {
        if (image != null)
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, image.id);
            values.put(COLUMN_TITLE, image.title);
            values.put(COLUMN_AUTHOR, image.author);
            values.put(COLUMN_DATE, image.date);
            values.put(COLUMN_TYPE, image.type);
            values.put(COLUMN_TYPEID, image.typeID);
            values.put(COLUMN_URL, image.imageUrl);
            values.put(COLUMN_THUMBNAIL, image.imageThumbnailUrl);
            values.put(COLUMN_COMMENT, image.comment);

            try
            {
                // _author is passed as the null-column hack, which SQLite only uses when the
                // values are empty; here they always hold all nine columns. insertOrThrow raises
                // on failure, so a duplicate id arrives as the SQLiteConstraintException caught
                // below, while any other SQLException reaches the caller.
                long id = mDBStore.insertOrThrow(ImageListTable.TABLE_NAME, ImageListTable.COLUMN_AUTHOR, values);
                if (-1 == id)
                {
                    Log.e(TAG, "Insert a new joke failed! id = " + image.id);
                }
            }
            catch (SQLiteConstraintException e)
            {
                // A duplicate id ends here: the stored row stays as it was, and the printed stack
                // trace is the only sign that this picture was skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the row whose _id equals image.id and returns how many rows went: 0 for a null image
     * or an unknown id, and at most 1 because _id is the key.
     */
    public int delete(Picture image)
    {
        int rows = 0;
        if (image != null)
        {
            rows = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + image.id, null);
        }
        return rows;
    }

    public List<Picture> query(int typeID)
    {
        List<Picture> images = new ArrayList<Picture>();

        // typeID is an int, so the text holds only its digits; for typeID 4 the statement reads
        // SELECT * FROM imagelist WHERE _typeid=4;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPEID + "=" + typeID + ";";

        Cursor cursor = null;
        try
        {
            cursor = mDBStore.rawQuery(sql, null);
            if (cursor != null)
            {
                // With no matching rows moveToFirst is false, the message is logged and the empty
                // list is returned.
                if (cursor.moveToFirst())
                {
                    // Indexes are resolved by name once before the loop; the JokeListTable
                    // constants hold the same strings as this class's own, so they find the same
                    // columns.
                    int index_ID = cursor.getColumnIndex(JokeListTable.COLUMN_ID);
                    int index_TITLE = cursor.getColumnIndex(JokeListTable.COLUMN_TITLE);
                    int index_AUTHOR = cursor.getColumnIndex(JokeListTable.COLUMN_AUTHOR);
                    int index_DATE = cursor.getColumnIndex(JokeListTable.COLUMN_DATE);
                    int index_TYPE = cursor.getColumnIndex(JokeListTable.COLUMN_TYPE);
                    int index_TYPEID = cursor.getColumnIndex(JokeListTable.COLUMN_TYPEID);
                    int index_URL = cursor.getColumnIndex(ImageListTable.COLUMN_URL);
                    int index_THUMBNAIL = cursor.getColumnIndex(ImageListTable.COLUMN_THUMBNAIL);
                    int index_COMMENT = cursor.getColumnIndex(ImageListTable.COLUMN_COMMENT);

                    do
                    {
                        int id = cursor.getInt(index_ID);
                        String title = cursor.getString(index_TITLE);
                        String author = cursor.getString(index_AUTHOR);
                        String date = cursor.getString(index_DATE);
                        String type = cursor.getString(index_TYPE);
                        // The parameter is overwritten with the row's own value, which equals the
                        // value already used in the WHERE clause.
                        typeID = cursor.getInt(index_TYPEID);
                        String url = cursor.getString(index_URL);
                        String imageThumbnailUrl = cursor.getString(index_THUMBNAIL);
                        int comment = cursor.getInt(index_COMMENT);

                        // Inserting at index 0 reverses the cursor order: rows read as ids 3, 5, 8
                        // give a list ordered 8, 5, 3.
                        images.add(0, new Picture(id, title, author, date, type, typeID, imageThumbnailUrl, url, comment));
                    }
                    while (cursor.moveToNext());

                }
                else
                {
                    Log.i(TAG, "cursor is null");
                }
            }

        }
        catch (Exception e)
        {
            // Any exception stops the reading, and the pictures gathered so far are returned, so a
            // failure looks like a shorter or empty list.
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed on every path, including after an exception, so no cursor
            // outlives the call.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return images;
    }
}
