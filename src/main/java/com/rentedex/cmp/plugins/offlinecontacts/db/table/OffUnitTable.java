/*
 * Defines the offunit table, whose rows carry a parentid and a path text alongside name, sort
 * order, scope, type, internal, view and org_mark, with the constants below naming each column for
 * query code.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.table;

public class OffUnitTable {
    public static final String TABLE_NAME = "offunit";
    public static final String COLUMN_ID = "_id";
    /**
     * Listed second among the constants but created as the last column before the expanding ones,
     * so its position in the table is not its position here.
     */
    public static final String COLUMN_ORG_MARK = "org_mark";
    public static final String COLUMN_Name = "name";
    public static final String COLUMN_SortID = "sortid";
    public static final String COLUMN_ParentID = "parentid";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_TYPE = "type";
    /**
     * Created as varchar rather than INTEGER, unlike the scope and view columns.
     */
    public static final String COLUMN_Internal = "internal";
    public static final String COLUMN_VIEW = "view";
    public static final String COLUMN_PATH = "path";

    public static final String Expanding1="expanding1";
    public static final String Expanding2="expanding2";
    public static final String Expanding3="expanding3";
    public static final String Expanding4="expanding4";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_Name + " varchar,"
            + COLUMN_SortID + " INTEGER,"
            + COLUMN_ParentID + " INTEGER,"
            + COLUMN_SCOPE + " INTEGER,"
            + COLUMN_TYPE + " varchar,"
            + COLUMN_Internal + " varchar,"
            + COLUMN_VIEW + " INTEGER,"
            + COLUMN_PATH + " varchar,"
            + COLUMN_ORG_MARK + " varchar,"
            + Expanding1 + " varchar,"
            + Expanding2 + " varchar,"
            + Expanding3 + " varchar,"
            + Expanding4 + " varchar"
            + ");";
}
