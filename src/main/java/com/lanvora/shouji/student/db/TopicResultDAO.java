/*
 * Records how a user did on each topic number of a practice in the topicresult table: hint count,
 * error count, whether the answer was viewed, and a qgnum value. Callers pass the five keys (uid,
 * goods, course, practice and topic number) to find and use the answer to choose between
 * addTopicResult and update. getAnswerOfTopicDesc reads back a whole practice, sorted by topic
 * number. Every method opens the DBHelper for one statement and closes it in a finally block.
 * Failures are logged through DebugUtils or printStackTrace rather than thrown, so callers learn
 * nothing of them.
 */
package com.lanvora.shouji.student.db;

import android.content.Context;
import android.database.Cursor;

import com.lanvora.shouji.student.bean.TopicAnswerModel;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;

/**
 * 每道试题的结果的查询和保存
 *
 */
public class TopicResultDAO {

	private Context context;
	/**
	 * Helper obtained with the uid given to the constructor; each method below opens it and closes
	 * it again in its finally block.
	 */
	private DBHelper dbhelper;

	public TopicResultDAO(Context context,String uid) {
		this.context = context;
		dbhelper = DBHelper.getInstance(context,uid);
	}

	/**
	 * Stores one answer row per topic number without checking for duplicates; use find to choose
	 * between this and update. Exceptions are logged but not rethrown, so to the caller a failed
	 * insert looks the same as a successful one.
	 */
	public void addTopicResult(TopicAnswerModel e) {
		try {
			if (dbhelper.open()) {
				// The values are not checked, so a null topic number is bound as NULL. Such rows
				// are never returned by getAnswerOfTopicDesc, whose query requires topicnum not
				// null.
				dbhelper.sdb.execSQL(
								"insert into topicresult (uid ,gradeid,subjectid ,goodsid,courseid,practiceid,topicnum,tipscount,errornum,isviewanswer,qgnum) values (?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { e.getUid(),e.getGradeid(), e.getSubjectid(),
										e.getGoodsid(), e.getCourseid(),e.getPracticeid(),e.getTopicNum(),e.getTipsCount(),e.getErrorNum(),e.getIsViewAnswer(),e.getQgNum() });
			}
		} catch (Exception ex) {
			DebugUtils.exception(ex);
		} finally {
			dbhelper.close();
		}
	}

	/**
	 * 更新数据库的错误次数和做试题的保存
	 * @param uid
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param topicNum
	 * @param tipsCount
	 * @param errornum
	 * @param isViewAnswer
	 * @param qgNum
	 */
	public void update(String uid ,String goodsid, String courseid, String practiceid,String topicNum,String tipsCount,int errornum,String isViewAnswer,String qgNum) {
		try {
			if (dbhelper.open()) {
				// The key columns are the same five that find uses. If no row matches, the
				// statement changes nothing and raises no error, so a missing row must first be
				// written with addTopicResult.
				dbhelper.sdb
						.execSQL("update topicresult set tipscount=? , errornum=? , isviewanswer=? , qgnum=? where uid=? and  goodsid=? and courseid=? and practiceid=? and topicnum=? ", new Object[] {
								tipsCount,errornum,isViewAnswer,qgNum,uid,goodsid,courseid,practiceid,topicNum });
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
		} finally {
			dbhelper.close();
		}
	}

	/**
	 * 根据uid，商品id，课程id，习题id和题目序号，查找topicresult表，确定是否已有记录
	 *
	 * @param uid
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @param topicnum
	 * @return
	 */
	public boolean find(String uid,String goodsid,String courseid,String practiceid,String topicnum) {
		boolean result=false;
		Cursor cursor=null;
		try {
			if (dbhelper.open()) {
				cursor = dbhelper.sdb
						.rawQuery("select uid,gradeid,subjectid,goodsid,courseid,practiceid,topicnum,tipscount,errornum,isviewanswer,qgnum from topicresult where uid=?  and goodsid=? and courseid=? and practiceid=? and topicnum=?",new String[]{uid,goodsid,courseid,practiceid,topicnum});
				// The loop walks every match, but only existence matters: result becomes true on
				// the first row.
				while (cursor.moveToNext()) {
					result=true;
				}
			}
		} catch (Exception e) {
			DebugUtils.exception(e);
		} finally {
			// The cursor is still null if open fails or the query throws before assigning it,
			// hence the null check before closing.
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			dbhelper.close();
		}
		return result;
	}

	/**
	 * 取得某个商品下某套习题的完成结果
	 * @param uid
	 * @param goodsid
	 * @param courseid
	 * @param practiceid
	 * @return
	 */
	public List<TopicAnswerModel> getAnswerOfTopicDesc(String uid ,String goodsid,String courseid,String practiceid) {
		List<TopicAnswerModel> resultList=new ArrayList<TopicAnswerModel>();
		Cursor cursor = null;
		try {
			if (dbhelper.open()) {
				cursor = dbhelper.sdb
						.rawQuery("select uid,gradeid,subjectid,goodsid,courseid,practiceid,topicnum,tipnum,tipscount,errornum,isviewanswer,qgnum from topicresult where uid=? and  goodsid=? and\tcourseid=? and practiceid=? and topicnum not null order by  topicnum asc",new String[]{uid,goodsid,courseid,practiceid});
				// With no rows, moveToFirst returns false and the empty list is returned.
				if(cursor!=null&&cursor.moveToFirst())
				do{
					TopicAnswerModel result=new TopicAnswerModel();
					String uid1=cursor.getString(cursor.getColumnIndex("uid"));
					// Each string setter runs only for a non-null column, so a NULL value leaves
					// the model's own default in place.
					if(uid1!=null){
						result.setUid(uid1);
					}
					String gradeid=cursor.getString(cursor.getColumnIndex("gradeid"));
					if(gradeid!=null){
						result.setGradeid(gradeid);
					}
					String subjectid=cursor.getString(cursor.getColumnIndex("subjectid"));
					if(subjectid!=null){
						result.setSubjectid(subjectid);
					}
					String goodsid1=cursor.getString(cursor.getColumnIndex("goodsid"));
					if(goodsid1!=null){
						result.setGoodsid(goodsid1);
					}
					String courseid1=cursor.getString(cursor.getColumnIndex("courseid"));
					if(courseid1!=null){
						result.setCourseid(courseid1);
					}
					String topicnum=cursor.getString(cursor.getColumnIndex("topicnum"));
					if(topicnum!=null){
						result.setTopicNum(topicnum);
					}
					// tipnum and errornum are read with getInt, which an SQLite cursor turns into
					// 0 for a NULL column.
					result.setTipNum(cursor.getInt(cursor.getColumnIndex("tipnum")));
					String tipcount=cursor.getString(cursor.getColumnIndex("tipscount"));
					if(tipcount!=null){
						result.setTipsCount(tipcount);
					}
					result.setErrorNum(cursor.getInt(cursor.getColumnIndex("errornum")));
					String isviewanswer=cursor.getString(cursor.getColumnIndex("isviewanswer"));
					if(isviewanswer!=null){
						result.setIsViewAnswer(isviewanswer);
					}
					String qgnum=cursor.getString(cursor.getColumnIndex("qgnum"));
					if(qgnum!=null){
						result.setQgNum(qgnum);
					}
					// practiceid is taken from the argument rather than the cursor; both are
					// equal, because the query filters on it.
					result.setPracticeid(practiceid);
					// This duplicate test relies on TopicAnswerModel.equals, so that class decides
					// what counts as the same answer.
					if(!resultList.contains(result)){
						resultList.add(result);
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			// An exception in the middle of the loop returns the rows built so far instead of
			// failing the call.
			e.printStackTrace();

		} finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			dbhelper.close();
		}
		return resultList;
	}

}
