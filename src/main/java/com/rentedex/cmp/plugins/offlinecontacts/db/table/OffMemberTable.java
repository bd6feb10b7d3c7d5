/*
 * Defines the schema of the offmember table: the constants name each column, and CREATE_TABLE
 * joins them with their SQL types into one statement. Besides name and sort order, each row stores
 * spell and fspell text, several contact fields, integer ins and view values, and elevel and epost
 * as text.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.table;

public class OffMemberTable {
    public static final String TABLE_NAME = "offmember";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_Name = "name";
    public static final String COLUMN_SortID = "sortid";
    public static final String COULUMN_Name_Spell = "spell";
    public static final String COULUMN_Name_FSpell = "fspell";
    public static final String COLUMN_MobilePhone = "mobilephone";
    public static final String COLUMN_TEL = "tel";
    public static final String COLUMN_WS = "ws";
    public static final String COLUMN_Email = "email";
    public static final String COLUMN_INS = "ins";
    public static final String COLUMN_VIEW = "view";
    /**
     * Unlike in the level and post tables, mark is created as INTEGER here, so the same column
     * name carries a different type depending on the table.
     */
    public static final String COLUMN_MARK = "mark";
    public static final String COLUMN_ELEVEL = "elevel";
    public static final String COLUMN_EPOST = "epost";


    public static final String Expanding1="expanding1";
    public static final String Expanding2="expanding2";
    public static final String Expanding3="expanding3";
    public static final String Expanding4="expanding4";

    /**
     * Columns appear in the statement in the same order as the constants above, so a positional
     * index into a full-row result follows this order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_Name + " varchar,"
            + COLUMN_SortID + " INTEGER,"
            + COULUMN_Name_Spell + " varchar,"
            + COULUMN_Name_FSpell + " varchar,"
            + COLUMN_MobilePhone + " varchar,"
            + COLUMN_TEL + " varchar,"
            + COLUMN_WS + " varchar,"
            + COLUMN_Email + " varchar,"
            + COLUMN_INS + " INTEGER,"
            + COLUMN_VIEW + " INTEGER,"
            + COLUMN_MARK + " INTEGER,"
            + COLUMN_ELEVEL + " varchar,"
            + COLUMN_EPOST + " varchar,"
            + Expanding1 + " varchar,"
            + Expanding2 + " varchar,"
            + Expanding3 + " varchar,"
            + Expanding4 + " varchar"
            + ");";

}
