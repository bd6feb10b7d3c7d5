/*
 * Defines the offpost table: names for its columns and a CREATE_TABLE statement built from them,
 * with each post row holding a name, sort order, account id, mark text and a view value.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.table;

public class OffPostTable {
    public static final String TABLE_NAME = "offpost";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_Name = "name";
    public static final String COLUMN_SortID = "sortid";
    public static final String COLUMN_AccountID = "accountid";
    public static final String COLUMN_MARK = "mark";
    public static final String COLUMN_VIEW = "view";

    public static final String Expanding1="expanding1";
    public static final String Expanding2="expanding2";
    public static final String Expanding3="expanding3";
    public static final String Expanding4="expanding4";


    /**
     * Ends with the four shared expanding text columns, which stay null in a row unless a value is
     * written to them.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_Name + " varchar,"
            + COLUMN_SortID + " INTEGER,"
            + COLUMN_AccountID + " INTEGER,"
            + COLUMN_MARK + " varchar,"
            + COLUMN_VIEW + " INTEGER,"
            + Expanding1 + " varchar,"
            + Expanding2 + " varchar,"
            + Expanding3 + " varchar,"
            + Expanding4 + " varchar"
            + ");";
}
