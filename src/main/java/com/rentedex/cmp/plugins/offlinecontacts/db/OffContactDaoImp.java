/*
 * Keeps a local SQLite copy of an organisation directory (members, member-unit relationships,
 * levels, posts and units) and answers read queries over it. The constructor must run first,
 * because it initialises the shared DatabaseManager that every method then asks for a database
 * handle; most methods release that handle with closeDatabase when they finish. Downloaded changes
 * enter through updata, which parses each JSON record with Gson and dispatches it by type code to
 * a private builder that issues REPLACE or DELETE statements, all inside one transaction. The
 * query methods join the same tables back into member, level and unit objects, filtering on
 * account id and on the visibility flags that updateLevelScope and updateMemberInfoShowByMembers
 * change.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineDelelt;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineDeleltItem;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgLevel;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgMember;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgPost;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgUnit;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineRelationship;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.plugins.offlinecontacts.entity.SmallMember;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 离线通讯录的数据操作类
 */

public class OffContactDaoImp {
    /**
     * Context handed to the constructor, kept alongside the DatabaseManager initialisation done
     * with the same context.
     */
    private Context mContext = null;


    /***
     * 数据库初始化
     *
     * @param context
     */
    public OffContactDaoImp(Context context) {
        // Must happen before any other method runs, since each one obtains its handle through
        // DatabaseManager.getInstance().
        DatabaseManager.initializeInstance(context);
        mContext = context;
    }

