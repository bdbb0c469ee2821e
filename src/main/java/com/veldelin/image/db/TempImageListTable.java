/*
 * Holds Picture rows in the SQLite table temp_imagelist, which has the same nine column names and
 * types as imagelist under a table name of its own. Pictures come in one at a time or as a list.
 * They are removed singly by id or a whole _typeid at once, and queryList reads back the pictures
 * of one _typeid, last-read first. Every instance method works on the SQLiteDatabase passed to the
 * constructor, and the table must exist, built from getCreateTableString, before any of them runs.
 * Constraint violations during insert and every exception during queryList are printed rather than
 * thrown.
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

public class TempImageListTable
{
    private static final String TAG = "TempImageListTable";

    /**
     * The database all instance methods use; this class never opens or closes it.
     */
    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "temp_imagelist";

    public static final String COLUMN_ID = "_id";
    /**
     * integer PRIMARY KEY makes _id the rowid alias, so a picture id can occur only once in this
     * table.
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

    public TempImageListTable(SQLiteDatabase store)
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
        // A HashMap keeps no insertion order, so the column order in the generated statement is
        // not this listing's; queryList reads columns by name, so order does not matter to it.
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
     * Inserts the pictures in list order, each in its own call with no surrounding transaction. A
     * duplicate id skips just that picture while the rest still go in, and null entries as well as
     * a null list are ignored.
     */
    public void insert(List<Picture> images)
    {
        if (images != null)
        {
            for (Picture image : images)
            {
                insert(image);
            }
        }
    }

    /**
     * Writes one row keyed by image.id; a null image is ignored and the outcome is not returned.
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
                // ImageListTable.COLUMN_AUTHOR is the same _author string as this class's own,
                // passed as the null-column hack, which SQLite uses only when the values are
                // empty, and these always hold nine columns. A duplicate id raises
                // SQLiteConstraintException, caught below; other SQL errors reach the caller.
                long id = mDBStore.insertOrThrow(TABLE_NAME, ImageListTable.COLUMN_AUTHOR, values);
                if (-1 == id)
                {
                    Log.e(TAG, "Insert a new joke failed! id = " + image.id);
                }
            }
            catch (SQLiteConstraintException e)
            {
                // A duplicate id lands here; the stored row stays untouched and the caller is not
                // told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the row whose _id equals image.id; it returns 0 for a null image or an unknown id.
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

    /**
     * Clears one type at a time: only rows whose _typeid equals typeId go, so deleteAll(2) removes
     * type 2 and leaves type 3 rows. It returns the count removed, 0 when none match.
     */
    public int deleteAll(int typeId)
    {
        return mDBStore.delete(TABLE_NAME, COLUMN_TYPEID + "=" + typeId, null);
    }

    /**
     * Rebuilds every picture of one _typeid; no match gives an empty list, and a failure partway
     * gives a shorter one.
     */
    public List<Picture> queryList(int typeID)
    {
        List<Picture> images = new ArrayList<Picture>();

        // typeID is an int, so for 2 the statement reads SELECT * FROM temp_imagelist WHERE
        // _typeid=2;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPEID + "=" + typeID + ";";

        Cursor cursor = null;
        try
        {
            cursor = mDBStore.rawQuery(sql, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // The JokeListTable and ImageListTable constants hold the same column strings
                    // as this class's own, so the lookups find temp_imagelist's columns.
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
                        typeID = cursor.getInt(index_TYPEID);
                        String url = cursor.getString(index_URL);
                        String imageThumbnailUrl = cursor.getString(index_THUMBNAIL);
                        int comment = cursor.getInt(index_COMMENT);

                        // Inserting at index 0 reverses the cursor order: rows read as ids 10, 20
                        // give a list ordered 20, 10.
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
            // Any exception stops reading, and the pictures gathered before it are returned.
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return images;
    }

}
