/*
 * Copies the offline-contacts SQLite database file into the external data cache under a name made
 * of the current millisecond time plus ".db", or deletes that database file. Each method opens the
 * database through DatabaseManager only to learn its path, then closes it.
 */
package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.rentedex.cmp.plugins.offlinecontacts.db.DatabaseManager;

import java.io.File;

public class CopyOffDB {

    public static void copyDB(Activity activity) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase("copyDB");
        String path = sqLiteDatabase.getPath();

        File file_cache = FilePathUtils.getExternalDataCache(activity);
        long l = System.currentTimeMillis();
        File file = new File(file_cache, l + ".db");
        FileUtils.copyFile(path, file.getAbsolutePath());

        DatabaseManager.getInstance().closeDatabase();
    }

    public static void deleteDB(Activity activity) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase("copyDB");
        String path = sqLiteDatabase.getPath();
        DatabaseManager.getInstance().closeDatabase();

        FileUtils.deleteFile(path);
    }
}
