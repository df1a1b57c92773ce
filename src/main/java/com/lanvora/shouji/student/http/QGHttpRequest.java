/*
 * Wraps each server endpoint of the student app as one method that builds its parameters and hands
 * them to the shared QGClient, which sends the request and reports the result to the caller's
 * typed QGHttpHandler instead of a return value. Most methods fill a fresh HashMap of string pairs
 * and call get, while uploads build loopj RequestParams and call post. The class keeps no state
 * besides its singleton instance, but many methods read the current uid from StudentApplication at
 * call time, so their requests carry whatever uid the application holds then. Some calls pass a
 * refresh flag through to QGClient, and UpdateMyInfoRequest also evicts entries from the Volley
 * disk cache.
 */
package com.lanvora.shouji.student.http;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.BindRelationModel;
import com.lanvora.shouji.student.bean.BuyModel;
import com.lanvora.shouji.student.bean.ChapterListModel;
import com.lanvora.shouji.student.bean.CheckInBean;
import com.lanvora.shouji.student.bean.CourseAnswerModel;
import com.lanvora.shouji.student.bean.CourseInfoModel;
import com.lanvora.shouji.student.bean.CoursePicModel;
import com.lanvora.shouji.student.bean.CourseVisitList;
import com.lanvora.shouji.student.bean.ExChangeBean;
import com.lanvora.shouji.student.bean.ExchangeQGCoin;
import com.lanvora.shouji.student.bean.ExchangeQGCoinInfo;
import com.lanvora.shouji.student.bean.FreeCourseModel;
import com.lanvora.shouji.student.bean.GradeInfoModel;
import com.lanvora.shouji.student.bean.HomeModel;
import com.lanvora.shouji.student.bean.LeaveWorldInfoItem;
import com.lanvora.shouji.student.bean.LeaveWorldListItem;
import com.lanvora.shouji.student.bean.MessageModel;
import com.lanvora.shouji.student.bean.MyCourseModel;
import com.lanvora.shouji.student.bean.MySingleCourseList;
import com.lanvora.shouji.student.bean.ReChargeModel;
import com.lanvora.shouji.student.bean.SchoolFellowList;
import com.lanvora.shouji.student.bean.ScoreModel;
import com.lanvora.shouji.student.bean.SectionListModel;
import com.lanvora.shouji.student.bean.ShowTopicListModel;
import com.lanvora.shouji.student.bean.TipsModel;
import com.lanvora.shouji.student.bean.TopicBackListModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserInfoSapce;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.bean.UserVisitList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shouji.gexing.framework.utils.StringUtils;

public class QGHttpRequest
{

	/**
	 * Created on first use by getInstance; it is the only field, so callers share nothing but this
	 * one object.
	 */
	private static QGHttpRequest mInstance;

	/**
	 * Returns the shared instance, building it on the first call; later calls return the same
	 * object.
	 */
	public static QGHttpRequest getInstance()
	{
		// The instance is created only while the field is still null, so at most one object is
		// kept once it is set.
		if (mInstance == null)
		{
			mInstance = new QGHttpRequest();
		}
		return mInstance;
	}

