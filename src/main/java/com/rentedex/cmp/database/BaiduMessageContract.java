/*
 * Names the message table and its time, title and content columns; the id column name comes from
 * BaseColumns._ID.
 */
package com.rentedex.cmp.database;

import android.provider.BaseColumns;

public class BaiduMessageContract {

    /**
     * 表的定义
     */
    public static abstract class MessageEntry implements BaseColumns {

        public static final String TABLE_NAME = "BaiduMessage";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CONTENT = "content";
    }
}
