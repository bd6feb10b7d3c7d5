/*
 * Defines the offrelationship table, whose rows hold the numeric columns mid, aid, did, pid and
 * lid, integer show and available values, and a type text. The constants give each column's name
 * and CREATE_TABLE puts them together with their types.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.table;

public class OffRelationShipTable {
    public static final String TABLE_NAME = "offrelationship";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MID = "mid";
    public static final String COLUMN_AID = "aid";
    public static final String COLUMN_DID = "did";
    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_LID = "lid";
    public static final String COLUMN_SHOW_TEL = "show_tel";
    public static final String COLUMN_SHOW_LEVEL = "show_level";
    /**
     * Declared before the available columns here but written after them in CREATE_TABLE, so the
     * physical column order differs from the order of these constants.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_AVAILABLE_FLOW = "available_flow";
    public static final String COLUMN_AVAILABLE_FORM = "available_form";
    public static final String COLUMN_AVAILABLE_EDOC = "available_edoc";
    public static final String COLUMN_AVAILABLE_CONTACTS = "available_contacts";

    public static final String Expanding1="expanding1";
    public static final String Expanding2="expanding2";
    public static final String Expanding3="expanding3";
    public static final String Expanding4="expanding4";


    /**
     * Column order in the created table: _id, the five id columns, show_tel, show_level, the four
     * available columns, then type and the four expanding columns; anything that reads columns by
     * position must follow this order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_MID + " INTEGER,"
            + COLUMN_AID + " INTEGER,"
            + COLUMN_DID + " INTEGER,"
            + COLUMN_PID + " INTEGER,"
            + COLUMN_LID + " INTEGER,"
            + COLUMN_SHOW_TEL + " INTEGER,"
            + COLUMN_SHOW_LEVEL + " INTEGER,"
            + COLUMN_AVAILABLE_FLOW + " INTEGER,"
            + COLUMN_AVAILABLE_FORM + " INTEGER,"
            + COLUMN_AVAILABLE_EDOC + " INTEGER,"
            + COLUMN_AVAILABLE_CONTACTS + " INTEGER,"
            + COLUMN_TYPE + " varchar,"
            + Expanding1 + " varchar,"
            + Expanding2 + " varchar,"
            + Expanding3 + " varchar,"
            + Expanding4 + " varchar"
            + ");";
}
