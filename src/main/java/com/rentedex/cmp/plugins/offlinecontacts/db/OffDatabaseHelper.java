/*
 * Creates and upgrades the local SQLite store for offline contacts, made of five tables:
 * offmember, offunit, offrelationship, offlevel and offpost. On first creation onCreate runs the
 * three statements in sqls, then the offlevel and offpost statements, then seeds each of those two
 * tables with a row whose _id is -1. On any version change onUpgrade drops every table listed in
 * tables and reruns onCreate, so local data is discarded rather than migrated. The instance fields
 * sqlStatements and tableNames just point at the static arrays, and close only adds a log line.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentedex.uc.utils.CMPLog;

/**
 * 数据库工具类
 * 
 */
public class OffDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
	 * database, which empties all five tables.
	 */
	private static final int DB_VERSION = 1;

	private static final String[] sqls = {
			"CREATE TABLE IF NOT EXISTS offmember (_id INTEGER PRIMARY KEY,name varchar,sortid INTEGER,spell varchar,fspell varchar,mobilephone varchar,tel varchar,ws varchar,email varchar,ins INTEGER,view INTEGER,mark INTEGER,elevel varchar,epost varchar,expanding1 varchar,expanding2 varchar,expanding3 varchar,expanding4 varchar);",
			"CREATE TABLE IF NOT EXISTS offunit (_id INTEGER PRIMARY KEY,name varchar,sortid INTEGER,parentid INTEGER,scope INTEGER,type varchar,internal varchar,view INTEGER,path varchar,org_mark varchar,expanding1 varchar,expanding2 varchar,expanding3 varchar,expanding4 varchar);",
			"CREATE TABLE IF NOT EXISTS offrelationship (_id INTEGER PRIMARY KEY,mid INTEGER,aid INTEGER,did INTEGER,pid INTEGER,lid INTEGER,show_tel INTEGER,show_level INTEGER,available_flow INTEGER,available_form INTEGER,available_edoc INTEGER,available_contacts INTEGER,type varchar,expanding1 varchar,expanding2 varchar,expanding3 varchar,expanding4 varchar);" };

	private static final String creatLevel = "CREATE TABLE IF NOT EXISTS offlevel (_id INTEGER PRIMARY KEY,name varchar,sortid INTEGER,mark varchar,accountid INTEGER,scope INTEGER,levelid INTEGER,grouplevelid INTEGER,view INTEGER,expanding1 varchar,expanding2 varchar,expanding3 varchar,expanding4 varchar);";

	private static final String creatPost = "CREATE TABLE IF NOT EXISTS offpost (_id INTEGER PRIMARY KEY,name varchar,sortid INTEGER,accountid INTEGER,mark varchar,view INTEGER,expanding1 varchar,expanding2 varchar,expanding3 varchar,expanding4 varchar);";
	/**
	 * Names of every table onCreate creates; onUpgrade drops exactly these, so a table added to
	 * onCreate must also be listed here or it survives upgrades and its CREATE TABLE IF NOT EXISTS
	 * keeps the old schema.
	 */
	public static final String[] tables = { "offlevel",
			"offmember", "offpost",
			"offunit", "offrelationship", };

	private String[] sqlStatements;
	private String[] tableNames;

	// 填写数据库初始化参数...
	public OffDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DB_VERSION);
		CMPLog.i("offc", "初始化数据库"+name);
		sqlStatements = sqls;
		tableNames = tables;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		CMPLog.i("offc", "打开数据库");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : sqlStatements) {
			db.execSQL(sql);
		}
		// offlevel and offpost must exist before the seed rows below are written into them.
		db.execSQL(creatLevel);
		db.execSQL(creatPost);

		// REPLACE removes any existing row with the same _id before inserting, so this -1 seed row
		// cannot fail on a duplicate primary key.
		StringBuffer sql = new StringBuffer();
		sql.append("replace into ").append("offlevel")
				.append("(").append("_id").append(",")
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
				.append("values('-1','外部人员','-1','-1','-1','0','-1','-1',1,'','','','')");
		db.execSQL(sql.toString());

		StringBuffer sql1 = new StringBuffer();
		sql1.append("replace into ").append("offpost")
				.append("(").append("_id").append(",")
				.append("name").append(",")
				.append("sortid").append(",")
				.append("accountid").append(",")
				.append("mark").append(",")
				.append("view").append(",")
				.append("expanding1").append(",")
				.append("expanding2").append(",")
				.append("expanding3").append(",")
				.append("expanding4").append(")")
				.append("values('-1','外部人员','-1','-1','-1','1','','','','')");
		db.execSQL(sql1.toString());
	}

	@Override
	public synchronized void close() {
		CMPLog.i("offc", "##关闭数据库");
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drops must come before onCreate, because its IF NOT EXISTS statements would
		// otherwise leave old tables and columns untouched.
		for (String tablename : tableNames) {
			String sql = "DROP TABLE " + tablename;
			db.execSQL(sql);
		}

		onCreate(db);
	}

}
