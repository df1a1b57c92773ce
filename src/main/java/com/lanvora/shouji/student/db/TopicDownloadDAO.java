/*
 * Keeps one download-progress row per user, goods, course and practice in the topicdownload table.
 * It can test for such a row, read it into a TopicModel, insert one, and rewrite its practice
 * mode, current topic number or practice count. Each method opens the shared DBHelper, runs one
 * statement on its sdb database and closes the helper again, so no call holds the connection open
 * for the next one. When open returns false, no statement runs and the read methods return false
 * or null. Callers check with find before addTopicWater, because the insert does not look for an
 * existing row.
 */
package com.lanvora.shouji.student.db;

import android.content.Context;
import android.database.Cursor;

import com.lanvora.shouji.student.bean.TopicModel;
import com.umeng.socom.Log;

public class TopicDownloadDAO {

	private Context context;
	/**
	 * Helper obtained from DBHelper.getInstance with the uid given to the constructor; every
	 * method opens it for a single statement and closes it afterwards.
	 */
	private DBHelper dbhelper;

	public TopicDownloadDAO(Context context,String uid) {
		this.context = context;
		dbhelper = DBHelper.getInstance(context,uid);
	}

	/**
	 * 查找对应商品，课程，以及试题ID是否已有下载记录
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param uid
	 * @return
	 */
	public boolean find(String goodsid,String courseid,String practiceid,String uid) {
		boolean result=false;
		Cursor cursor;
		if (dbhelper.open()) {
			// A null or empty practiceid drops that column from the filter, so any row with the
			// same goods, course and uid counts. For example, goodsid g1, courseid c1 and a null
			// practiceid match a row stored with practiceid p7.
			if (practiceid != null && !"".equals(practiceid)) {
				cursor = dbhelper.sdb
						.rawQuery("select uid,gradeid,subjectid,goodsid,courseid,practicemode,practiceid,topicurl,topicid,topiccurrentnum,practicenum from topicdownload where goodsid=? and courseid=? and practiceid=? and uid=?",
							new String[] {goodsid,courseid,practiceid,uid });
			} else {
				cursor = dbhelper.sdb
						.rawQuery("select uid,gradeid,subjectid,goodsid,courseid,practicemode,practiceid,topicurl,topicid,topiccurrentnum,practicenum from topicdownload where goodsid=? and courseid=? and uid=?",
								new String[] {goodsid,courseid,uid });
			}
			// Only whether a first row exists matters; none of the selected columns is read.
			if (cursor.moveToNext()) {
				result=true;
			}
			cursor.close();
			dbhelper.close();
		}
		return result;
	}

	public TopicModel findTopicWater(String goodsid,String courseid,String practiceid,String uid) {
		TopicModel exeritem=null;
		Cursor cursor;
		if (dbhelper.open()) {
			// Same fallback as find: without a practiceid, the first row for the goods, course and
			// uid is returned, whichever practice it belongs to.
			if (practiceid != null && !"".equals(practiceid)) {
				cursor = dbhelper.sdb
						.rawQuery("select _id,uid ,gradeid,subjectid ,goodsid,courseid,practicemode,practiceid ,topicurl,topicid,topiccurrentnum,practicenum from topicdownload where goodsid=? and courseid=? and practiceid=? and uid=?",
								new String[] {goodsid,courseid,practiceid,uid });
			} else {
				cursor = dbhelper.sdb
						.rawQuery("select _id,uid ,gradeid,subjectid ,goodsid,courseid,practicemode,practiceid ,topicurl,topicid,topiccurrentnum,practicenum from topicdownload where goodsid=? and courseid=? and uid=?",
								new String[] {goodsid,courseid,uid });
			}
			// Only the first matching row is mapped. The result stays null when no row matches or
			// the helper fails to open.
			if (cursor.moveToNext()) {
				exeritem = new TopicModel();
				exeritem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				exeritem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				exeritem.setGradeId(cursor.getString(cursor.getColumnIndex("gradeid")));
				exeritem.setSubjectId(cursor.getString(cursor.getColumnIndex("subjectid")));
				exeritem.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsid")));
				exeritem.setCoursId(cursor.getString(cursor.getColumnIndex("courseid")));
				exeritem.setPracticemode(cursor.getString(cursor.getColumnIndex("practicemode")));
				exeritem.setPracticeId(cursor.getString(cursor.getColumnIndex("practiceid")));
				exeritem.setUrl(cursor.getString(cursor.getColumnIndex("topicurl")));
				exeritem.setTopicId(cursor.getString(cursor.getColumnIndex("topicid")));
				// topiccurrentnum is read as an int and practicenum as a string, matching the
				// types that update and updatePracticenum write.
				exeritem.setCurTopicNum(cursor.getInt(cursor.getColumnIndex("topiccurrentnum")));
				exeritem.setPracticenum(cursor.getString(cursor.getColumnIndex("practicenum")));
			}
			cursor.close();
			dbhelper.close();
		}
		return exeritem;
	}

	/**
	 * Inserts without checking for an existing row, so call find first to avoid a second row for
	 * the same keys. Any exception is logged and not rethrown, so the caller cannot tell whether
	 * the row was written.
	 */
	public void addTopicWater(TopicModel e) {
		try {
			if (dbhelper.open()) {
				// The eleven values bind to the listed columns in order; _id is not among them.
				dbhelper.sdb.execSQL(
								"insert into topicdownload (uid ,gradeid,subjectid ,goodsid,courseid,practicemode,practiceid ,topicurl,topicid,topiccurrentnum,practicenum) values (?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { e.getUid(),e.getGradeId(), e.getSubjectId(),
										e.getGoodsId(), e.getCoursId(),e.getPracticemode(),e.getPracticeId(),e.getUrl(),
										e.getTopicId(),e.getCurTopicNum(),e.getPracticenum() });
			}
		} catch (Exception ex) {
			Log.e("addTopicWater : " + ex.toString(), "TopicDownloadDAO");
		} finally {
			// The finally closes the helper both after a thrown insert and after open has returned
			// false.
			dbhelper.close();
		}
	}

	/**
	 * 更新当前套题的练习方式和下载进度
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param practicemode 习题的上复习方式
	 * @param uid
	 * @param topiccurrentnum
	 */
	public void update(String goodsid, String courseid, String practiceid, String practicemode,String uid,int topiccurrentnum) {
		try {
			if (dbhelper.open()) {
				// Unlike find, practiceid is always part of the match, so a null practiceid
				// matches no row, because SQL equality with NULL is never true. A call that
				// matches no row changes nothing and reports nothing.
				dbhelper.sdb
						.execSQL("update topicdownload set practicemode=? , topiccurrentnum=? where goodsid=? and courseid=? and practiceid=? and uid=?", new Object[] {
								practicemode,topiccurrentnum,goodsid,courseid,practiceid ,uid });
			}
		} catch (Exception e) {
			Log.e("update : " + e.toString(), "TopicDownloadDAO");

		} finally {
			dbhelper.close();
		}
	}

	public void updatePracticenum(String goodsid, String courseid, String practiceid, String practicenum,String uid) {
		// There is no catch here, so an SQL exception reaches the caller once the finally has
		// closed the helper.
		try {
			if (dbhelper.open()) {
				dbhelper.sdb
						.execSQL("update topicdownload set practicenum=?  where goodsid=? and courseid=? and practiceid=? and uid=?", new Object[] {
								practicenum,goodsid,courseid,practiceid ,uid });
			}
		} finally {
			dbhelper.close();
		}
	}
}
