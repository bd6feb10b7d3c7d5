/*
 * Reads and updates rows of the offrelationship table, filtered by aid together with one of the
 * mid, pid, lid or did columns. getCurrentRelationship maps the rows matching one aid and one mid
 * into OfflineRelationship objects. The update methods set either available_contacts or the
 * show_tel and show_level pair on rows of one aid, optionally narrowed to an id list on one
 * column. Each method gets its SQLiteDatabase from the DatabaseManager singleton, and each update
 * method that opens it calls closeDatabase after its update. listToQuery turns an id list into the
 * literal body of the IN clause, while aid is always passed as a bound argument.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineRelationship;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.List;

public class OffRelationDaoImp {

    /**
     * Returns every row whose aid equals currentAcc and whose mid equals memberId, or an empty
     * list when none match; both values are bound as arguments, so they need no escaping.
     */
    public List<OfflineRelationship> getCurrentRelationship(String currentAcc, String memberId) {
        String selection = "aid= ?" +
                " AND mid = ?";
        String[] selectionAgrgs = {currentAcc, memberId};

        String[] coloum = {"_id", "mid", "aid", "did",
                "pid", "lid", "show_tel", "show_level", "available_flow",
                "available_form", "available_edoc", "available_contacts", "type", "expanding1",
                "expanding2", "expanding3", "expanding4"};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("getAllRelationship");
        Cursor cursor = mDb.query("offrelationship"
                , coloum
                , selection, selectionAgrgs, null, null, null, null);
        List<OfflineRelationship> mList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String oId = cursor.getString(cursor.getColumnIndex("_id"));
            String mId = cursor.getString(cursor.getColumnIndex("mid"));
            String aId = cursor.getString(cursor.getColumnIndex("aid"));
            String dId = cursor.getString(cursor.getColumnIndex("did"));
            String pId = cursor.getString(cursor.getColumnIndex("pid"));
            String lId = cursor.getString(cursor.getColumnIndex("lid"));
            int tel = cursor.getInt(cursor.getColumnIndex("show_tel"));
            int level = cursor.getInt(cursor.getColumnIndex("show_level"));
            int flow = cursor.getInt(cursor.getColumnIndex("available_flow"));
            int form = cursor.getInt(cursor.getColumnIndex("available_form"));
            int edoc = cursor.getInt(cursor.getColumnIndex("available_edoc"));
            int acontacts = cursor.getInt(cursor.getColumnIndex("available_contacts"));
            // type is declared varchar but read with getInt, so under SQLite's conversion rules a
            // non-numeric text value comes back as 0.
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            // The four expanding columns are read, but their values are not stored on the returned
            // object.
            cursor.getString(cursor.getColumnIndex("expanding1"));
            cursor.getString(cursor.getColumnIndex("expanding2"));
            cursor.getString(cursor.getColumnIndex("expanding3"));
            cursor.getString(cursor.getColumnIndex("expanding4"));
            OfflineRelationship ofl = new OfflineRelationship();
            ofl.setoId(oId);
            ofl.setmId(mId);
            ofl.setaId(aId);
            ofl.setdId(dId);
            ofl.setlId(lId);
            ofl.setpId(pId);
            ofl.setT(type);
            ofl.setShow_tel(tel);
            ofl.setShow_level(level);
            ofl.setAvailable_contacts(acontacts);
            ofl.setAvailable_flow(flow);
            ofl.setAvailable_form(form);
            ofl.setAvailable_edoc(edoc);
            mList.add(ofl);
        }
        cursor.close();
        CMPLog.i("tag22", "getCurrentRelationship获取的列表长度" + mList.size());
        return mList;
    }

    /**
     * Sets available_contacts to visible on rows of account aId whose mid is in membersArray, and
     * returns the number of rows changed. A null or empty list returns 0 without opening the
     * database. Example: aId "5" with the list ["12","34"] gives the clause aid = ? AND mid IN
     * ('12','34'), with "5" bound to the placeholder.
     */
    public int updateRelationByMembersArray(List<String> membersArray, String aId, int visible) {
        int updateCount = 0;
        if (membersArray != null && membersArray.size() != 0) {
        String arrayQuery = listToQuery(membersArray);
        String where = "aid" + " = ? " +
                "AND " + "mid" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateRelationByMembersArray");
        ContentValues cv = new ContentValues();
        cv.put("available_contacts", visible);
        // visible travels in ContentValues as a bound value; only the IN list is inlined into the
        // SQL text.
        updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("根据MembersArray改可见性" + visible + "   --修改了" + updateCount + "条");
        DatabaseManager.getInstance().closeDatabase();
        }
        return updateCount;
    }

    /**
     * Same flow as updateRelationByMembersArray, but the list is matched against the pid column.
     */
    public int updateRelationByPostArray(List<String> membersArray, String aId, int visible) {
        int PostCount = 0;
        if (membersArray != null && membersArray.size() != 0) {
        String arrayQuery = listToQuery(membersArray);
        String where = "aid" + " = ? " +
                "AND " + "pid" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateRelationByMembersArray");
        ContentValues cv = new ContentValues();
        cv.put("available_contacts", visible);
        PostCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("根据岗位修改可见性" + visible + "   --修改了" + PostCount + "条");
        DatabaseManager.getInstance().closeDatabase();
        }
        return PostCount;
    }

    /**
     * Same flow as updateRelationByMembersArray, but the list is matched against lid.
     */
    public int updateRelationByLevelArray(List<String> membersArray, String aId, int visible) {
        int levelCount = 0;
        if (membersArray != null && membersArray.size() != 0) {
        String arrayQuery = listToQuery(membersArray);
        String where = "aid" + " = ? " +
                "AND " + "lid" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateRelationByMembersArray");
        ContentValues cv = new ContentValues();
        cv.put("available_contacts", visible);
        levelCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("根据职务级别修改可见性" + visible + "   --修改了" + levelCount + "条");
        DatabaseManager.getInstance().closeDatabase();
        }
        return levelCount;
    }

    /**
     * Same flow as updateRelationByMembersArray, but the list is matched against did.
     */
    public int updateRelationByDepartArray(List<String> membersArray, String aId, int visible) {
        int depCount = 0;
        if (membersArray != null && membersArray.size() != 0) {
        String arrayQuery = listToQuery(membersArray);
        String where = "aid" + " = ? " +
                "AND " + "did" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateRelationByMembersArray");
        ContentValues cv = new ContentValues();
        cv.put("available_contacts", visible);
        depCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("根据部门修改可见性" + visible + "   --修改了" + depCount + "条");
        DatabaseManager.getInstance().closeDatabase();
        }
        return depCount;
    }


    /**
     * Sets show_tel and show_level on every row of account aId, with no further filter and no list
     * guard, and returns the number of rows changed.
     */
    public int updateMemberInfoShow(String aId, int phoneShow, int levelShow) {
        String where = "aid" + " = ? ";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateMemberInfoShow");
        ContentValues cv = new ContentValues();
        cv.put("show_tel", phoneShow);
        cv.put("show_level", levelShow);
        int updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return updateCount;
    }

    /**
     * Sets show_tel and show_level on rows of account aId whose did is in showList. It returns 0
     * and leaves the database unopened for a null or empty list.
     */
    public int updateMemberInfoShowByDeparts(String aId, List<String> showList, int phoneShow, int levelShow) {
        int updateCount = 0;
        if (showList != null && showList.size() != 0) {
        String arrayQuery = listToQuery(showList);
        String where = "aid" + " = ? " +
                "AND " + "did" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("getAllRelationship");
        ContentValues cv = new ContentValues();
        cv.put("show_tel", phoneShow);
        cv.put("show_level", levelShow);
        updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("updateMemberInfoShowByDeparts 更新了" + updateCount);
        DatabaseManager.getInstance().closeDatabase();
        }
        return updateCount;
    }

    /**
     * Same as updateMemberInfoShowByDeparts, but the list is matched against lid.
     */
    public int updateMemberInfoShowByLevels(String aId, List<String> showList, int phoneShow, int levelShow) {
        int updateCount = 0;
        if (showList != null && showList.size() != 0) {
        String arrayQuery = listToQuery(showList);
        String where = "aid" + " = ? " +
                "AND " + "lid" + " IN (" + arrayQuery + ")";
        String[] whereArgs = {aId};
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("getAllRelationship");
        ContentValues cv = new ContentValues();
        cv.put("show_tel", phoneShow);
        cv.put("show_level", levelShow);
        updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        CMPLog.i("updateMemberInfoShowByLevels 更新了" + updateCount);
        DatabaseManager.getInstance().closeDatabase();
        }
        return updateCount;
    }

    /**
     * Passes the same arguments to OffContactDaoImp before updating the offrelationship rows
     * matched by mid. The returned count covers only the offrelationship update.
     */
    public int updateMemberInfoShowByMembers(String aId, List<String> showList, int phoneShow, int levelShow) {
        int updateCount = 0;
        if (showList != null && showList.size() != 0) {
            OffContactDaoImp contactDaoImp = new OffContactDaoImp(SpeechApp.getInstance());
            contactDaoImp.updateMemberInfoShowByMembers(aId, showList, phoneShow, levelShow);
            String arrayQuery = listToQuery(showList);
            String where = "aid" + " = ? " +
                    "AND " + "mid" + " IN (" + arrayQuery + ")";
            String[] whereArgs = {aId};
            SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("updateMemberInfoShowByMembers");
            ContentValues cv = new ContentValues();
            cv.put("show_tel", phoneShow);
            cv.put("show_level", levelShow);
        updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        CMPLog.i("updateMemberInfoShowByMembers 更新了" + updateCount);
        }
        return updateCount;
    }

    /**
     * Same as updateMemberInfoShowByDeparts, but the list is matched against pid.
     */
    public int updateMemberInfoShowByPost(String aId, List<String> showList, int phoneShow, int levelShow) {
        int updateCount = 0;
        if (showList != null && showList.size() != 0) {
            String arrayQuery = listToQuery(showList);
            String where = "aid" + " = ? " +
                    "AND " + "pid" + " IN (" + arrayQuery + ")";
            String[] whereArgs = {aId};
            SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase("getAllRelationship");
            ContentValues cv = new ContentValues();
            cv.put("show_tel", phoneShow);
            cv.put("show_level", levelShow);
            updateCount = mDb.update("offrelationship", cv, where, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        CMPLog.i("tag22", "updateMemberInfoShowByPost" + "更新了" + updateCount);
        }
        return updateCount;
    }

    // Joins the ids as quoted SQL literals with commas for use inside an SQL IN (...) clause
    private String listToQuery(List<String> ids) {
        // Returns null for a null or empty list. Every caller checks the list first, since
        // concatenating null would produce IN (null).
        if (ids == null || ids.size() == 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                // Wraps each id in single quotes and doubles any quote inside it, so ["a","b'c"]
                // becomes 'a','b''c'.
                DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(ids.get(i)));
                // The last id gets no trailing comma.
                if (i == ids.size() - 1) {
                    continue;
                }
                sb.append(",");
            }
            return sb.toString();
        }

    }
}
