/*
 * Builds CREATE TABLE and DROP TABLE statements from a table name and a map of column names to
 * types.
 */
package com.veldelin.image.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SQL that creates and drops the tables.
 */
public class SqlHelper
{
    /**
     * For example "CREATE TABLE t (_id integer PRIMARY KEY, _title text);".
     */
    public static String formCreateTableSqlString(String table,
            HashMap<String, String> columnNameAndType)
    {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        String separator = "";
        // The HashMap's iteration order sets the column order, which can differ from the order the
        // columns were put in. The empty first separator keeps a comma off the first column.
        for (Map.Entry<String, String> column : columnNameAndType.entrySet())
        {
            sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
            separator = ", ";
        }
        return sql.append(");").toString();
    }

    public static String formDeleteTableSqlString(String table)
    {
        return "DROP TABLE " + table + ";";
    }
}