    /***
     * 清空表格中的所有数据
     *
     * @return true,清空所有成功
     */
    public boolean cleanAllData() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("cleanAllData");
        boolean result = false;
        try {
            // All deletes run in one transaction, so either every table listed in
            // OffDatabaseHelper.tables is emptied or, if any statement throws, none of them is.
            db.beginTransaction();
            for (String tableName : OffDatabaseHelper.tables) {
                db.execSQL("DELETE FROM " + tableName);
            }
            db.setTransactionSuccessful();
            // result only becomes true after the transaction is marked successful; any exception
            // leaves it false, is logged, and endTransaction then rolls back the deletes already
            // made.
            result = true;
        } catch (Exception e) {
            CMPLog.e(e.toString());
            e.printStackTrace();
        } finally {
            // endTransaction and closeDatabase run on success and on failure alike, so the handle
            // is released even when a DELETE throws.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }


    /**
     * 根据人员ID查询人员信息
     */
    public OfflineOrgMember queryAllMemberID(String id) {
        // Looks up a member row in offmember by _id and copies each column into an
        // OfflineOrgMember; returns null when no row matches.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("queryAllMemberName");
        String[] column = new String[]{
                "_id",
                "name",
                "sortid",
                "spell",
                "fspell",
                "mobilephone",
                "tel",
                "ws",
                "email",
                "ins",
                "view",
                "mark",
                "elevel",
                "epost"
        };
        String selction = "_id=?";
        String[] slection = new String[]{
                id
        };
        // A null id drops the WHERE clause entirely, so the query matches every member instead of
        // binding a null argument.
        if (id == null) {
            slection = null;
            selction = null;
        }
        Cursor cursor = db.query("offmember", column, selction, slection, null, null, "fspell asc", null);
        OfflineOrgMember orgMember = null;
        // Each iteration replaces orgMember, so when several rows come back (only possible with a
        // null id) the last row in fspell ascending order is the one returned.
        while (cursor.moveToNext()) {
            orgMember = new OfflineOrgMember();
            String dId = cursor.getString(cursor.getColumnIndex("_id"));
            String dname = cursor.getString(cursor.getColumnIndex("name"));
            long dsortid = cursor.getLong(cursor.getColumnIndex("sortid"));
            String dspell = cursor.getString(cursor.getColumnIndex("spell"));
            String dfspell = cursor.getString(cursor.getColumnIndex("fspell"));
            String dmobliePhone = cursor.getString(cursor.getColumnIndex("mobilephone"));
            String detel = cursor.getString(cursor.getColumnIndex("tel"));
            String dws = cursor.getString(cursor.getColumnIndex("ws"));
            String demail = cursor.getString(cursor.getColumnIndex("email"));
            int dins = cursor.getInt(cursor.getColumnIndex("ins"));
            int dview = cursor.getInt(cursor.getColumnIndex("view"));
            String dmark = cursor.getString(cursor.getColumnIndex("mark"));
            String delevel = cursor.getString(cursor.getColumnIndex("elevel"));
            String depost = cursor.getString(cursor.getColumnIndex("epost"));
            // Column-to-setter mapping follows spellSQLMember: spell feeds the pinyin field,
            // fspell the first letter and mobilephone the Off field.
            orgMember.setoId(dId);
            orgMember.setN(dname);
            orgMember.setS(dsortid);
            orgMember.setPinyin(dspell);
            orgMember.setFirstLetter(dfspell);
            orgMember.setOff(dmobliePhone);
            orgMember.setTe(detel);
            orgMember.setWs(dws);
            orgMember.setEm(demail);
            orgMember.setIns(dins);
            orgMember.setV(dview);
            orgMember.setM(dmark);
            orgMember.seteLevel(delevel);
            orgMember.setePost(depost);
        }
        // The cursor is closed before the handle is given back to DatabaseManager.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return orgMember;
    }
    /**
     * 根据人员姓名去搜索人员信息
     */
    public List<OfflineOrgMember> queryMemberByName(String aID, String name) {
        // The name is wrapped in % wildcards for a substring LIKE match; for example, name li
        // becomes %li% and matches any member name containing li. Both values are bound as
        // arguments, never concatenated into the SQL.
        String[] selectionArgs = {aID, "%" + name + "%"};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("queryAllMemberName");
        // Joins each member to its relationship, post and unit rows, keeping only relationships of
        // type '1' in the given account with available_contacts = 1, ordered by member sort id.
        // DISTINCT removes result rows that are identical in every selected column.
        String sql = "SELECT DISTINCT"
                + " m._id as memberId , m.sortid  as memberSort , m.name  as memberName , m.spell  as pinYin , "
                + "m.tel  as tel , m.mobilephone  as mobilePhone , m.email  as mail , m.mark as mark , m.epost  as ePost , "
                + "p._id as pId , p.name  as postName "
                + " , r.did as dept , u.name as deptName , m.elevel as elevel "
                + " FROM offmember as m , offrelationship as r ,offpost as p , offunit as u "
                + "where r.mid = m._id and r.pid =  p._id and r.did = u._id and r.type ='1'"
                + " and r.available_contacts = 1 and r.aid = ? and m.name like ? order by memberSort";
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<OfflineOrgMember> mList = new ArrayList<>();
        OfflineOrgMember orgMember = null;
        while (cursor.moveToNext()) {
            orgMember = new OfflineOrgMember();
            // Columns are read by position, so these indices must follow the SELECT list order, 0
            // for memberId through 12 for deptName.
            String mId = cursor.getString(0);
            long sortId = cursor.getLong(1);
            String mName = cursor.getString(2);
            String pingyin = cursor.getString(3);
            String te = cursor.getString(4);
            String off = cursor.getString(5);
            String mail = cursor.getString(6);
            String mark = cursor.getString(7);
            String ePost = cursor.getString(8);
            int pId = cursor.getInt(9);
            String postName = cursor.getString(10);
            String deptId = cursor.getString(11);
            String deptName = cursor.getString(12);
            orgMember.setoId(mId);
            orgMember.setN(mName);
            orgMember.setS(sortId);
            orgMember.setPinyin(pingyin);
            orgMember.setOff(off);
            orgMember.setTe(te);
            orgMember.setEm(mail);
            orgMember.setM(mark);
            // When the relationship's post id is -1 the member's own epost text is shown; any
            // other post id shows the joined post name instead.
            if (pId == -1) {
                orgMember.setePost(ePost);
            } else {
                orgMember.setePost(postName);
            }
            orgMember.setDepName(deptName);
            mList.add(orgMember);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return mList;

    }

    /***
     * 根据accountId去获取职务级别
     *
     * @param accountId
     * @return
     */

    public List<OfflineOrgLevel> getLevelByAccountId(String accountId) {
        // Returns every offlevel row of the account, unordered, as OfflineOrgLevel objects; an
        // unknown account yields an empty list.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getLevelByAccountId");
        String[] whereArgs = new String[]{
                accountId
        };
        // A null column list selects all columns, which is why each value is then located by name
        // with getColumnIndex.
        Cursor cursor = db.query("offlevel", null,
                "accountid= ? ",
                whereArgs,
                null, null, null);
        List<OfflineOrgLevel> mList = new ArrayList<>();
        while (cursor.moveToNext()) {
            OfflineOrgLevel orgLevel = new OfflineOrgLevel();
            String accountID = cursor.getString(cursor.getColumnIndex("accountid"));
            String groupLevelId = cursor.getString(cursor.getColumnIndex("grouplevelid"));
            // levelid is read as an int for the numeric level, while _id is read separately as the
            // level's string identifier.
            int levelid = cursor.getInt(cursor.getColumnIndex("levelid"));
            String levelId = cursor.getString(cursor.getColumnIndex("_id"));
            String levelName = cursor.getString(cursor.getColumnIndex("name"));
            String mark = cursor.getString(cursor.getColumnIndex("mark"));
            int view = cursor.getInt(cursor.getColumnIndex("view"));
            int scope = cursor.getInt(cursor.getColumnIndex("scope"));
            orgLevel.setaId(accountID);
            orgLevel.setGl(groupLevelId);
            orgLevel.setL(levelid);
            orgLevel.setoId(levelId);
            orgLevel.setN(levelName);
            orgLevel.setM(mark);
            orgLevel.setV(view);
            orgLevel.setS(scope);
            mList.add(orgLevel);

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return mList;
    }


    /**
     * 获取该单位下的所有单位信息
     *
     * @param oId       需要获得子类的OID
     * @param accountId 该单位所属的账户
     * @return
     */
    public List<String> getAllDepartChildren(String oId, String accountId) {
        // Works in two queries on offunit: first the stored path of unit oId, then every unit
        // whose path starts with that path. The result therefore contains oId itself plus every
        // unit whose path extends it.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getAllDepartChildren");
        //先根据输入的oId 获取path，然后在根据path去获取
        String[] columns = new String[]{
                "path"
        };
        String selection = "_id= ?";
        String[] whereArgs = new String[]{
                oId
        };
        Cursor cursor = db.query("offunit", columns, selection, whereArgs, null, null, null);
        // Stays empty when oId has no row; the second query then uses the pattern % alone, which
        // matches every unit with a non-null path.
        String path = "";
        while (cursor.moveToNext()) {
            path = cursor.getString(0);
        }
        cursor.close();
        columns = new String[]{
                "_id"
        };
        selection = "path LIKE ?";
        // Worked example: a path of 0001 gives the pattern 0001%, matching 0001 and 00010002 but
        // not 0002.
        whereArgs = new String[]{
                path + "%"
        };
        cursor = db.query("offunit", columns, selection, whereArgs, null, null, null);
        List<String> idList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            idList.add(id);
        }
        cursor.close();
        return idList;
    }

    public List<SmallMember> getSmallMember(String accountId) {
        // Collects id and ws of members whose ins flag is 0 and who have a relationship in the
        // given account; with no DISTINCT, a member with several such relationships appears once
        // per relationship.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getSmallMember");
        String sql = "select m._id, m.ws from offmember as m inner join offrelationship as r on m._id = r.mid "
                + " where m.ins = 0 and r.aid = ?";
        String[] selectionArgs = new String[]{
                accountId
        };
        // Only the SQL text is logged, not the bound account id.
        CMPLog.i("查询SQL" + sql);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<SmallMember> mList = new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String ws = cursor.getString(1);
            SmallMember smallMember = new SmallMember();
            smallMember.setId(id);
            smallMember.setWs(ws);
            mList.add(smallMember);
        }
        cursor.close();
        return mList;
    }

    /**
     * 根据AccountID 获取某些指定的人员信息
     *
     * @param accountId
     * @return
     */
    public List<CMPOfflineContactMember> getMemberByAccountIdID(String accountId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getMemberByAccountIdID");
        // The inner query joins each relationship in the account with available_contacts = 1 to
        // its member, its post, the account unit (u) and the department unit (uu); being inner
        // joins, a relationship lacking any of those rows is dropped. The outer GROUP BY memberId
        // leaves one row per member even when the member has several relationships, and the final
        // ORDER BY uses sortS, the key spellSQLMember stores in expanding1.
        String sql = " SELECT DISTINCT * FROM ( " +
                "SELECT DISTINCT " +
                " m._id AS memberId," +
                " m.sortid AS memberSort," +
                " m.name AS memberName," +
                " m.spell  AS pinYin," +
                " m.fspell AS fspell," +
                " m.tel  AS tel," +
                " m.mobilephone  AS mobilePhone ," +
                " m.email  AS mail," +
                " m.mark AS mark," +
                " m.epost AS ePost," +
                " p._id AS pId ," +
                " p.name AS postName," +
                " uu.name AS depName, " +
                " r.show_tel AS showTel ," +
                " r.show_level AS showLevel ," +
                " m.expanding1 AS sortS" +
                " FROM offmember AS m" +
                " INNER JOIN offrelationship AS r " +
                " ON r.mid = m._id" +
                " INNER JOIN offpost AS p " +
                " ON p._id = r.pid" +
                " INNER JOIN offunit AS u " +
                " ON u._id = r.aid" +
                " INNER JOIN offunit AS uu " +
                " ON uu._id = r.did" +
                " WHERE r.AVAILABLE_CONTACTS = 1 AND r.AID = ?" +
                " ORDER BY r.type DESC) AS tmp_tb_memeber " +
                " GROUP BY tmp_tb_memeber.memberId " +
                " ORDER BY tmp_tb_memeber.sortS";
        String[] selectionArgs = new String[]{
                accountId
        };
        // Start time for the query-duration log written just before returning.
        long start = System.currentTimeMillis();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<CMPOfflineContactMember> mList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Positional indices follow the inner SELECT list; the sortS column at index 15 serves
            // only the ordering and is not read.
            String memberId = cursor.getString(0);
            long memberSort = cursor.getLong(1);
            String memberName = cursor.getString(2);
            String pinYin = cursor.getString(3);
            String fspell = cursor.getString(4);
            String tel = cursor.getString(5);
            String mobilePhone = cursor.getString(6);
            String mail = cursor.getString(7);
            String mark = cursor.getString(8);
            String ePost = cursor.getString(9);
            String pId = cursor.getString(10);
            String postName = cursor.getString(11);
            String depName = cursor.getString(12);
            int showTel = cursor.getInt(13);
            int showLev = cursor.getInt(14);
            CMPOfflineContactMember member = new CMPOfflineContactMember();
            member.setOrgID(memberId);
            // The numeric sort id is turned into text by concatenation, so 42 becomes "42".
            member.setSort(memberSort + "");
            member.setName(memberName);
            member.setNameSpell(pinYin);
            // The mobile number is copied only when the relationship's show_tel is 1; otherwise it
            // stays unset, while office tel and mail are always copied.
            if (showTel == 1) {
                member.setMobilePhone(mobilePhone);
            }
            member.setTel(tel);
            member.setMail(mail);
            member.setMark(mark);
            // pId is read as a string here, so the -1 test compares text; a post id of -1 falls
            // back to the member's epost.
            if ("-1".equals(pId)) {
                member.setPostName(ePost);
            } else {
                member.setPostName(postName);
            }
            member.setFirstLetter(fspell);
            member.setDeptName(depName);
            member.setShowTel(showTel);
            member.setShowLevel(showLev);
            mList.add(member);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        CMPLog.i("查询时间" + (System.currentTimeMillis() - start));
        return mList;
    }

    /***
     * 根据基础职务以及当前登录者的职务级别去获取可以看到的级别对象
     *
     * @param accountId
     * @param scope     当前登录者的职务级别
     * @return
     */
    public List<OfflineOrgLevel> getLevelByScope(String accountId, int scope) {
        // Selects the account's levels whose levelid is at or above the given scope; for scope 3
        // the result holds levels 3, 4, 5 and so on, in no set order.
        String selection = "accountid=? and "
                + "levelid >= ?";
        // scope is turned into text because the query only accepts string arguments.
        String[] selectionArg = {accountId, scope + ""};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getLevelByScope");
        Cursor cursor = db.query("offlevel", null, selection, selectionArg, null, null, null, null);
        List<OfflineOrgLevel> mList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Same column mapping as getLevelByAccountId, with the scope column read into
            // levelScope to avoid shadowing the parameter.
            OfflineOrgLevel orgLevel = new OfflineOrgLevel();
            String accountID = cursor.getString(cursor.getColumnIndex("accountid"));
            String groupLevelId = cursor.getString(cursor.getColumnIndex("grouplevelid"));
            int levelid = cursor.getInt(cursor.getColumnIndex("levelid"));
            String levelId = cursor.getString(cursor.getColumnIndex("_id"));
            String levelName = cursor.getString(cursor.getColumnIndex("name"));
            String mark = cursor.getString(cursor.getColumnIndex("mark"));
            int view = cursor.getInt(cursor.getColumnIndex("view"));
            int levelScope = cursor.getInt(cursor.getColumnIndex("scope"));
            orgLevel.setaId(accountID);
            orgLevel.setGl(groupLevelId);
            orgLevel.setL(levelid);
            orgLevel.setoId(levelId);
            orgLevel.setN(levelName);
            orgLevel.setM(mark);
            orgLevel.setV(view);
            orgLevel.setS(levelScope);
            mList.add(orgLevel);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取对应级别的OfflineOrgLevel对象
     *
     * @param levelId
     * @return
     */
    public OfflineOrgLevel getLevelById(String levelId) {
        // Fetches an offlevel row by _id; null when none matches, and if several matched, the last
        // one read is kept.
        String selection = "_id = ?";
        String[] selectionArg = {levelId};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getLevelByScope");
        Cursor cursor = db.query("offlevel", null, selection, selectionArg, null, null, null, null);
        OfflineOrgLevel orgLevel = null;
        while (cursor.moveToNext()) {
            // A fresh object per row, so only the final row's values survive the loop.
            orgLevel = new OfflineOrgLevel();
            String accountID = cursor.getString(cursor.getColumnIndex("accountid"));
            String groupLevelId = cursor.getString(cursor.getColumnIndex("grouplevelid"));
            int levelid = cursor.getInt(cursor.getColumnIndex("levelid"));
            String levelId2 = cursor.getString(cursor.getColumnIndex("_id"));
            String levelName = cursor.getString(cursor.getColumnIndex("name"));
            String mark = cursor.getString(cursor.getColumnIndex("mark"));
            int view = cursor.getInt(cursor.getColumnIndex("view"));
            int levelScope = cursor.getInt(cursor.getColumnIndex("scope"));
            orgLevel.setaId(accountID);
            orgLevel.setGl(groupLevelId);
            orgLevel.setL(levelid);
            orgLevel.setoId(levelId2);
            orgLevel.setN(levelName);
            orgLevel.setM(mark);
            orgLevel.setV(view);
            orgLevel.setS(levelScope);

        }
        cursor.close();
        return orgLevel;
    }

    /**
     * 根据单位ID获取单位信息
     *
     * @param accountId
     * @return
     */
    public OfflineOrgUnit getAccountByAccountId(String accountId) {
        // Reads a unit row from offunit by _id; only the first row is used, and null is returned
        // when there is none.
        String selection = "_id = ?";
        String[] selectionArg = {accountId};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getLevelByScope");
        Cursor cursor = db.query("offunit", null, selection, selectionArg, null, null, null, null);
        OfflineOrgUnit orgUnit = null;
        if (cursor.moveToNext()) {
            orgUnit = new OfflineOrgUnit();
            // _id is copied into both the account id and the object id of the returned unit.
            orgUnit.setaId(cursor.getString(cursor.getColumnIndex("_id")));
            orgUnit.setPa(cursor.getString(cursor.getColumnIndex("path")));
            orgUnit.setFa(cursor.getString(cursor.getColumnIndex("parentid")));
            orgUnit.setSc(cursor.getInt(cursor.getColumnIndex("scope")));
            orgUnit.setoId(cursor.getString(cursor.getColumnIndex("_id")));
            orgUnit.setN(cursor.getString(cursor.getColumnIndex("name")));
            // The org_mark column feeds the mark field, matching the column spellSQL_Unit writes
            // the mark into.
            orgUnit.setM(cursor.getString(cursor.getColumnIndex("org_mark")));
            orgUnit.setT(cursor.getString(cursor.getColumnIndex("type")));
            orgUnit.setV(cursor.getInt(cursor.getColumnIndex("view")));
            orgUnit.setS(cursor.getInt(cursor.getColumnIndex("sortid")));
        }
        cursor.close();
        return orgUnit;

    }


    /**
     * 更新该单位下所有人员关系的通讯录可见标志
     *
     * @param accountId
     * @param availabel
     */

    public int updateLevelScope(String accountId, int availabel) {
        // Sets available_contacts on every relationship of the account to the given value and
        // returns how many rows changed; queryMemberByName and getMemberByAccountIdID only show
        // relationships where this flag is 1.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("updateLevelScope");
        String[] whereArgs = {accountId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("available_contacts", availabel);
        int count = db.update("offrelationship", contentValues, "aid= ?", whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /***
     * 将指定id的人员的信息更新显示
     * @param accountId
     * @param membersList  指定的人员
     * @return
     */

    public int updateMemberInfoShowByMembers(String accountId, List<String> membersList, int phoneShow, int levelShow) {
        // A null or empty list returns 0 before any database access, which also avoids building an
        // empty IN () clause.
        if (membersList == null || membersList.size() == 0) return 0;
        int count = 0;
        StringBuffer sb = new StringBuffer();
        // One placeholder per member id, with commas only between items; three ids give ?,?,?.
        for (int index = 0; index < membersList.size(); index++) {
            sb.append("?");
            if (index != membersList.size() - 1) {
                sb.append(",");
            }
        }
        // The account id goes to index 0 because the aid = ? placeholder comes before the IN list;
        // for ids m1 and m2 the arguments become accountId, m1, m2. Building a new list leaves the
        // caller's list unchanged.
        List<String> args = new ArrayList<>(membersList);
        args.add(0, accountId);
        String[] whereArgs = args.toArray(new String[0]);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("getAllRelationship");
        ContentValues contentValues = new ContentValues();
        // Both flags are written together; show_tel is what getMemberByAccountIdID checks before
        // exposing a mobile number.
        contentValues.put("show_tel", phoneShow);
        contentValues.put("show_level", levelShow);

        count = db.update("offrelationship", contentValues, "aid = ?" + " AND "
                + "mid IN (" + sb + ")", whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }


    /***
     * 更新单位、级别、 人员表
     */
    public synchronized boolean updata(List<JSONObject> orgList) throws Exception {
        // A null or empty batch is a no-op that reports success. Otherwise the whole batch is
        // applied in one transaction: any exception, including the missing-field check or a Gson
        // parse failure, skips setTransactionSuccessful, so every change in the batch is rolled
        // back and the exception reaches the caller.
        if (orgList == null || orgList.size() < 1) return true;
        // Only the first record's type is logged, as a label for the batch.
        CMPLog.i("正在插入:" + orgList.get(0).getString("type") + "_表");
        Gson myGson = new Gson();
        // The method is synchronized on this DAO, so concurrent batches sent through the same
        // instance are applied one after another.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("updata");
        try {
            db.beginTransaction();
            for (JSONObject mMobileContact : orgList) {
                // Every record needs type, handle and entity; the first record missing one aborts
                // and rolls back the whole batch.
                if (!mMobileContact.has("type") || !mMobileContact.has("handle") || !mMobileContact.has("entity"))
                    throw new Exception("下载的数据中没有 对应的操作属性");
                String type = mMobileContact.getString("type");
                String handle = mMobileContact.getString("handle");
                String entity = mMobileContact.getString("entity");
                List<OfflineDeleltItem> deleltList = null;
                // For deletes the entity is parsed as an OfflineDelelt whose condition items carry
                // the key values to remove; for any other handle deleltList stays null.
                if ("delete".equals(handle)) {
                    OfflineDelelt offlineDelelt = myGson.fromJson(entity, OfflineDelelt.class);
                    deleltList = offlineDelelt.getCondition();
                }
                // The type code picks the table; a type with no matching case is skipped without
                // error. On deletes the entity is still parsed into the table's object, but the
                // delete branches read only the condition list.
                switch (type) {
                    case C_sTable_Type_M://人员
                        OfflineOrgMember member = myGson.fromJson(entity, OfflineOrgMember.class);
                        spellSQLMember(handle, member, deleltList, db);
                        break;
                    case C_sTable_Type_L://人员级别
                        OfflineOrgLevel level = myGson.fromJson(entity, OfflineOrgLevel.class);
                        spellSQL_Level(handle, level, deleltList, db);
                        break;
                    case C_sTable_Type_MR://人员 单位 关系表
                        OfflineRelationship mr = myGson.fromJson(entity, OfflineRelationship.class);
                        spellSQLMR(handle, mr, deleltList, db);
                        break;
                    case C_sTable_Type_P://岗位表
                        OfflineOrgPost post = myGson.fromJson(entity, OfflineOrgPost.class);
                        spellSQL_POST(handle, post, deleltList, db);
                        break;
                    case C_sTable_Type_U://单位表
                    // Codes U, A and D all go to offunit, sharing one table and one insert layout.
                    case C_sTable_Type_A:
                    case C_sTable_Type_D:
                        OfflineOrgUnit unit = myGson.fromJson(entity, OfflineOrgUnit.class);
                        spellSQL_Unit(handle, unit, deleltList, db);
                        break;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return true;
    }

    /**
     * Insert writes a REPLACE, so a member whose _id already exists is overwritten rather than
     * duplicated; delete removes each _id named in the condition list. Any other handle issues no
     * SQL.
     */
    private void spellSQLMember(String handle, OfflineOrgMember orgMember, List<OfflineDeleltItem> deleltList, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sql.append("replace into ").append("offmember").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("spell").append(",")
                        .append("fspell").append(",")
                        .append("mobilephone").append(",")
                        .append("tel").append(",")
                        .append("ws").append(",")
                        .append("email").append(",")
                        .append("ins").append(",")
                        .append("view").append(",")
                        .append("mark").append(",")
                        .append("elevel").append(",")
                        .append("epost").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Derives two values from the pinyin: fPY, the upper-case first letter or ZZ, and
                // sortPy, stored in expanding1 as the sort key of getMemberByAccountIdID. For py
                // zhang, fPY is Z and sortPy ZHANG; for py 1abc, fPY is ZZ and sortPy ZZZZZ1ABC,
                // which places members without a letter initial toward the end of the order.
                String py = orgMember.getPy();
                String fPY = setPinyin(py);
                // A null pinyin gives an empty sortPy, which the ZZ branch then turns into ZZZZZ.
                String sortPy = py == null ? "" : py.toUpperCase();
                if ("ZZ".equals(fPY)) {
                    sortPy = "ZZZZZ" + sortPy;
                }
                // Eighteen bind values in the same order as the column list; numbers become text
                // through + "", sortPy fills expanding1 and the other three expanding columns are
                // blank.
                String[] bindArgs = new String[]{
                        orgMember.getoId(),
                        orgMember.getN(),
                        orgMember.getS() + "",
                        orgMember.getPy(),
                        fPY,
                        orgMember.getOff(),
                        orgMember.getTe(),
                        orgMember.getWs(),
                        orgMember.getEm(),
                        orgMember.getIns() + "",
                        orgMember.getV() + "",
                        orgMember.getM(),
                        orgMember.geteLevel(),
                        orgMember.getePost(),
                        sortPy, "", "", ""};
                db.execSQL(sql.toString(), bindArgs);
                break;
            case C_sTable_HandleType_Delete:
                // A missing condition list means nothing is deleted.
                if (deleltList != null) {
                    for (OfflineDeleltItem item : deleltList) {
                        // The builder is cleared each time so each statement is a single delete by
                        // _id; bindArgs reuses the variable declared in the insert case, which
                        // shares the switch's scope.
                        sql.setLength(0);
                        sql.append("delete from ")
                                .append("offmember")
                                .append(" where ").append("_id")
                                .append("=?");
                        bindArgs = new String[]{item.getValue()};
                        db.execSQL(sql.toString(), bindArgs);
                        CMPLog.i(sql + "   " + item.getValue());
                    }
                }
                break;
        }

    }

    /**
     * Same insert-or-delete pattern for member-unit relationships; any other handle issues no SQL.
     */
    private void spellSQLMR(String handle, OfflineRelationship mr, List<OfflineDeleltItem> deleltList, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sql.append("replace into ").append("offrelationship").append("(")
                        .append("_id").append(",")
                        .append("mid").append(",")
                        .append("aid").append(",")
                        .append("did").append(",")
                        .append("pid").append(",")
                        .append("lid").append(",")
                        .append("show_tel").append(",")
                        .append("show_level").append(",")
                        .append("available_flow").append(",")
                        .append("available_form").append(",")
                        .append("available_edoc").append(",")
                        .append("available_contacts").append(",")
                        .append("type").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Seventeen values matching the column list; the flags become text through + "",
                // and available_contacts and show_tel are the ones the queries above filter on.
                // All four expanding columns are blank.
                String[] bindArgs = new String[]{
                        mr.getoId(),
                        mr.getmId(),
                        mr.getaId() + "",
                        mr.getdId(),
                        mr.getpId(),
                        mr.getlId(),
                        mr.getShow_tel() + "",
                        mr.getShow_level() + "",
                        mr.getAvailable_flow() + "",
                        mr.getAvailable_form() + "",
                        mr.getAvailable_edoc() + "",
                        mr.getAvailable_contacts() + "",
                        mr.getT() + "", "", "", "", ""};
                db.execSQL(sql.toString(), bindArgs);
                break;
            case C_sTable_HandleType_Delete:
                if (deleltList != null) {
                    for (OfflineDeleltItem item : deleltList) {
                        sql.setLength(0);
                        // Deletes are keyed on mid rather than _id, so one condition value removes
                        // every relationship of that member.
                        sql.append("delete from ")
                                .append("offrelationship")
                                .append(" where ").append("mid")
                                .append("=?");
                        bindArgs = new String[]{item.getValue()};
                        db.execSQL(sql.toString(), bindArgs);
                        CMPLog.i(sql + "   " + item.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Writes or deletes level rows; the scope column is filled from getSc while sortid comes from
     * getS.
     */
    private void spellSQL_Level(String handle, OfflineOrgLevel level, List<OfflineDeleltItem> deleltList, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sql.append("replace into ").append("offlevel").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("mark").append(",")
                        .append("accountid").append(",")
                        .append("scope").append(",")
                        .append("levelid").append(",")
                        .append("grouplevelid").append(",")
                        .append("view").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Thirteen values in column order: nine level fields followed by four blank
                // expanding columns.
                String[] bindArgs = new String[]{
                        level.getoId(),
                        level.getN(),
                        level.getS() + "",
                        level.getM(),
                        level.getaId(),
                        level.getSc() + "",
                        level.getL() + "",
                        level.getGl(),
                        level.getV() + "", "", "", "", ""};
                db.execSQL(sql.toString(), bindArgs);
                break;
            case C_sTable_HandleType_Delete:
                if (deleltList != null) {
                    // Each condition value deletes one level by _id.
                    for (OfflineDeleltItem item : deleltList) {
                        sql.setLength(0);
                        sql.append("delete from ")
                                .append("offlevel")
                                .append(" where ").append("_id")
                                .append("=?");
                        bindArgs = new String[]{item.getValue()};
                        db.execSQL(sql.toString(), bindArgs);
                        CMPLog.i(sql + "   " + item.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Writes or deletes unit rows for every unit-like type code routed here by updata.
     */
    private void spellSQL_Unit(String handle, OfflineOrgUnit unit, List<OfflineDeleltItem> deleltList, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sql.append("replace into ").append("offunit").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("parentid").append(",")
                        .append("scope").append(",")
                        .append("type").append(",")
                        .append("internal").append(",")
                        .append("view").append(",")
                        .append("path").append(",")
                        .append("org_mark").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Fourteen values in column order; the path and parentid written here are what
                // getAllDepartChildren matches by prefix and getAccountByAccountId reads back.
                String[] bindArgs = new String[]{
                        unit.getoId(),
                        unit.getN(),
                        unit.getS() + "",
                        unit.getFa(),
                        unit.getSc() + "",
                        unit.getT() + "",
                        "1",//internal 默认为 1
                        unit.getV() + "",
                        unit.getPa() + "",
                        unit.getM() + "", "", "", "", ""};
                db.execSQL(sql.toString(), bindArgs);
                break;
            case C_sTable_HandleType_Delete:
                if (deleltList != null) {
                    // Each condition value deletes one unit by _id.
                    for (OfflineDeleltItem item : deleltList) {
                        sql.setLength(0);
                        sql.append("delete from ")
                                .append("offunit")
                                .append(" where ").append("_id")
                                .append("=?");
                        bindArgs = new String[]{item.getValue()};
                        db.execSQL(sql.toString(), bindArgs);
                        CMPLog.i(sql + "   " + item.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Post rows supply the name that queryMemberByName and getMemberByAccountIdID show when a
     * relationship's post id is not -1.
     */
    private void spellSQL_POST(String handle, OfflineOrgPost post, List<OfflineDeleltItem> deleltList, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        switch (handle) {
            case C_sTable_HandleType_Insert:
                sql.append("replace into ").append("offpost").append("(")
                        .append("_id").append(",")
                        .append("name").append(",")
                        .append("sortid").append(",")
                        .append("accountid").append(",")
                        .append("mark").append(",")
                        .append("view").append(",")
                        .append("expanding1").append(",")
                        .append("expanding2").append(",")
                        .append("expanding3").append(",")
                        .append("expanding4").append(")")
                        .append("values(?,?,?,?,?,?,?,?,?,?)");
                // Ten values in column order: six post fields followed by four blank expanding
                // columns.
                String[] bindArgs = new String[]{
                        post.getoId(),
                        post.getN(),
                        post.getS() + "",
                        post.getaId(), post.getM() + "",
                        post.getV() + "", "", "", "", ""};
                db.execSQL(sql.toString(), bindArgs);
                break;
            case C_sTable_HandleType_Delete:
                if (deleltList != null) {
                    // Each condition value deletes one post by _id.
                    for (OfflineDeleltItem item : deleltList) {
                        sql.setLength(0);
                        sql.append("delete from ")
                                .append("offpost")
                                .append(" where ").append("_id")
                                .append("=?");
                        bindArgs = new String[]{item.getValue()};
                        db.execSQL(sql.toString(), bindArgs);
                        CMPLog.i(sql + "   " + item.getValue());
                    }
                }
                break;
        }
    }


    // region Private Methods
    private String setPinyin(String pingyin) {
        // Returns the upper-cased first character when it is an ASCII letter A to Z, otherwise the
        // bucket ZZ; null or empty input also gives ZZ. Example: zhao gives Z, while 3d or a
        // Chinese character gives ZZ.
        String letter = "";
        if (pingyin == null || "".equals(pingyin)) return "ZZ";
        String subString = pingyin.substring(0, 1);
        // The test runs after upper-casing, so lower-case initials also count as letters.
        if (subString.toUpperCase().matches("[A-Z]")) {//判断首字母是否为字母
            letter = subString.toUpperCase();
        } else {
            letter = "ZZ";
        }
        return letter;
    }

    /**
     * Record type codes read from each downloaded JSON object in updata: M, MR, L and P select the
     * member, relationship, level and post tables, and A, D and U all select the unit table.
     */
    public static final String C_sTable_Type_M = "M";
    public static final String C_sTable_Type_MR = "MR";
    public static final String C_sTable_Type_L = "L";
    public static final String C_sTable_Type_P = "P";
    public static final String C_sTable_Type_A = "A";
    public static final String C_sTable_Type_D = "D";
    public static final String C_sTable_Type_U = "U";
    /**
     * Handle values; only these two make the private builders issue SQL, and updata compares
     * delete to decide whether to parse a condition list.
     */
    public static final String C_sTable_HandleType_Insert = "insert";
    public static final String C_sTable_HandleType_Delete = "delete";


    // endregion
}
