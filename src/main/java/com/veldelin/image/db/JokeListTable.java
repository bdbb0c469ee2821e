/*
 * Stores Joke objects in the SQLite table jokelist on a database handed in by the caller, and
 * rebuilds them from it. The static helpers produce the create-table and delete-table text through
 * SqlHelper, and the instance methods assume the table exists. insert maps nine Joke fields to
 * columns keyed by joke.id and reports success as a boolean. The two query methods read rows back
 * either all at once or by id, and delete and deleteAll remove rows by id or the whole table. Both
 * queries decode rows the same way and swallow every exception, returning an empty list or null
 * instead.
 */
package com.veldelin.image.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.image.model.Joke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JokeListTable
{
    private static final String TAG = "JokeListTable";

    /**
     * Shared by all instance methods; this class neither opens nor closes it.
     */
    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "jokelist";

    public static final String COLUMN_ID = "_id";
    /**
     * integer PRIMARY KEY makes _id the rowid alias, so each joke.id appears at most once and a
     * lookup by id hits the key.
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
    public static final String COLUMN_CONTENT = "_content";
    public static final String COLUMN_CONTENT_TYPE = "text";
    public static final String COLUMN_RENQI = "_renqi";
    /**
     * _renqi holds joke.popularity; insert writes it, and both queries pass it back as the last
     * constructor argument.
     */
    public static final String COLUMN_RENQI_TYPE = "integer";
    public static final String COLUMN_CONTENT_DETAIL = "_contentdetail";
    /**
     * _contentdetail holds the longer text; insert fills it from content whenever the joke has no
     * detail of its own.
     */
    public static final String COLUMN_CONTENT_DETAIL_TYPE = "text";

    public JokeListTable(SQLiteDatabase store)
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
        // the queries find columns by name, not by position.
        HashMap<String, String> columnNameAndType = new HashMap<String, String>();
        columnNameAndType.put(COLUMN_ID, COLUMN_ID_TYPE);
        columnNameAndType.put(COLUMN_TITLE, COLUMN_TITLE_TYPE);
        columnNameAndType.put(COLUMN_AUTHOR, COLUMN_AUTHOR_TYPE);
        columnNameAndType.put(COLUMN_DATE, COLUMN_DATE_TYPE);
        columnNameAndType.put(COLUMN_TYPE, COLUMN_TYPE_TYPE);
        columnNameAndType.put(COLUMN_TYPEID, COLUMN_TYPEID_TYPE);
        columnNameAndType.put(COLUMN_CONTENT, COLUMN_CONTENT_TYPE);
        columnNameAndType.put(COLUMN_CONTENT_DETAIL, COLUMN_CONTENT_DETAIL_TYPE);
        columnNameAndType.put(COLUMN_RENQI, COLUMN_RENQI_TYPE);

        return SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType);
    }

    /**
     * Returns true only when insertOrThrow gives back a row id other than -1; a null joke or a
     * duplicate id gives false.
     */
    public boolean insert(Joke joke)
    {
        boolean retValue = false;
        if (joke != null)
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, joke.id);
            values.put(COLUMN_TITLE, joke.title);
            values.put(COLUMN_AUTHOR, joke.author);
            values.put(COLUMN_DATE, joke.date);
            values.put(COLUMN_TYPE, joke.type);
            values.put(COLUMN_TYPEID, joke.typeID);
            values.put(COLUMN_CONTENT, joke.content);
            values.put(COLUMN_RENQI, joke.popularity);
            // A missing detail is replaced by content on the passed object itself, so the caller's
            // Joke is changed even if the insert then fails.
            if (joke.contentDetail == null)
            {
                joke.contentDetail = joke.content;
            }
            values.put(COLUMN_CONTENT_DETAIL, joke.contentDetail);

            try
            {
                // _author is the null-column hack, which SQLite uses only for empty values, and
                // these never are empty. A duplicate id raises SQLiteConstraintException, which is
                // caught below; any other SQLException propagates to the caller.
                long id = mDBStore.insertOrThrow(JokeListTable.TABLE_NAME, JokeListTable.COLUMN_AUTHOR, values);
                if (-1 == id)
                {
                    Log.e(TAG, "Insert a new joke failed! id = " + joke.id);
                }
                else
                {
                    retValue = true;
                }
            }
            catch (SQLiteConstraintException e)
            {
                // Duplicate ids end here, leaving the stored row unchanged and retValue false.
                e.printStackTrace();
            }
        }
        return retValue;
    }

    /**
     * Removes the row whose _id equals joke.id; it returns 0 for a null joke or an unknown id, and
     * at most 1 because _id is the key.
     */
    public int delete(Joke joke)
    {
        int rows = 0;
        if (joke != null)
        {
            rows = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + joke.id, null);
        }
        return rows;
    }
    
    /**
     * A null where clause deletes every row of jokelist; the return value is the number of rows
     * removed.
     */
    public int deleteAll()
    {
        return mDBStore.delete(TABLE_NAME, null, null);
    }

    /**
     * Reads every row with no filter and rebuilds the jokes, last-read first; an empty table gives
     * an empty list.
     */
    public List<Joke> query()
    {
        List<Joke> jokes = new ArrayList<Joke>();

        String sql = "SELECT * FROM " + TABLE_NAME + ";";

        Cursor cursor = null;
        try
        {
            cursor = mDBStore.rawQuery(sql, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // Column indexes are looked up by name once, before the loop, and reused for
                    // every row.
                    int index_ID = cursor.getColumnIndex(JokeListTable.COLUMN_ID);
                    int index_TITLE = cursor.getColumnIndex(JokeListTable.COLUMN_TITLE);
                    int index_AUTHOR = cursor.getColumnIndex(JokeListTable.COLUMN_AUTHOR);
                    int index_DATE = cursor.getColumnIndex(JokeListTable.COLUMN_DATE);
                    int index_TYPE = cursor.getColumnIndex(JokeListTable.COLUMN_TYPE);
                    int index_TYPEID = cursor.getColumnIndex(JokeListTable.COLUMN_TYPEID);
                    int index_CONTENT = cursor.getColumnIndex(JokeListTable.COLUMN_CONTENT);
                    int index_RENQI = cursor.getColumnIndex(JokeListTable.COLUMN_RENQI);
                    int index_CONTENT_DETAIL = cursor.getColumnIndex(JokeListTable.COLUMN_CONTENT_DETAIL);

                    do
                    {
                        int id = cursor.getInt(index_ID);
                        String title = cursor.getString(index_TITLE);
                        String author = cursor.getString(index_AUTHOR);
                        String date = cursor.getString(index_DATE);
                        String type = cursor.getString(index_TYPE);
                        int typeID = cursor.getInt(index_TYPEID);
                        String content = cursor.getString(index_CONTENT);
                        String contentDetail = cursor.getString(index_CONTENT_DETAIL);

                        int renqi = cursor.getInt(index_RENQI);
                        // The table has no columns for the two zero arguments, so every joke
                        // rebuilt here gets 0 for them. contentDetail is no constructor argument
                        // and is set right after.
                        Joke joke = new Joke(id, title, author, date, type, typeID, content, 0, 0, renqi);
                        joke.contentDetail = contentDetail;
                        // Adding at index 0 reverses the cursor order: rows read as ids 1, 2, 3
                        // give a list ordered 3, 2, 1.
                        jokes.add(0, joke);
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
            // Any exception ends the read, and the jokes gathered so far are returned, so a
            // failure looks like a shorter or empty list.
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

        return jokes;
    }

    /**
     * Looks up one joke by _id; because _id is the key at most one row matches, and null comes
     * back when none does.
     */
    public Joke query(int jokeID)
    {
        Joke joke = null;

        // jokeID is an int, so for 42 the statement reads SELECT * FROM jokelist WHERE _id=42;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + jokeID + ";";

        Cursor cursor = null;
        try
        {
            cursor = mDBStore.rawQuery(sql, null);
            if (cursor != null)
            {
                // Only the first row is read, with no loop, since the key allows no second match.
                if (cursor.moveToFirst())
                {
                    int index_ID = cursor.getColumnIndex(JokeListTable.COLUMN_ID);
                    int index_TITLE = cursor.getColumnIndex(JokeListTable.COLUMN_TITLE);
                    int index_AUTHOR = cursor.getColumnIndex(JokeListTable.COLUMN_AUTHOR);
                    int index_DATE = cursor.getColumnIndex(JokeListTable.COLUMN_DATE);
                    int index_TYPE = cursor.getColumnIndex(JokeListTable.COLUMN_TYPE);
                    int index_TYPEID = cursor.getColumnIndex(JokeListTable.COLUMN_TYPEID);
                    int index_CONTENT = cursor.getColumnIndex(JokeListTable.COLUMN_CONTENT);
                    int index_RENQI = cursor.getColumnIndex(JokeListTable.COLUMN_RENQI);
                    int index_CONTENT_DETAIL = cursor.getColumnIndex(JokeListTable.COLUMN_CONTENT_DETAIL);

                    int id = cursor.getInt(index_ID);
                    String title = cursor.getString(index_TITLE);
                    String author = cursor.getString(index_AUTHOR);
                    String date = cursor.getString(index_DATE);
                    String type = cursor.getString(index_TYPE);
                    int typeID = cursor.getInt(index_TYPEID);
                    String content = cursor.getString(index_CONTENT);
                    String contentDetail = cursor.getString(index_CONTENT_DETAIL);

                    int renqi = cursor.getInt(index_RENQI);
                    joke = new Joke(id, title, author, date, type, typeID, content, 0, 0, renqi);
                    joke.contentDetail = contentDetail;
                }
                else
                {
                    Log.i(TAG, "cursor is null");
                }
            }

        }
        catch (Exception e)
        {
            // Exceptions are printed, not thrown, so a failed read gives the same null as a
            // missing id.
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed on every path, after a hit, a miss or an exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return joke;
    }
}
