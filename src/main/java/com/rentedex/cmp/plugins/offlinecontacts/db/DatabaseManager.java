/*
 * Keeps one process-wide SQLite helper for offline contacts, with one database file per server id,
 * and reference-counts opens so callers share a single connection. initializeInstance must run
 * before getInstance returns anything, and it rebuilds the instance and helper whenever the server
 * id changes. Each openDatabase call must be paired with a closeDatabase call.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.uc.utils.CMPLog;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private static String serverID = "";
    private SQLiteDatabase mDatabase;

    public static synchronized void initializeInstance(Context context) {

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();

        String tServerID = "";

        if (null != serverInfo) {
            tServerID = serverInfo.getServerID();
        }

        boolean isChangeServer = !(tServerID.equals(serverID));

        serverID = tServerID;
        // A fresh instance starts with its open counter at zero, and the previous instance's
        // counter and connection are not carried over.
        if (instance == null || isChangeServer) {
            instance = new DatabaseManager();

            // The file name is the server id followed by "off_c.db", for example "abc" gives
            // "abcoff_c.db", and with no server info it is just "off_c.db".
            mDatabaseHelper = new OffDatabaseHelper(context, serverID + "off_c.db", null);
        }
    }

    public static synchronized DatabaseManager getInstance() {

        // Returns null until initializeInstance has run.
        if (instance != null)
            return instance;
        return null;
    }


    public synchronized SQLiteDatabase openDatabase(String currentId) {

        CMPLog.i("offc", "========openDatabase===========" + currentId + ",counter: " + mOpenCounter.get());

        // Only the first open fetches the writable database; for example, two opens move the
        // counter to 1 then 2 and both callers get the same object.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database

            mDatabase = mDatabaseHelper.getWritableDatabase();
            CMPLog.i("offc", "path: " + mDatabase.getPath());

        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {

        CMPLog.i("offc", "========closeDatabase===========" + mOpenCounter.get());

        // Only the close that brings the counter to zero closes the helper and the database, so
        // with two opens the second close does it.
        if (mOpenCounter.decrementAndGet() == 0) {

            // Closing database
            mDatabaseHelper.close();
            mDatabase.close();

            CMPLog.i("offc","关闭数据库链接===========");
        }
    }


}
