/*
 * Holds every server endpoint and app callback address as a static string. Each address is built
 * by joining one of four host bases with a path, in some cases through a shared prefix such as
 * STUDENT_URL. All fields are compile-time constants, so Java copies their values into the classes
 * that use them. Changing a host therefore means rebuilding every class that uses it.
 */
package com.lanvora.shouji.student.http;

public class ConstantURL {
	/**
	 * The four hosts have no trailing slash, so paths added directly to them start with "/".
	 */
	public static final String	MAIN_URL_SSO					= "http://sso.studyapp.example";
	public static final String	MAIN_URL_APPLE					= "http://www.studyapp.example";
	public static final String	MAIN_URL_UPLOAD					= "http://upload.studyapp.example";
	public static final String	MAIN_URL_BUY					= "http://m.studyapp.example";
	
	/**
	 * STUDENT_URL ends with "/", so names are appended without a slash; for example, CHECKIN_URL
	 * becomes STUDENT_URL followed by "checkIn".
	 */
	public static final String	STUDENT_URL						= MAIN_URL_APPLE + "/mobileStudent/";
	
	/**
	 * Prefix for the message-board endpoints built from LEAVEWORD_URL below.
	 */
	public static final String	LEAVEWORD_URL					= MAIN_URL_APPLE + "/leaveword/";
	
	/**
	 * Payment prefix on the buy host; PAY_URL itself is not used by the other constants here.
	 */
	public static final String	PAY_URL							= MAIN_URL_BUY + "/apppay/";
	/**
	 * Prefix, ending in "/", for the push-message endpoints grouped further down.
	 */
	public static final String	MESSAGEUSER_URL					= MAIN_URL_APPLE + "/messageUser/";
	
	/**
	 * Login, register, logout, SMS and password endpoints use the SSO host instead of STUDENT_URL.
	 */
	public static final String	LOGIN_URL						= MAIN_URL_SSO + "/login/mobileStudentLogin";
	public static final String	CHECKIN_URL						= STUDENT_URL + "checkIn";
	
	public static final String	REGISTER_URL					= MAIN_URL_SSO + "/register/mobileStudentRegister";
	
	public static final String	QQ_LOGIN_URL					= MAIN_URL_SSO + "/qqCallback/mobileStudent";
	
	public static final String	LOGOUT_URL						= MAIN_URL_SSO + "/login/logout";
	public static final String	SENDSMS_URL						= MAIN_URL_SSO + "/smsCode/sendSmsCode";
	public static final String	GET_SCHOOL_ARE_URL				= STUDENT_URL + "GetSchoolAreaData";
	public static final String	GET_SEXS_URL					= STUDENT_URL + "GetSexs";
	public static final String	GET_PASS_URL					= MAIN_URL_SSO + "/user/getPasswordMobileStudent";
	public static final String	SET_PASS_URL					= MAIN_URL_SSO + "/user/setPasswordMobileStudent";
	public static final String	GET_ALL_GREAD_URL				= STUDENT_URL + "GetAllGrade";
	
	public static final String	GET_BING_PARENTS_URL			= STUDENT_URL + "GetMyConfirmBindParents";
	public static final String	CONFIRM_BIND_URL				= STUDENT_URL + "ConfirmBind";
	public static final String	REFUSE_BIND_URL					= STUDENT_URL + "RefuseBind";
	
	public static final String	HOME_URL						= STUDENT_URL + "index";
	public static final String	GET_USER_INFO_URL				= STUDENT_URL + "GetUserInfoByUid";
	public static final String	UPDATA_MY_INFO_URL				= STUDENT_URL + "UpdateMyInfo";
	public static final String	MY_COURSE_URL					= STUDENT_URL + "getMyCourse";
	public static final String	FREE_COURSE_URL					= STUDENT_URL + "getFreeCourse";
	/**
	 * Avatar and answer uploads go to the upload host and point at PHP scripts rather than the
	 * student path.
	 */
	public static final String	UPLOAD_AVATAR_URL				= MAIN_URL_UPLOAD + "/upload.php";
	public static final String	GET_ANSWER_LIST_URL				= STUDENT_URL + "mobileIndex";
	public static final String	MY_SINGLE_COURSE_URL			= STUDENT_URL + "getMySinCourse";
	public static final String	UPLOAD_TOPIC_URL				= STUDENT_URL + "practiceAnalytics";
	public static final String	LEAVE_WORLD_INFO				= STUDENT_URL + "GetPostComments";
	public static final String	LEAVE_WORLD_LIST				= STUDENT_URL + "getLeavewordList";
	public static final String	MESSAGE_LIST_URL				= STUDENT_URL + "GetStudentMobileMessageUserList";
	public static final String	MESSAGE_INFO_URL				= STUDENT_URL + "GetMyMessageInfo";
	public static final String	MESSAGE_READ_URL				= STUDENT_URL + "UpdateIsRead";
	public static final String	COURSE_MARK_URL					= STUDENT_URL + "MarkScore";
	public static final String	COURSE_INFO_URL					= STUDENT_URL + "GetCourseInfoByCid";
	
