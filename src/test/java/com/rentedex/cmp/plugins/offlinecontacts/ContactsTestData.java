package com.rentedex.cmp.plugins.offlinecontacts;

import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.speech.SpeechTestSupport;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small organisation for the offline-contacts tests, written as the server stand-in's data
 * folder (contacts/<T>.txt, one change per line, and contacts/accountSet.json): unit 100 with
 * departments 101 and 102, and members 1 张三, 2 李四 (研发部) and 3 王五 (财务部).
 */
public class ContactsTestData {

    /** Every member of unit 100 visible, phones and levels shown. */
    public static final String ALL_VISIBLE =
            "[{\"accountId\":\"100\",\"accessable\":1,\"setting\":{\"viewSetType\":1,\"keyInfoSet\":1,\"keyInfoType\":1}}]";

    /**
     * Writes one file per type (A, D, P, L, M, MR), each holding insert lines, plus
     * accountSet.json. It returns dir itself, not the contacts folder, and that is the folder a
     * ServerStub is built on.
     */
    public static File write(File dir, String accountSet) throws IOException {
        File c = new File(dir, "contacts");
        c.mkdirs();
        // Each level's "pa" code appends four digits to its parent's code: the unit is 0001, its
        // departments 00010001 and 00010002. "fa" is -1 only for the top unit.
        put(c, "A", line("A", "{\"oId\":\"100\",\"aId\":\"100\",\"n\":\"总公司\",\"s\":1,\"fa\":\"-1\",\"sc\":-1,\"t\":\"Account\",\"v\":1,\"pa\":\"0001\"}"));
        put(c, "D", line("D", "{\"oId\":\"101\",\"aId\":\"100\",\"n\":\"研发部\",\"s\":1,\"fa\":\"100\",\"t\":\"Department\",\"v\":1,\"pa\":\"00010001\"}")
                + line("D", "{\"oId\":\"102\",\"aId\":\"100\",\"n\":\"财务部\",\"s\":2,\"fa\":\"100\",\"t\":\"Department\",\"v\":1,\"pa\":\"00010002\"}"));
        put(c, "P", line("P", "{\"oId\":\"201\",\"n\":\"工程师\",\"s\":1,\"aId\":\"100\",\"v\":1}")
                + line("P", "{\"oId\":\"202\",\"n\":\"会计\",\"s\":2,\"aId\":\"100\",\"v\":1}"));
        put(c, "L", line("L", "{\"oId\":\"301\",\"n\":\"经理\",\"s\":1,\"aId\":\"100\",\"sc\":2,\"l\":1,\"gl\":\"1\",\"v\":1}")
                + line("L", "{\"oId\":\"302\",\"n\":\"职员\",\"s\":2,\"aId\":\"100\",\"sc\":0,\"l\":2,\"gl\":\"2\",\"v\":1}"));
        put(c, "M", member("1", "张三", "zhangsan", 1) + member("2", "李四", "lisi", 2) + member("3", "王五", "wangwu", 3));
        // Each relation ties a member to a department, post and level. For example, 403 puts
        // member 3 in 102 with post 202 and level 302.
        put(c, "MR", relation("401", "1", "101", "201", "301") + relation("402", "2", "101", "201", "302")
                + relation("403", "3", "102", "202", "302"));
        Files.write(new File(c, "accountSet.json").toPath(), accountSet.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /**
     * The numbers are built by string concatenation, so n must stay a single digit to keep
     * eleven-digit mobiles: "1380000000" + 3 gives 13800000003.
     */
    private static String member(String id, String name, String py, int n) {
        return line("M", "{\"oId\":\"" + id + "\",\"n\":\"" + name + "\",\"s\":" + n + ",\"py\":\"" + py
                + "\",\"off\":\"1380000000" + n + "\",\"te\":\"010-000" + n + "\",\"em\":\"" + py
                + "@example.com\",\"ins\":1,\"v\":1,\"ws\":\"Account|100\"}");
    }

    private static String relation(String id, String mid, String did, String pid, String lid) {
        return line("MR", "{\"oId\":\"" + id + "\",\"mId\":\"" + mid + "\",\"aId\":\"100\",\"dId\":\"" + did
                + "\",\"pId\":\"" + pid + "\",\"lId\":\"" + lid + "\",\"show_tel\":1,\"show_level\":1,\"available_contacts\":1,\"t\":1}");
    }

    /**
     * Each line is one JSON object ending in a newline, so a file reads back with one object per
     * readAllLines entry.
     */
    private static String line(String type, String entity) {
        return "{\"type\":\"" + type + "\",\"handle\":\"insert\",\"entity\":" + entity + "}\n";
    }

    private static void put(File dir, String type, String lines) throws IOException {
        Files.write(new File(dir, type + ".txt").toPath(), lines.getBytes(StandardCharsets.UTF_8));
    }

    /** Logs 张三 (member 1 of unit 100) in on the given server; a new server id gives a new database. */
    public static void login(String serverUrl) {
        // These ids match relation 401 (department 101, post 201, level 301), so the logged-in
        // user is member 1 as the data files describe it.
        UserInfo user = new UserInfo();
        user.setUserID("1");
        user.setAccountID("100");
        user.setDepartmentID("101");
        user.setPostID("201");
        user.setLevelID("301");
        SpeechTestSupport.login(serverUrl, user);
    }

    /**
     * Puts members in Realm as the download leaves them, for user 1 on the current server, in the given
     * order: each row is {id, name, name spelling, spelling's first letter, mobile phone}.
     */
    public static void downloadedMembers(String[][] rows) {
        // Deleting first makes the rows given the whole table, and an empty array leaves it empty.
        // Rows keep the given order.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(OffUserRealmObj.class);
        for (String[] row : rows) {
            OffUserRealmObj u = new OffUserRealmObj();
            // Rows carry the current server's id, so log in before calling this. Rows written
            // under one server are not found after logging in to another.
            u.setServerID(ServerInfoManager.getServerInfo().getServerID());
            u.setUserID("1");
            u.setId(row[0]);
            u.setName(row[1]);
            u.setNameSpell(row[2]);
            u.setNameFpell(row[3]);
            u.setMobilePhone(row[4]);
            realm.copyToRealm(u);
        }
        realm.commitTransaction();
        realm.close();
    }
}
