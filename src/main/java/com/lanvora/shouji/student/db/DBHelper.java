/*
 * Keeps one process-wide handle to the app's SQLite database, created lazily by getInstance. Its
 * nested SQLiteOpenHelper creates the four tables from the SQL constants the first time the file
 * is opened. Callers pair open(), which builds a new helper and a writable database and sets a
 * busy flag, with close(), which releases both and clears the flag. While the flag is set, open()
 * returns false.
 */
package com.lanvora.shouji.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import shouji.gexing.framework.utils.DebugUtils;

public class DBHelper {

	private Context ctx = null;

	/**
	 * Writable database from the last successful open(); callers run SQL on it directly until
	 * close().
	 */
	public SQLiteDatabase sdb;

	private static DBHelper dbhelper = null;

	private SqliteHelper sqhelper;

	private static String uid = "";

	private DBHelper(Context context) {
		ctx = context;
	}

	/**
	 * Creates the singleton on the first call only; later calls keep the first context and just
	 * replace the stored user id.
	 */
	public static DBHelper getInstance(Context context,
			String userId) {
		uid = userId;
		if (dbhelper == null) {
			dbhelper = new DBHelper(context);
		}
		return dbhelper;
	}

	/**
	 * 试卷
	 */
	public static final String TAB_EXERCISE_ACTION = "exercise_action";

	/**
	 * 流的题目
	 */
	public static final String TAB_EXERCISE_WATER = "exercise_water";

	/**
	 * 下载暂存题目
	 */
	public static final String TAB_TOPICDOWNLOAD = "topicdownload";

	/**
	 * 练习结果
	 */
	public static final String TAB_TOPICRESULT = "topicresult";

	/**
	 * onCreate runs only when the database file does not exist yet; with version fixed at 1,
	 * onUpgrade is never triggered.
	 */
	private static class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context paramContext) {
			// The file name is DATABASE_NAME + DATABASE_SUFFIX, e.g. "lanvora_student" + ".db" =
			// "lanvora_student.db".
			super(paramContext, DATABASE_NAME + DATABASE_SUFFIX, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS makes each statement a no-op for a table already present.
			db.execSQL(SQL_CREATE_EXERCISE_WATER);
			db.execSQL(SQL_CREATE_EXERCISE_ACTION);
			db.execSQL(SQL_CREATE_TOPICDOWNLOAD);
			db.execSQL(SQL_CREATE_TOPICRESULT);
			System.out.println("SqliteHelper---SQL_CREATE_TOPICDOWNLOAD");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static final String DATABASE_SUFFIX = ".db";

	private static final String DATABASE_NAME = "lanvora_student";

	private static final int version = 1;

	public boolean isDatabaseOprating = false;

	/**
	 * While the flag is set this returns false without touching the database, so callers must
	 * treat false as a skipped operation.
	 */
	public synchronized boolean open() {
		if (!isDatabaseOprating) {
			isDatabaseOprating = true;
			sqhelper = new SqliteHelper(ctx);
			sdb = sqhelper.getWritableDatabase();
			return true;
		}
		return false;
	}

	/**
	 * If called before any open(), sqhelper is null; the exception is caught and logged, and sdb
	 * is closed only if it exists.
	 */
	public synchronized void close() {
		try {
			sqhelper.close();
			isDatabaseOprating = false;
			sdb.close();
		} catch (Exception e) {
			if (sdb != null) {
				sdb.close();
			}
			DebugUtils.exception(e);
		}
	}

	/**
	 * 水题的数据表
	 */
	private static final String SQL_CREATE_EXERCISE_WATER = "CREATE TABLE IF NOT EXISTS exercise_water (_id INTEGER PRIMARY KEY autoincrement, "
			+ "insertid INTEGER,uid VARCHAR,gradeid VARCHAR,subjectid VARCHAR,goodsid VARCHAR,"
			+ "courseid VARCHAR,practiceid VARCHAR,topicid VARCHAR);";

	/**
	 * 试卷
	 */
	private static final String SQL_CREATE_EXERCISE_ACTION = "CREATE TABLE IF NOT EXISTS exercise_action (_id INTEGER PRIMARY KEY autoincrement, "
			+ "insertid INTEGER,uid VARCHAR,type VARCHAR,gradeid VARCHAR,subjectid VARCHAR,goodsid VARCHAR,"
			+ "courseid VARCHAR,practiceid VARCHAR,topicid VARCHAR,tipid VARCHAR,useranswer VARCHAR,"
			+ "isright VARCHAR,difficult VARCHAR,qgnum VARCHAR,totaltopicnum VARCHAR,currtopicnum VARCHAR,addtime VARCHAR);";
	
	/**
	 * 下载暂存题目
	 */
	private static final String SQL_CREATE_TOPICDOWNLOAD = "CREATE TABLE IF NOT EXISTS topicdownload (_id INTEGER PRIMARY KEY autoincrement, "
			+ "uid VARCHAR,gradeid VARCHAR,subjectid VARCHAR,goodsid VARCHAR,"
			+ "courseid VARCHAR,practicemode VARCHAR,practiceid VARCHAR,topicurl VARCHAR,topicid VARCHAR,practicenum VARCHAR,topiccurrentnum INTEGER);";
	
	/**
	 * 练习结果
	 */
	private static final String SQL_CREATE_TOPICRESULT = "CREATE TABLE IF NOT EXISTS topicresult (_id INTEGER PRIMARY KEY autoincrement, "
			+ "uid VARCHAR,gradeid VARCHAR,subjectid VARCHAR,goodsid VARCHAR,"
			+ "courseid VARCHAR,practiceid VARCHAR,topicnum VARCHAR,tipnum VARCHAR,tipscount VARCHAR,errornum INTEGER,isviewanswer VARCHAR,qgnum VARCHAR);";
	
}