	public static final String	COURSE_IN_CHAPTER_URL			= STUDENT_URL + "getCourseInChapter";
	public static final String	TIPS_URL						= STUDENT_URL + "tip";
	public static final String	TOPIC_ANSWERS_URL				= STUDENT_URL + "practiceScore";
	public static final String	COURSE_CHAPTER_URL				= STUDENT_URL + "getCourseChapter";
	public static final String	PRAISE_SPACE					= STUDENT_URL + "praiseSpace";
	public static final String	GET_SIMPLESPACE					= STUDENT_URL + "GetSimpleSpace";
	public static final String	CHECK_INVISIT_KEY				= STUDENT_URL + "checkInviteKey";
	public static final String	SCHOOL_FELLOW					= STUDENT_URL + "GetSameSchoolUser";
	public static final String	PUBLISH_LEAVE_WORLD				= LEAVEWORD_URL + "publishLeaveword";
	public static final String	DELETE_LEAVEWORLD				= LEAVEWORD_URL + "/leaveveword";
	public static final String	CREATE_COMMENT					= LEAVEWORD_URL + "createComment";
	public static final String	DELETE_COMMENT					= LEAVEWORD_URL + "delComment";
	
	public static final String	CREATE_ANSWER					= STUDENT_URL + "create";
	public static final String	CREATE_ANSWER_UPLOAD			= MAIN_URL_UPLOAD + "/index.dfs.php";
	/**
	 * Video analytics endpoints join the main host directly, under their own path.
	 */
	public static final String	VIDEO_START_URL					= MAIN_URL_APPLE + "/analyticsVideo/videoStartMobileStudent";
	public static final String	VIDEO_SCHEDULE_URL				= MAIN_URL_APPLE + "/analyticsVideo/addVideoDataMobileStudent";
	public static final String	UNREAD_MESSAGE_URL				= STUDENT_URL + "CountStudentMobileMyUnReadMessage";
	/**
	 * These callbacks use the lanvora scheme and the app package instead of any HTTP host;
	 * BUY_CALLBACK_URL is the shared root of the three above.
	 */
	public static final String	BUYEDITIONCALLBACK_URL			= "lanvora://com.lanvora.shouji.student/PayList";
	public static final String	BUYCOURSECALLBACK_URL			= "lanvora://com.lanvora.shouji.student/PayDetail";
	public static final String	RECHARGECALLBACK_URL			= "lanvora://com.lanvora.shouji.student/Recharge";
	public static final String	BUY_CALLBACK_URL				= "lanvora://com.lanvora.shouji.student/";
	
	/**
	 * Book and course purchase pages sit on the buy host, spelled out in full rather than through
	 * PAY_URL.
	 */
	public static final String	BUYBOOK_URL						= MAIN_URL_BUY + "/apppay/buybook";
	public static final String	BUYCOURSE_URL					= MAIN_URL_BUY + "/apppay/buycourse";
	public static final String	USER_VISIT						= STUDENT_URL + "GetLastVisitUsers";
	
	/**
	 * Each of these joins MESSAGEUSER_URL, so the name follows its trailing slash directly.
	 */
	public static final String	SUPPORT_URL						= MESSAGEUSER_URL + "sendXGMessageAdrBySupport";
	public static final String	MESSAGEADRBYALLSTUDENT_URL		= MESSAGEUSER_URL + "sendXGMessageAdrByAllStudent";
	public static final String	MESSAGEADRBYGRADE_URL			= MESSAGEUSER_URL + "SendXGMessageAdrByGrade";
	public static final String	MESSAGEADRBYNAMEDUSER_URL		= MESSAGEUSER_URL + "SendXGMessageAdrByNamedUser";
	public static final String	GUESTBOOK_URL					= MESSAGEUSER_URL + "SendXGMessageAdrByGuestbook";
	public static final String	REPLYGUESTBOOK_URL				= MESSAGEUSER_URL + "SendXGMessageAdrByReplyGuestbook";
	public static final String	TEACHERQA_URL					= MESSAGEUSER_URL + "sendXGMessageAdrByTeacherAnswerQuestion";
	public static final String	OTHERSRECHARGE_URL				= MESSAGEUSER_URL + "sendXGMessageAdrByOthersRecharge";
	
	public static final String	VISIT_COURSE_USER				= STUDENT_URL+"GetViewCourseUserByCid";
	public static final String  EXCHANGEQGCOININFO_URL			= STUDENT_URL + "exchangeQgcoinLog";
	public static final String	EXCHANGEQGCOINACTION_URL			= STUDENT_URL + "exchangeQgCoin";
	public static final String	EXCHANGEQGCOINNUMINFO_URL		= STUDENT_URL + "exchangeQgCoinInfo";

	/**
	 * Purchase and recharge record lists use the Mobile path on the main host, while recharge
	 * itself uses the buy host.
	 */
	public static final String	CONSUME_RECORD_URL				= MAIN_URL_APPLE + "/Mobile/Getbuylist";
	public static final String	RECHARGE_RECORD_URL				= MAIN_URL_APPLE + "/Mobile/GetRechargeList";
	public static final String	RECHARGE_RECORD_URL_NEW			= MAIN_URL_APPLE + "/Mobile/GetRechargeListByOrderid";
	public static final String	RECHARGE_URL					= MAIN_URL_BUY + "/apppay/recharge";
}
