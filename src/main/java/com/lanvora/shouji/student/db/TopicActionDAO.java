/*
 * Reads and writes answer records in the exercise_action table, mapping each row to a TopicModel.
 * Every method follows the same cycle: claim the shared DBHelper with open(), return an empty or
 * default result if that fails, run one parameterised statement, then close the cursor and the
 * helper in finally. Exceptions are logged through DebugUtils and never rethrown, so callers see a
 * failure only as an empty list, false, or a write that did not happen. The three list queries
 * select the same seventeen columns and fill TopicModel the same way; they differ only in their
 * WHERE and ORDER BY clauses.
 */
package com.lanvora.shouji.student.db;

import android.content.Context;
import android.database.Cursor;

import com.lanvora.shouji.student.bean.TopicModel;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;

public class TopicActionDAO {
	/**
	 * Process-wide singleton, so every DAO instance shares its busy flag and connection.
	 */
	private DBHelper dbhelper;

	private Context context;

	/**
	 * Passing uid also replaces the id held by the DBHelper singleton; the queries below take
	 * their filters from method arguments.
	 */
	public TopicActionDAO(Context context,
			String uid) {
		this.context = context;
		dbhelper = DBHelper.getInstance(this.context, uid);
	}

	/**
	 * 查找
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @return
	 */
	public boolean find(String gradeid, String subjectid, String goodsid,
			String courseid) {
		Cursor cursor = null;
		// Starts false, so every early exit, whether the helper is busy or an exception occurs,
		// reads as not found.
		boolean isok = false;
		try {
			// false means another operation holds the helper; the method reports not found rather
			// than waiting.
			if (!dbhelper.open()) {
				return isok;
			}
			cursor = dbhelper.sdb
					.rawQuery(
							"select insertid,uid,type,gradeid,subjectid,goodsid,"
									+ "courseid,practiceid,topicid,tipid,useranswer,isright,difficult,qgnum,totaltopicnum,currtopicnum, addtime from exercise_action where gradeid=? and subjectid=? and goodsid=? and "
									+ "courseid=?", new String[] { gradeid,
									subjectid, goodsid, courseid });
			// The loop leaves on the first row, because the method only asks whether any matching
			// record exists.
			while (cursor.moveToNext()) {
				isok = true;
				break;
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
			return isok;
		} finally {
			// The cursor is closed before dbhelper.close(), so it is released while its database
			// is still open.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			dbhelper.close();
		}
		return isok;
	}

	/**
	 * 添加答题信息
	 * 
	 * @param record
	 */
	public void addTopicAction(TopicModel record) {
		try {
			if (!dbhelper.open()) {
				return;
			}
			// The seventeen values are bound in the same order as the column list, so adding a
			// column means extending the list, the placeholders and this array together. No _id is
			// given, and SQLite assigns it through autoincrement.
			dbhelper.sdb
					.execSQL(
							"insert into exercise_action (insertid,uid,type,gradeid,subjectid,goodsid,"
									+ "courseid,practiceid,topicid,tipid,useranswer,isright,difficult,qgnum,totaltopicnum,currtopicnum, addtime) "
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { record.getInsertId(),
									record.getUid(), record.getType(),
									record.getGradeId(), record.getSubjectId(),
									record.getGoodsId(), record.getCoursId(),
									record.getPracticeId(), record.getTopicId(),
									record.getTipId(), record.getAnswer(),
									record.getIsRight(), record.getDifficult(),
									record.getQgnum(),
									record.getTotalTopicNum(),
									record.getCurTopicNum(), record.getAddtime() });
		} catch (Exception e) {
			// A failed insert is only logged, so the caller cannot tell it apart from success.
			DebugUtils.exception(e);
		} finally {
			// Runs on every exit path, including the early return and a failed insert.
			dbhelper.close();
		}
	}

	/**
	 * 获取指定科目最后一次练习题目记录
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @return
	 */
	public List<TopicModel> getAllActiconOfTopicDesc(
			String gradeid, String subjectid, String goodsid, String courseid) {
		// Created before open(), so every exit path returns a non-null list.
		List<TopicModel> msgs = new ArrayList<TopicModel>();
		Cursor cursor = null;
		try {
			if (!dbhelper.open()) {
				return msgs;
			}
			// Rows with a null lastmodifytime are excluded and the rest come newest first; the tab
			// inside the string is only whitespace to SQLite.
			cursor = dbhelper.sdb
					.rawQuery(
							"select insertid,uid,type,gradeid,subjectid,goodsid,"
									+ "courseid,practiceid,topicid,tipid,useranswer,isright,difficult,qgnum,totaltopicnum,currtopicnum, addtime from exercise_action where gradeid=? and "
									+ " subjectid=? and goodsid=? and\tcourseid=? and lastmodifytime not null order by  lastmodifytime desc",
							new String[] { gradeid, subjectid, goodsid,
									courseid });
			// moveToFirst is false for an empty result, which leaves the list empty; otherwise the
			// do-while visits every row, including the first.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					TopicModel exeritem = new TopicModel();
					// Columns are looked up by name, so the SELECT order can change without
					// touching this mapping.
					int insertId = cursor.getInt(cursor
							.getColumnIndex("insertid"));
					exeritem.setInsertId(insertId);
					String type = cursor.getString(cursor
							.getColumnIndex("type"));
					exeritem.setType(type);
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					exeritem.setUid(uid);
					String sgradeid = cursor.getString(cursor.getColumnIndex("gradeid"));
					exeritem.setGradeId(sgradeid);
					String ssubjectid = cursor.getString(cursor.getColumnIndex("subjectid"));
					exeritem.setSubjectId(ssubjectid);
					String classid = cursor.getString(cursor
							.getColumnIndex("goodsid"));
					exeritem.setGoodsId(classid);
					String courseId = cursor.getString(cursor
							.getColumnIndex("courseid"));
					exeritem.setCoursId(courseId);
					String practiceid = cursor.getString(cursor
							.getColumnIndex("practiceid"));
					exeritem.setPracticeId(practiceid);
					String topicid = cursor.getString(cursor
							.getColumnIndex("topicid"));
					exeritem.setTopicId(topicid);
					String tipid = cursor.getString(cursor
							.getColumnIndex("tipid"));
					exeritem.setTipId(tipid);
					String answer = cursor.getString(cursor
							.getColumnIndex("useranswer"));
					exeritem.setAnswer(answer);
					String isright = cursor.getString(cursor
							.getColumnIndex("isright"));
					exeritem.setIsRight(isright);
					String difficult = cursor.getString(cursor
							.getColumnIndex("difficult"));
					exeritem.setDifficult(difficult);
					String qgnum = cursor.getString(cursor
							.getColumnIndex("qgnum"));
					exeritem.setQgnum(qgnum);
					String totaltopicnum = cursor.getString(cursor
							.getColumnIndex("totaltopicnum"));
					exeritem.setTotalTopicNum(totaltopicnum);
					// currtopicnum and addtime are declared VARCHAR but read with getInt and
					// getLong; SQLite converts numeric text, and a non-numeric value reads as 0.
					int currtopicnum = cursor.getInt(cursor
							.getColumnIndex("currtopicnum"));
					exeritem.setCurTopicNum(currtopicnum);
					long addtime = cursor.getLong(cursor
							.getColumnIndex("addtime"));
					exeritem.setAddtime(addtime);
					// List.contains uses TopicModel.equals, so rows it treats as equal are added
					// once, keeping the first in cursor order. Each check scans the whole list, so
					// the loop's cost grows quadratically with the row count.
					if (!msgs.contains(exeritem)) {
						msgs.add(exeritem);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure partway through returns the rows mapped so far, not an empty list.
			DebugUtils.exception(e);
			return msgs;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			dbhelper.close();
		}
		return msgs;
	}

	/**
	 * 获取指定科目指定ID下列表
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @param insertid
	 * @return
	 */
	public List<TopicModel> getAllActiconOfTopic(
			String gradeid, String subjectid, String goodsid, String courseid,
			int insertid) {
		List<TopicModel> msgs = new ArrayList<TopicModel>();
		Cursor cursor = null;
		try {
			if (!dbhelper.open()) {
				return msgs;
			}
			// insertid is bound as text, so 5 becomes "5"; the column's INTEGER affinity converts
			// it back to a number for the comparison.
			cursor = dbhelper.sdb
					.rawQuery(
							"select insertid,uid,type,gradeid,subjectid,goodsid,"
									+ "courseid,practiceid,topicid,tipid,useranswer,isright,difficult,qgnum,totaltopicnum,currtopicnum, addtime from exercise_action where gradeid=? and "
									+ " subjectid=? and goodsid=? and\tcourseid=? and insertid=?",
							new String[] { gradeid, subjectid, goodsid,
									courseid, insertid + "" });
			// Every row matching the five filters is mapped; several rows usually share one
			// insertid.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					TopicModel exeritem = new TopicModel();
					int insertId = cursor.getInt(cursor
							.getColumnIndex("insertid"));
					exeritem.setInsertId(insertId);
					String type = cursor.getString(cursor
							.getColumnIndex("type"));
					exeritem.setType(type);
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					exeritem.setUid(uid);
					String sgradeid = cursor.getString(cursor.getColumnIndex("gradeid"));
					exeritem.setGradeId(sgradeid);
					String ssubjectid = cursor.getString(cursor.getColumnIndex("subjectid"));
					exeritem.setSubjectId(ssubjectid);
					String classid = cursor.getString(cursor
							.getColumnIndex("goodsid"));
					exeritem.setGoodsId(classid);
					String courseId = cursor.getString(cursor
							.getColumnIndex("courseid"));
					exeritem.setCoursId(courseId);
					String practiceid = cursor.getString(cursor
							.getColumnIndex("practiceid"));
					exeritem.setPracticeId(practiceid);
					String topicid = cursor.getString(cursor
							.getColumnIndex("topicid"));
					exeritem.setTopicId(topicid);
					String tipid = cursor.getString(cursor
							.getColumnIndex("tipid"));
					exeritem.setTipId(tipid);
					String answer = cursor.getString(cursor
							.getColumnIndex("useranswer"));
					exeritem.setAnswer(answer);
					String isright = cursor.getString(cursor
							.getColumnIndex("isright"));
					exeritem.setIsRight(isright);
					String difficult = cursor.getString(cursor
							.getColumnIndex("difficult"));
					exeritem.setDifficult(difficult);
					String qgnum = cursor.getString(cursor
							.getColumnIndex("qgnum"));
					exeritem.setQgnum(qgnum);
					String totaltopicnum = cursor.getString(cursor
							.getColumnIndex("totaltopicnum"));
					exeritem.setTotalTopicNum(totaltopicnum);
					int currtopicnum = cursor.getInt(cursor
							.getColumnIndex("currtopicnum"));
					exeritem.setCurTopicNum(currtopicnum);
					long addtime = cursor.getLong(cursor
							.getColumnIndex("addtime"));
					exeritem.setAddtime(addtime);
					if (!msgs.contains(exeritem)) {
						msgs.add(exeritem);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
			return msgs;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			dbhelper.close();
		}
		return msgs;
	}

	/**
	 * 更新
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param topicid
	 * @param insertid
	 */
	public void update(String gradeid, String subjectid, String goodsid,
			String courseid, String practiceid, String topicid, int insertid) {
		try {
			// If the helper is busy, the update is skipped and the caller is not told.
			if (!dbhelper.open()) {
				return;
			}
			// Rewrites insertid on every row matching all six filters; uid is not among them, so
			// rows of any user can match.
			dbhelper.sdb
					.execSQL(
							"update exercise_action set insertid=? where gradeid=? and subjectid=? and goodsid=? and courseid=? "
									+ "and practiceid=? and topicid=?",
							new Object[] { insertid, gradeid, subjectid,
									goodsid, courseid, practiceid, topicid });
		} catch (Exception e) {
			// Errors are only logged, so the caller cannot tell a failed update from one that
			// matched no rows.
			DebugUtils.exception(e);
		} finally {
			dbhelper.close();
		}
	}

	/**
	 * 删除
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @param topicid
	 * @param uid
	 */
	public void deleteDbByAllIds(String gradeid, String subjectid, String goodsid,
			String courseid, String topicid, String uid) {
		try {
			if (!dbhelper.open()) {
				return;
			}
			// Removes every answer to one topic for one user within the given grade, subject,
			// goods and course; zero matches is not an error.
			dbhelper.sdb
					.execSQL(
							"delete from exercise_action where gradeid=? and subjectid=? and goodsid=? and courseid=? "
									+ "and topicid=? and uid=?",
							new Object[] { gradeid, subjectid, goodsid,
									courseid, topicid, uid });
		} catch (Exception e) {
			DebugUtils.exception(e);
		} finally {
			dbhelper.close();
		}
	}
	
	/**
	 * 删除
	 * 
	 * @param gradeid
	 * @param subjectid
	 * @param goodsid
	 * @param courseid
	 * @param insertId
	 * @param uid
	 */
	public void deleteDbByAllInsertIds(String gradeid, String subjectid, String goodsid,
			String courseid, int insertId, String uid) {
		try {
			if (!dbhelper.open()) {
				return;
			}
			// Same filters as deleteDbByAllIds, but keyed by insertid, so it removes every row
			// written with that id for the user.
			dbhelper.sdb
					.execSQL(
							"delete from exercise_action where gradeid=? and subjectid=? and goodsid=? and courseid=? "
									+ "and insertid=? and uid=?",
							new Object[] { gradeid, subjectid, goodsid,
									courseid, insertId, uid });
		} catch (Exception e) {
			DebugUtils.exception(e);
		} finally {
			dbhelper.close();
		}
	}

	/**
	 * 求出全部做的题目
	 * 
	 * @return
	 */
	public List<TopicModel> findAllExercises() {
		// Stays empty if the helper is busy or the query fails before the first row.
		List<TopicModel> msgs = new ArrayList<TopicModel>();
		Cursor cursor = null;
		try {
			if (!dbhelper.open()) {
				return msgs;
			}
			// No WHERE clause and null selection arguments return rows for every user and course
			// in the table.
			cursor = dbhelper.sdb
					.rawQuery(
							"select insertid,uid,type,gradeid,subjectid,goodsid,"
									+ "courseid,practiceid,topicid,tipid,useranswer,isright,difficult,qgnum,totaltopicnum,currtopicnum, addtime from exercise_action",
							null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					TopicModel exeritem = new TopicModel();
					int insertId = cursor.getInt(cursor
							.getColumnIndex("insertid"));
					exeritem.setInsertId(insertId);
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					exeritem.setUid(uid);
					String type = cursor.getString(cursor
							.getColumnIndex("type"));
					exeritem.setType(type);
					String gradeid = cursor.getString(cursor.getColumnIndex("gradeid"));
					exeritem.setGradeId(gradeid);
					String subjectid = cursor.getString(cursor.getColumnIndex("subjectid"));
					exeritem.setSubjectId(subjectid);
					String classid = cursor.getString(cursor
							.getColumnIndex("goodsid"));
					exeritem.setGoodsId(classid);
					String courseId = cursor.getString(cursor
							.getColumnIndex("courseid"));
					exeritem.setCoursId(courseId);
					String practiceid = cursor.getString(cursor
							.getColumnIndex("practiceid"));
					exeritem.setPracticeId(practiceid);
					String topicid = cursor.getString(cursor
							.getColumnIndex("topicid"));
					exeritem.setTopicId(topicid);
					String tipid = cursor.getString(cursor
							.getColumnIndex("tipid"));
					exeritem.setTipId(tipid);
					String answer = cursor.getString(cursor
							.getColumnIndex("useranswer"));
					exeritem.setAnswer(answer);
					String isright = cursor.getString(cursor
							.getColumnIndex("isright"));
					exeritem.setIsRight(isright);
					String difficult = cursor.getString(cursor
							.getColumnIndex("difficult"));
					exeritem.setDifficult(difficult);
					String qgnum = cursor.getString(cursor
							.getColumnIndex("qgnum"));
					exeritem.setQgnum(qgnum);
					String totaltopicnum = cursor.getString(cursor
							.getColumnIndex("totaltopicnum"));
					exeritem.setTotalTopicNum(totaltopicnum);
					int currtopicnum = cursor.getInt(cursor
							.getColumnIndex("currtopicnum"));
					exeritem.setCurTopicNum(currtopicnum);
					long addtime = cursor.getLong(cursor
							.getColumnIndex("addtime"));
					exeritem.setAddtime(addtime);
					// Same equals-based de-duplication as the other list queries, keeping the
					// first occurrence in table order.
					if (!msgs.contains(exeritem)) {
						msgs.add(exeritem);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
			return msgs;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			dbhelper.close();
		}
		return msgs;
	}

}
