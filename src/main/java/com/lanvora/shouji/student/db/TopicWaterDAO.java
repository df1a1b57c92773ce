/*
 * Reads and writes rows of the exercise_water table, each keyed by grade, subject, goods, course,
 * practice and topic id and carrying an int insertid. find and findTopicWater look up one topic,
 * getAllTopicsWater lists every row of a course, addTopicWater inserts a row and update rewrites
 * insertid. None of the lookups or the update filters on uid, which is only written on insert.
 * Each method opens the shared DBHelper, runs one statement and closes it. When open fails, find
 * returns false, findTopicWater an unfilled model and getAllTopicsWater an empty list.
 */
package com.lanvora.shouji.student.db;

import android.content.Context;
import android.database.Cursor;

import com.lanvora.shouji.student.bean.TopicModel;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;

public class TopicWaterDAO {

	private Context context;
	/**
	 * Helper obtained with the uid given to the constructor; opened and closed around each
	 * statement.
	 */
	private DBHelper dbhelper;

	public TopicWaterDAO(Context context,String uid) {
		this.context = context;
		dbhelper = DBHelper.getInstance(context,uid);
	}

	/**
	 * 查找对应年级，科目，商品，课程，练习以及试题ID的水印记录是否存在
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param topicid
	 * @return
	 */
	public boolean find(String gradeid,String subjectid,String goodsid,String courseid,String practiceid,String topicid) {
		boolean result=false;
		if (dbhelper.open()) {
			Cursor cursor = dbhelper.sdb
					.rawQuery("select insertid,uid,gradeid,subjectid,goodsid,courseid,practiceid,topicid from exercise_water where gradeid=? and subjectid=? and goodsid=? and courseid=? and practiceid=? and topicid=?",new String[]{gradeid,subjectid,goodsid,courseid,practiceid,topicid});
			// The loop only records that at least one row exists; none of the selected columns is
			// read.
			while (cursor.moveToNext()) {
				result=true;
			}
			cursor.close();
			dbhelper.close();
		}
		return result;
	}

	public TopicModel findTopicWater(String gradeid,String subjectid,String goodsid,String courseid,String practiceid,String topicid) {
		// The model is created before the query, so the caller gets a non-null TopicModel even
		// when no row matches or open fails. It must look at the fields, which then keep
		// TopicModel's defaults, rather than test for null.
		TopicModel exeritem = new TopicModel();
		if (dbhelper.open()) {
			Cursor cursor = dbhelper.sdb
					.rawQuery("select _id,insertid,uid,gradeid,subjectid,goodsid,courseid,practiceid,topicid from exercise_water where gradeid=? and subjectid=? and goodsid=? and courseid=? and practiceid=? and topicid=?",new String[]{gradeid,subjectid,goodsid,courseid,practiceid,topicid});
			// Only the first match is mapped; any further rows with the same six keys are ignored.
			if (cursor.moveToNext()) {
				exeritem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				exeritem.setInsertId(cursor.getInt(cursor.getColumnIndex("insertid")));
				exeritem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				exeritem.setGradeId(cursor.getString(cursor.getColumnIndex("gradeid")));
				exeritem.setSubjectId(cursor.getString(cursor.getColumnIndex("subjectid")));
				exeritem.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsid")));
				exeritem.setCoursId(cursor.getString(cursor.getColumnIndex("courseid")));
				exeritem.setPracticeId(cursor.getString(cursor.getColumnIndex("practiceid")));
				exeritem.setTopicId(cursor.getString(cursor.getColumnIndex("topicid")));
			}
			cursor.close();
			dbhelper.close();
		}
		return exeritem;
	}

	/**
	 * No existing-row check is made; callers pair this with find. Errors are logged, and the
	 * finally always closes the helper.
	 */
	public void addTopicWater(TopicModel e) {
		try {
			if (dbhelper.open()) {
				// The eight values bind in column order; insertid comes from getInsertId and is
				// the same column that update later rewrites.
				dbhelper.sdb.execSQL(
						"insert into exercise_water (insertid,uid,gradeid,subjectid,goodsid,courseid,practiceid,topicid) values (?,?,?,?,?,?,?,?)",
						new Object[] { e.getInsertId(),e.getUid(),e.getGradeId(), e.getSubjectId(),e.getGoodsId(), e.getCoursId(),e.getPracticeId(),e.getTopicId() });
			}
		} catch (Exception ex) {
			DebugUtils.exception(ex);
		} finally {
			dbhelper.close();
		}
	}

	public void update(String gradeid, String subjectid, String goodsid, String courseid, String practiceid, String topicid, int insertid) {
		if (dbhelper.open()) {
			// insertid binds first to fill the set clause, then the six keys in where-clause
			// order. A null key matches no row, so nothing changes.
			dbhelper.sdb
					.execSQL("update exercise_water set insertid=? where gradeid=? and subjectid=? and goodsid=? and courseid=? and practiceid=? and topicid=?", new Object[] {
							insertid, gradeid, subjectid, goodsid, courseid, practiceid, topicid });
			dbhelper.close();
		}
	}

	public void delete(String actionid) {
		if (dbhelper.open()) {
			dbhelper.sdb.execSQL("delete from exercise_water where actionid=?", new Object[] { actionid });
			dbhelper.close();
		}
	}

	/**
	 * 取得所有班级下，商品，课程，练习，题目的水印插入或者关闭的标记
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @return
	 */
	public List<TopicModel>  getAllTopicsWater(String gradeid,String subjectid,String goodsid,String courseid) {
		List<TopicModel> msgs = new ArrayList<TopicModel>();
		if (dbhelper.open()) {
			// Only four keys filter here, so the list covers every practice and topic of the
			// course.
			Cursor cursor = dbhelper.sdb
					.rawQuery("select _id,insertid,uid,gradeid,subjectid,goodsid,courseid,practiceid,topicid from exercise_water where gradeid=? and subjectid=? and goodsid=? and courseid=?",new String[]{gradeid,subjectid,goodsid,courseid});
			// moveToFirst guards the do-while, so an empty result skips the body and the empty
			// list is returned.
			if(cursor!=null&&cursor.moveToFirst())
			do{
				TopicModel exeritem = new TopicModel();
				exeritem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				exeritem.setInsertId(cursor.getInt(cursor.getColumnIndex("insertid")));
				exeritem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				exeritem.setGradeId(cursor.getString(cursor.getColumnIndex("gradeid")));
				exeritem.setSubjectId(cursor.getString(cursor.getColumnIndex("subjectid")));
				exeritem.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsid")));
				exeritem.setCoursId(cursor.getString(cursor.getColumnIndex("courseid")));
				exeritem.setPracticeId(cursor.getString(cursor.getColumnIndex("practiceid")));
				exeritem.setTopicId(cursor.getString(cursor.getColumnIndex("topicid")));
				// Repeats are dropped according to TopicModel.equals, which decides when two
				// mapped rows count as the same.
				if(!msgs.contains(exeritem)){
					msgs.add(exeritem);
				}
			}while(cursor.moveToNext());
			cursor.close();
			dbhelper.close();
		}
		return msgs;
	}

}
