/*
 * Holds the table name, column names and creation statement for the offlevel table, so query code
 * can refer to columns through these constants instead of literal strings. CREATE_TABLE is the
 * only place that fixes the SQL type of each column.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.table;

public class OffLevelTable {
    public static final String TABLE_NAME = "offlevel";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_Name = "name";
    public static final String COLUMN_SortID = "sortid";
    public static final String COLUMN_MARK = "mark";
    public static final String COLUMN_AccountID = "accountid";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_LevelID = "levelid";
    public static final String COLUMN_GroupLevelID = "grouplevelid";
    public static final String COLUMN_VIEW = "view";

    /**
     * Four spare text columns with generic names; each of the five table classes here declares the
     * same four.
     */
    public static final String Expanding1="expanding1";
    public static final String Expanding2="expanding2";
    public static final String Expanding3="expanding3";
    public static final String Expanding4="expanding4";


    /**
     * IF NOT EXISTS lets the statement run on every start without failing once the table exists,
     * but it also means an existing table keeps its old columns when this list changes.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_Name + " varchar,"
            + COLUMN_SortID + " INTEGER,"
            + COLUMN_MARK + " varchar,"
            + COLUMN_AccountID + " INTEGER,"
            + COLUMN_SCOPE + " INTEGER,"
            + COLUMN_LevelID + " INTEGER,"
            + COLUMN_GroupLevelID + " INTEGER,"
            + COLUMN_VIEW + " INTEGER,"
            + Expanding1 + " varchar,"
            + Expanding2 + " varchar,"
            + Expanding3 + " varchar,"
            + Expanding4 + " varchar"
            + ");";
}