	/**
	 * @param context
	 *            当前Activity
	 * @param handler
	 *            返回数据接口
	 * @destr 获取主界面的提示
	 */
	public void TipsHttpRequest(Context context, QGHttpHandler<TipsModel> handler)
	{
		// No parameters are needed, so an empty map is sent; the result goes to the handler typed
		// with TipsModel.
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/tip",
				new HashMap<String, String>(), handler);
	}

	/**
	 * @param context
	 *            当前Activity
	 * @param handler
	 *            返回数据接口
	 * @destr 获取首页列表
	 */
	public void HomeHttpRequest(Context context, QGHttpHandler<HomeModel> handler)
	{
		// Like the tips call, this sends an empty map. Its path is the same string that
		// UpdateMyInfoRequest removes from the disk cache.
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/index",
				new HashMap<String, String>(), handler);
	}

	/**
	 * Fetches the free course list with an empty parameter map; the result goes to a handler typed
	 * with FreeCourseModel.
	 */
	public void FreeCourseHttpRequest(Context context, QGHttpHandler<FreeCourseModel> handler)
	{
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getFreeCourse",
				new HashMap<String, String>(), handler);
	}

	/**
	 * Uses the uid argument given by the caller, unlike MySingleCourseRequest, which reads the uid
	 * from StudentApplication.
	 */
	public void MyCourseHttpRequest(Context context, String uid, QGHttpHandler<MyCourseModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getMyCourse", params, handler);
	}

	/**
	 * Convenience overload that forwards everything to the full version with isrefresh set to
	 * false.
	 */
	public void CourseInfoHttpRequest(Context context, String cid, String user_id, String goodsid,
			QGHttpHandler<CourseInfoModel> handler)
	{
		CourseInfoHttpRequest(context, cid, user_id, goodsid, handler, false);
	}

	/**
	 * Each argument is sent under its own key, with goodsid renamed to goods_id. isrefresh is
	 * passed unchanged to the five-argument get of QGClient.
	 */
	public void CourseInfoHttpRequest(Context context, String cid, String user_id, String goodsid,
			QGHttpHandler<CourseInfoModel> handler, boolean isrefresh)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("user_id", user_id);
		params.put("goods_id", goodsid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetCourseInfoByCid", params,
				handler, isrefresh);

	}

	/**
	 * The ids and the score arrive as strings and are sent unchanged. uid is not a parameter but
	 * is read from StudentApplication when the call is made.
	 */
	public void CourseMarkHttpRequest(Context context, String video_id, String score, String course_id,
			String subject_id, QGHttpHandler<ScoreModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("video_id", video_id);
		params.put("score", score);
		params.put("course_id", course_id);
		params.put("subject_id", subject_id);
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/MarkScore", params, handler);
	}

	/**
	 * Takes a raw QGHttpHandler with no type argument, so the caller decides how to read the count
	 * it gets back.
	 */
	public void UnReadMeassageHttpRequest(Context context, String user_id, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		QGClient.getInstance().get(context,
				"http://www.studyapp.example/mobileStudent/CountStudentMobileMyUnReadMessage", params, handler);
	}

	/**
	 * The user name and password go through the same get path as other calls, but to the login
	 * host rather than the main site host.
	 */
	public void LoginHttpRequest(Context context, String userName, String password, QGHttpHandler<UserModel> handler)
	{

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password);
		QGClient.getInstance().get(context, "http://sso.studyapp.example/login/mobileStudentLogin", params, handler);

	}

	/**
	 * Third-party login: openId and accessToken are forwarded as given, and the result is read
	 * into the same UserModel type as a password login.
	 */
	public void QQLoginHttpRequest(Context context, String openId, String accessToken, QGHttpHandler<UserModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openId", openId);
		params.put("accessToken", accessToken);
		QGClient.getInstance().get(context, "http://sso.studyapp.example/qqCallback/mobileStudent", params, handler);
	}

	/**
	 * Besides the phone number, every request carries a fixed application value of mobileStudent.
	 */
	public void SendSmsRequest(Context context, String tel, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("application", "mobileStudent");
		QGClient.getInstance().get(context, "http://sso.studyapp.example/smsCode/sendSmsCode", params, handler);
	}

	/**
	 * userName and password are always sent. telCode is optional and is added only when it is
	 * present.
	 */
	public void RegisterRequest(Context context, String userName, String password, String telCode,
			QGHttpHandler<UserModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password);
		// If StringUtils.isEmpty reports the code as empty, the telCode key is left out of the map
		// entirely rather than sent blank.
		if (!StringUtils.isEmpty(telCode))
		{
			params.put("telCode", telCode);
		}
		QGClient.getInstance().get(context, "http://sso.studyapp.example/register/mobileStudentRegister", params,
				handler);
	}

	/**
	 * Passes true as the refresh flag, whereas most calls here use the four-argument get without
	 * it.
	 */
	public void GetPassRequest(Context context, String tel, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		QGClient.getInstance().get(context, "http://sso.studyapp.example/user/getPasswordMobileStudent", params,
				handler, true);
	}

	/**
	 * Sends the phone number, the new password and the SMS code together in one request to the
	 * login host.
	 */
	public void SetPassRequest(Context context, String tel, String password, String smsCode, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("password", password);
		params.put("smsCode", smsCode);
		QGClient.getInstance().get(context, "http://sso.studyapp.example/user/setPasswordMobileStudent", params,
				handler);
	}

	/**
	 * The course id comes from the caller and the uid from StudentApplication at call time.
	 */
	public void VideoStartHttpRequest(Context context, String courseId, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/analyticsVideo/videoStartMobileStudent",
				params, handler);
	}

	/**
	 * The only call in this class that sends a plain string map through post instead of get.
	 * seconds is passed as a string, for example "90" for ninety seconds.
	 */
	public void VideoScheduleHttpRequest(Context context, String subjectId, String courseId, String practiceId,
			String goodsId, String seconds, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subjectId", subjectId);
		params.put("courseId", courseId);
		params.put("practiceId", practiceId);
		params.put("goodsId", goodsId);
		params.put("seconds", seconds);
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().post(context, "http://www.studyapp.example/analyticsVideo/addVideoDataMobileStudent",
				params, handler);
	}

	/**
	 * Convenience overload that forwards to the full version with isRefresh set to false.
	 */
	public void CourseChapterHttpRequest(Context context, String goodsid, String crootid, String bookid,
			QGHttpHandler<ChapterListModel> handler)
	{
		CourseChapterHttpRequest(context, goodsid, crootid, bookid, handler, false);
	}

	/**
	 * The keys keep the argument names, and uid is added from StudentApplication. isRefresh is
	 * passed through to QGClient.
	 */
	public void CourseChapterHttpRequest(Context context, String goodsid, String crootid, String bookid,
			QGHttpHandler<ChapterListModel> handler, boolean isRefresh)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goodsid", goodsid);
		params.put("crootid", crootid);
		params.put("bookid", bookid);
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getCourseChapter", params,
				handler, isRefresh);
	}

	/**
	 * Sends the chapter id and goods id plus the application uid, so it fetches the sections of
	 * one chapter for the current user.
	 */
	public void CourseInChapterHttpRequest(Context context, String goodsid, String chapterid,
			QGHttpHandler<SectionListModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chapterid", chapterid);
		params.put("goodsid", goodsid);
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getCourseInChapter", params,
				handler);
	}

	/**
	 * Pages by number: page and size are strings supplied by the caller, for example "1" and "20",
	 * and pid is sent with them unchanged.
	 */
	public void MessageListHttpRequest(Context context, String user_id, String page, String size, String pid,
			QGHttpHandler<ArrayList<MessageModel>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("page", page);
		params.put("size", size);
		params.put("pid", pid);
		QGClient.getInstance().get(context,
				"http://www.studyapp.example/mobileStudent/GetStudentMobileMessageUserList", params, handler);
	}

	/**
	 * type is sent as given alongside the user and message ids. The result is a single
	 * MessageModel.
	 */
	public void MessageInfoHttpRequest(Context context, String user_id, String message_id, String type,
			QGHttpHandler<MessageModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("message_id", message_id);
		params.put("type", type);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetMyMessageInfo", params,
				handler);
	}

	/**
	 * Uses the same two keys as the info call but a different path. The handler is typed with
	 * MessageModel here as well.
	 */
	public void MessageReadHttpRequest(Context context, String user_id, String message_id,
			QGHttpHandler<MessageModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("message_id", message_id);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/UpdateIsRead", params, handler);
	}

	/**
	 * Fetches profile data for the user_id passed in, which need not be the current application
	 * uid.
	 */
	public void GetUserInfoHttpRequest(Context context, String user_id, QGHttpHandler<UserInfoModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetUserInfoByUid", params,
				handler);
	}

	/**
	 * Sends an empty map. The handler is typed as a List of GradeInfoModel, so the response is
	 * read as a list, not a wrapper object.
	 */
	public void GetAllGreadHttpRequest(Context context, QGHttpHandler<List<GradeInfoModel>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetAllGrade", params, handler);
	}

	/**
	 * pcode is the only parameter; the area and school data for that code come back as one
	 * AreaAndSchoolModel.
	 */
	public void GetSchoolAreaRequest(Context context, String pcode, QGHttpHandler<AreaAndSchoolModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pcode", pcode);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetSchoolAreaData", params,
				handler);
	}

	/**
	 * Sends the same two keys as ConfirmBindRequest but to the refuse path, with a raw handler.
	 */
	public void RefuseBindRequest(Context context, String user_id, String parentid, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("parentid", parentid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/RefuseBind", params, handler);
	}

	/**
	 * Same parameters as the refuse call; the result is read into a Boolean handler.
	 */
	public void ConfirmBindRequest(Context context, String user_id, String parentid, QGHttpHandler<Boolean> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("parentid", parentid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/ConfirmBind", params, handler);
	}

	/**
	 * Returns the bound parents as an ArrayList of BindRelationModel for the given user.
	 */
	public void GetBindParentsRequest(Context context, String user_id,
			QGHttpHandler<ArrayList<BindRelationModel>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetMyConfirmBindParents",
				params, handler);
	}

	/**
	 * The caller builds the whole parameter map, so this method adds no keys of its own. After
	 * sending the update it evicts three disk cache entries so that later reads of the home page,
	 * the user's space and the same-school list are not served from stale stored copies.
	 */
	public void UpdateMyInfoRequest(Context context, HashMap<String, String> params, QGHttpHandler handler)
	{
		// The removals below run straight after the get call returns, not from the handler, so
		// they take place whether or not the update succeeds. Each casts the Volley request queue
		// cache to DiskBasedCache and removes an entry by key. Two keys are built from the current
		// application uid, for example uid 42 gives GetSimpleSpace?uid=42.
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/UpdateMyInfo", params, handler);
		((DiskBasedCache) StudentApplication.getInstance().getmRequestQueue().getCache())
				.remove("http://www.studyapp.example/mobileStudent/index");
		((DiskBasedCache) StudentApplication.getInstance().getmRequestQueue().getCache())
				.remove("http://www.studyapp.example/mobileStudent/GetSimpleSpace?uid="
						+ StudentApplication.getInstance().uid);
		((DiskBasedCache) StudentApplication.getInstance().getmRequestQueue().getCache())
				.remove("http://www.studyapp.example/mobileStudent/GetSameSchoolUser?uid="
						+ StudentApplication.getInstance().uid);
	}

	/**
	 * Sends an empty map and reads the response as a plain list of strings.
	 */
	public void GetSexsRequest(Context context, QGHttpHandler<ArrayList<String>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetSexs", params, handler);
	}

	/**
	 * Multipart upload: the caller fills the loopj RequestParams, and the result goes to the older
	 * QGHttpHandlerOld type.
	 */
	public void UplodeAvatarRequest(Context context, RequestParams params, QGHttpHandlerOld handler)
	{
		QGClient.getInstance().post(context, "http://upload.studyapp.example/upload.php", params, handler);
	}

	/**
	 * Uses the same upload path as UplodeAvatarRequest, but with a string map sent through get and
	 * a QGHttpHandler.
	 */
	public void SaveAvatarRequest(Context context, HashMap<String, String> params, QGHttpHandler handler)
	{
		QGClient.getInstance().get(context, "http://upload.studyapp.example/upload.php", params, handler);
	}

	/**
	 * The only parameter is the uid read from StudentApplication when the call is made.
	 */
	public void MySingleCourseRequest(Context context, QGHttpHandler<MySingleCourseList> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", StudentApplication.getInstance().uid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getMySinCourse", params,
				handler);
	}

	/**
	 * Pages by cursor rather than by page number: last_qid is the id to continue after, and
	 * page_size limits the count.
	 */
	public void GetAnswerListRequest(Context context, String course_id, String last_qid, String page_size,
			QGHttpHandler<ArrayList<CourseAnswerModel>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", StudentApplication.getInstance().uid);
		params.put("course_id", course_id);
		params.put("last_qid", last_qid);
		params.put("page_size", page_size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/mobileIndex", params, handler);
	}

	/**
	 * All seven keys are put unconditionally, including image and audio. HashMap accepts null
	 * values, so a missing image or audio is stored in the map as null rather than left out.
	 */
	public void CreateQuestion(Context context, String course_id, String goods_id, String course_time, String content,
			String image, String audio, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", StudentApplication.getInstance().uid);
		params.put("course_id", course_id);
		params.put("goods_id", goods_id);
		params.put("course_time", course_time);
		params.put("content", content);
		params.put("image", image);
		params.put("audio", audio);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/create", params, handler);
	}

	/**
	 * Posts a single file to the upload host under a fixed action value. The result is a
	 * CoursePicModel delivered through QGHttpHandlerOld.
	 */
	public void CreateQuestionUploadPic(Context context, File file, QGHttpHandlerOld<CoursePicModel> handler)
			throws FileNotFoundException
	{
		RequestParams params = new RequestParams();
		params.put("action", "uploadLanvoraQuestionImage");
		// loopj's RequestParams.put with a File throws FileNotFoundException when the file is
		// missing; that is why this method declares it, and no request is sent in that case.
		params.put("LanvoraQuestionImage", file);
		QGClient.getInstance().post(context, "http://upload.studyapp.example/index.dfs.php", params, handler);
	}

	/**
	 * Pages by page number and size for one course, and sends the application uid with them.
	 */
	public void GetCourseVisitUser(Context context, String cid, String page, String size,
			QGHttpHandler<CourseVisitList> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", StudentApplication.getInstance().uid);
		params.put("cid", cid);
		params.put("page", page);
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetViewCourseUserByCid",
				params, handler);
	}

	/**
	 * Sends only the key string as given and reports the result through a raw handler.
	 */
	public void CheckInvisitKey(Context context, String key, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/checkInviteKey", params,
				handler);
	}

	// /////////////////////////////////////社交///////////////////////////////////////////////////////
	/**
	 * 首页动态和留言互动
	 */
	public void GetLeavewordList(Context context, String homeuid, String lastid, String size,
			QGHttpHandler<ArrayList<LeaveWorldListItem>> handler)
	{
		// Pages by cursor: lastid and size are sent as given, even when lastid is empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homeuid", homeuid);
		params.put("lastid", lastid);
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/getLeavewordList", params,
				handler);
	}

	/**
	 * Like GetLeavewordList, but narrowed to one post with postid and paged by lastid.
	 */
	public void GetPostComments(Context context, String homeuid, String postid, String lastid, String size,
			QGHttpHandler<ArrayList<LeaveWorldInfoItem>> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homeuid", homeuid);
		params.put("postid", postid);
		params.put("lastid", lastid);
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetPostComments", params,
				handler);
	}

	/**
	 * 发布留言
	 */
	public void PublishLeaveWorld(Context context, String to_uid, String content, QGHttpHandler handler)
	{
		// Besides the target user and the content, the request sets the return-type key to json
		// and from_mobile to 1.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("to_uid", to_uid);
		params.put("content", content);
		params.put("lanvora_return_type", "json");
		params.put("from_mobile", "1");
		QGClient.getInstance().get(context, "http://www.studyapp.example/leaveword/publishLeaveword", params, handler);
	}

	/**
	 * 创建回复
	 */
	public void CreateComment(Context context, String to_uid, String post_id, String content, QGHttpHandler handler)
	{
		// Sends the same fixed json and from_mobile values as PublishLeaveWorld, plus the id of
		// the post being answered.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("to_uid", to_uid);
		params.put("content", content);
		params.put("post_id", post_id);
		params.put("lanvora_return_type", "json");
		params.put("from_mobile", "1");
		QGClient.getInstance().get(context, "http://www.studyapp.example/leaveword/createComment", params, handler);
	}

	/**
	 * 被用户删除
	 */
	public void DeleteLeave(Context context, String post_id, QGHttpHandler handler)
	{
		// This call and DeleteComment share one path and differ only in whether post_id or
		// comment_id is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("post_id", post_id);
		params.put("lanvora_return_type", "json");
		params.put("from_mobile", "1");
		QGClient.getInstance().get(context, "http://www.studyapp.example/leaveword//leaveveword", params, handler);
	}

	/**
	 * 被用户删除回复
	 */
	public void DeleteComment(Context context, String comment_id, QGHttpHandler handler)
	{
		// Sends comment_id together with the same fixed json and from_mobile values that
		// DeleteLeave uses.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("comment_id", comment_id);
		params.put("lanvora_return_type", "json");
		params.put("from_mobile", "1");
		QGClient.getInstance().get(context, "http://www.studyapp.example/leaveword//leaveveword", params, handler);
	}

	/**
	 * to_uid is sent under the key uid. lastid and t must be non-null, because equals is called on
	 * both.
	 */
	public void GetSimpleSpace(Context context, String to_uid, String lastid, String t, String size,
			QGHttpHandler<UserInfoSapce> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", to_uid);
		// The cursor is sent only when both values are non-empty. For example, lastid "12" with t
		// "" sends just uid and size, and no cursor keys.
		if (!lastid.equals("") && !t.equals(""))
		{
			params.put("lastId", lastid);
			params.put("t", t);
		}
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetSimpleSpace", params,
				handler);
	}

	/**
	 * Sends the id of the user whose space is praised, with a raw handler.
	 */
	public void PraiseSpace(Context context, String praiseuid, QGHttpHandler handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("praiseuid", praiseuid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/praiseSpace", params, handler);
	}

	/**
	 * 同校同学
	 */
	public void getSchoolFellows(Context context, String to_uid, String lastuid, String t, String size,
			QGHttpHandler<SchoolFellowList> handler, boolean isrefresh)
	{
		// Same cursor rule as GetSimpleSpace, but the cursor key is lastUid. The refresh flag is
		// passed through to QGClient.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", to_uid);
		// Both lastuid and t must be non-empty for either to be sent; if either one is empty, both
		// are left out.
		if (!lastuid.equals("") && !t.equals(""))
		{
			params.put("lastUid", lastuid);
			params.put("t", t);
		}
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetSameSchoolUser", params,
				handler, isrefresh);
	}

	/**
	 * 谁看过我
	 */
	public void getUserVisit(Context context, String to_uid, String lastId, String t, String size,
			QGHttpHandler<UserVisitList> handler, boolean isrefesh)
	{
		// Same pattern as getSchoolFellows, using lastId as the cursor key and isrefesh as the
		// flag passed to QGClient.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", to_uid);
		// As in GetSimpleSpace, an empty lastId or t drops both cursor keys from the request.
		if (!lastId.equals("") && !t.equals(""))
		{
			params.put("lastId", lastId);
			params.put("t", t);
		}
		params.put("size", size);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/GetLastVisitUsers", params,
				handler, isrefesh);
	}

	// //////////////////////////购买////////////////////////////////////////////
	// 退出登录
	public void exitlogout(Context context, QGHttpHandler<String> handler)
	{
		// Sends only the json return-type value to the login host and reads the reply as a String.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lanvora_return_type", "json");
		QGClient.getInstance().get(context, "http://sso.studyapp.example/login/logout", params, handler);
	}

	// 生成订单
	public void recharge(Context context, int money, QGHttpHandler<BuyModel> handler)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		QGClient.getInstance().get(context, "http://m.studyapp.example/apppay/recharge", params, handler);
	}

	// 充值记录
	public void getRechargeList(Context context, int p, int size, QGHttpHandler<ReChargeModel> handler)
	{
		// The int page and size become strings by concatenation, so p = 2 and size = 10 are sent
		// as "2" and "10".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", p + "");
		params.put("size", size + "");
		QGClient.getInstance().get(context, "http://www.studyapp.example/Mobile/GetRechargeList", params, handler);
	}

	// 课程购买列表
	public void getbuylist(Context context, int p, int size, QGHttpHandler<ReChargeModel> handler)
	{
		// Uses the same int-to-string conversion and the same ReChargeModel handler as
		// getRechargeList, but a different path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", p + "");
		params.put("size", size + "");
		QGClient.getInstance().get(context, "http://www.studyapp.example/Mobile/Getbuylist", params, handler);
	}

	// 充值记录
	public void getRechargeListNew(Context context, String id, int size, QGHttpHandler<ReChargeModel> handler)
	{
		// This version pages by order id instead of page number, and passes true as the refresh
		// flag.
		HashMap<String, String> params = new HashMap<String, String>();
		// When id is empty the key is left out and only size is sent.
		if (!StringUtils.isEmpty(id))
		{
			params.put("id", id);
		}
		params.put("size", size + "");
		QGClient.getInstance().get(context, "http://www.studyapp.example/Mobile/GetRechargeListByOrderid", params,
				handler, true);
	}

	// ////////////////////////////////////成长奖励//////////////////////////////////////////////////////////////
	// 签到
	public void checkIn(Context context, QGHttpHandler<CheckInBean> handler)
	{
		// Passes false explicitly as the refresh flag, with only the json return-type value in the
		// map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lanvora_return_type", "json");
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/checkIn", params, handler,
				false);
	}

	// 获取qg币兑换记录
	public void exchangeQgCoinInfo(Context context, String id, int size, QGHttpHandler<ArrayList<ExChangeBean>> handler)
	{
		// Uses the same optional-id cursor as getRechargeListNew, but passes false as the refresh
		// flag.
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(id))
		{
			params.put("id", id);
		}
		params.put("size", size + "");
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/exchangeQgcoinLog", params,
				handler, false);
	}

	// 获取qg币兑换信息
	public void exchangeQGCoinInfo(Context context, QGHttpHandler<ExchangeQGCoinInfo> handler)
	{
		// Sends an empty map and passes false as the refresh flag.
		HashMap<String, String> params = new HashMap<String, String>();
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/exchangeQgCoinInfo", params,
				handler, false);
	}

	// 兑换qg币
	public void exchangeQGCoin(Context context, String qgCoinNum, QGHttpHandler<ExchangeQGCoin> handler)
	{
		// The caller's amount string is sent under the key qgCoin.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qgCoin", qgCoinNum);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/exchangeQgCoin", params,
				handler, false);
	}

	// ////////////////////////////////////考试//////////////////////////////////////////////
	// 记录做题经过
	public void uploadTopicData(Context context, String actionType, ArrayList<ArrayList<TopicModel>> list,
			QGHttpHandler<TopicBackListModel> handler)
	{
		// When the list is null or empty nothing is sent, so the handler is never called and the
		// caller gets no callback at all.
		HashMap<String, String> params = new HashMap<String, String>();
		if (list != null && list.size() > 0)
		{
			params.put("actionType", actionType);
			// Gson turns the whole nested list into one JSON array string, an array of arrays of
			// TopicModel, sent as a single parameter.
			params.put("practiceDatas", new Gson().toJson(list));
			QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/practiceAnalytics", params,
					handler, false);
		}
	}

	// 作答成绩
	public void getTopicAnswer(Context context, String uid, String coursid, String goodsid, String practiceid,
			QGHttpHandler<ShowTopicListModel> handler)
	{
		// coursid is sent under the key courseid, and the uid comes from the argument rather than
		// from StudentApplication.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("courseid", coursid);
		params.put("goodsid", goodsid);
		params.put("practiceid", practiceid);
		QGClient.getInstance().get(context, "http://www.studyapp.example/mobileStudent/practiceScore", params,
				handler);
	}

	/**
	 * Sends a get to any URL the caller gives, with no parameters, and reads the reply as a
	 * String.
	 */
	public void checkURL(Context context, String url, QGHttpHandler<String> handler)
	{
		QGClient.getInstance().get(context, url, new HashMap<String, String>(), handler);
	}

}
