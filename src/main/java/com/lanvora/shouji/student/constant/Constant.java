/*
 * Collects the app's fixed values as static final fields: preference names and keys, intent and
 * bundle extra keys, JSON keys, status codes stored as Strings, and int codes for requests,
 * messages and screens. These are compile-time constants, so javac copies each value into every
 * class that reads it, and a change here takes effect only after those classes are recompiled.
 * Values are unique only within some groups: 10, for example, is ACTION_LOGIN, FROM_HOME_TO_LOIN
 * and REQUEST_CODE_LOGIN_FOR_LIXIAN at once, so a code means something only together with the
 * group it was read from.
 */
package com.lanvora.shouji.student.constant;

public class Constant {
	public static final String UPDATE_USER_CHECK_IN = "update_user_check_in";
	public static final String UPDATE_USER_ICON_NICK = "update_user_icon_nick";
	public static final String UPDATE_USER_INFOR_MSG = "update_user_infor_msg";
	/**
	 * 课程状态 
	 */

	public static final String COURSE_STATUS_UNBOUGHT = "0";//未购买
	
	/**
	 * Course status codes are the Strings "0" to "5", so compare them with equals; == against a
	 * String built at run time may not match.
	 */
	public static final String COURSE_STATUS_FREE = "1";//免费课程，不过期
	
	public static final String COURSE_STATUS_BOUGHT = "2";//购买
	
	public static final String COURSE_STATUS_LIMITE_FREE = "3";//限时免费
	
	public static final String COURSE_STATUS_BOUGHT_OUT_FREE = "4";//过期免费
	
	public static final String COURSE_STATUS_BOUGHT_OUT = "5";//过期收费

	
	/**
	 * 课程学习状态 
	 */
	public static final String COURSE_STUDY_STATUS_UNSTUDY = "0";//未学习
	/**
	 * Study status codes reuse "0", "1" and "2", the same text as the first three course status
	 * codes, so a value alone does not show which set it came from.
	 */
	public static final String COURSE_STUDY_STATUS_STUDYING = "1";//学习中
	public static final String COURSE_STUDY_STATUS_STUDIED = "2";//已学完
	
	// 新功能引导页key
	public final static String NEW_FUNCTION ="newfuction";
 
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
//当前下载的模式
	public static final String SHARED_PREPERENCE_NAME_IS_HIGH ="ishigh";
//正在播放的位置
	public static final String SHARED_PREPERENCE_NAME_LASTWATCH = "lastwatch";
	/**
	 * Each name is matched as exact text, so a writer and a reader must pass the same constant,
	 * e.g. "pref_app", to reach the same stored data.
	 */
	public static final String SHARED_PREPERENCE_NAME_APP_PREF = "pref_app";
	
	public static final String SHARED_PREFERENCE_NAME_WATCHING_PROGRESS = "watchingprogress";
	public static final String SHARED_PREFERENCE_NAME_WATCHINGLOG = "videowatchinglog";
	public static final String USERNAME_KEY = "userName";
	public static final String PASSWORD_KEY = "password";
	public static final String ACCESSTOKEN_KEY = "accesstoken";
	public static final String COOKIE_KEY = "mobilecookie";
	public static final String UID_KEY = "uid";
	public static final String NICKNAME_KEY = "nickname";
	public static final String OPENID_KEY = "openid";
	// 通知接收
	public static final String QQ_ONLINE = "online";

	// 网站关闭维护时显示图片
	public final static String KEY_OUT_TIME = "out_time";
	public final static String KEY_CREATETIME = "createtime";
	public final static String KEY_UPDATE_TIME = "update_time";

	public final static String IMAGE_UNSPECIFIED = "image/*";
	// 全局APP缓存
	public final static String APP_CACAHE_DIRNAME = "/webcache";
	// fragment标识
	public final static String INTENT_KEY_FRAGMENT_TYPE = "fragmenttype";
	/**
	 * Fragment type ints run 0 to 3, while the FRAGMENT_TAG_* Strings below are a separate set
	 * with one distinct name per tag.
	 */
	public final static int FRAGMENT_TYPE_CHAPTER = 0;
	public final static int FRAGMENT_TYPE_COURSE = 1;
	public final static int FRAGMENT_TYPE_COURSE_INFO = 2;
	public final static int FRAGMENT_TYPE_SINGLE_COURSE = 3;
	public final static String FRAGMENT_TAG_CHAPTER = "chapter";
	public final static String FRAGMENT_TAG_COURSE = "course";
	public final static String FRAGMENT_TAG_COURSEINFO = "courseinfo";
	public final static String FRAGMENT_TAG_ABOUTUS = "aboutus";
	public final static String FRAGMENT_TAG_SINGLECOURSE = "singlecourse";
	public final static String FRAGMENT_TAG_NOLOGIN = "nologin";
	public final static String FRAGMENT_TAG_NOLESSON = "nolesson";
	public final static String FRAGMENT_TAG_MESSAGELIST = "messageList";
	public final static String FRAGMENT_TAG_MESSAGEITEM = "messageitem";
	public final static String FRAGMENT_TAG_USERINFO = "userinfo";
	public final static String FRAGMENT_TAG_INFOSET = "infoset";
	public final static String FRAGMENT_TAG_UPDATEINFO = "updateinfo";
	public final static String FRAGMENT_TAG_COMPLETEINFO = "completeinfo";
	public final static String FRAGMENT_TAG_FEEDBACK = "feedback";
	public final static String FRAGMENT_TAG_PROVINCELIST = "provincelist";
	public final static String FRAGMENT_TAG_SCHOOLLIST = "schoollist";
	public final static String FRAGMENT_TAG_CITYLIST = "citylist";
	public final static String FRAGMENT_TAG_AREALIST = "arealist";
	public final static String FRAGMENT_TAG_GRADELIST = "gradelist";
	public final static String FRAGMENT_TAG_BINDLIST = "bindlist";

	public static final String INTENT_KEY_NOLOGIN_IMAGE = "nologinimage";
	public static final String INTENT_KEY_NOLOGIN_TEXT = "nologintext";

	public static final String INTENT_KEY_REQUEST_CODE = "requestcode";
	public static final String INTENT_KEY_IS_REFRESH = "needRefresh";

	public static final String INTENT_KEY_COURSE_EXPIRYDATE = "expirydate";
	public static final String INTENT_KEY_HAS_DOWNLOAD = "hasdownload";

	// bundle中key
	public static final String INTENT_KEY_COURSE_NAME = "coursename";
	public static final String INTENT_KEY_COURSE_SCORE = "coursescore";
	public static final String INTENT_KEY_EDITION_NAME = "editionname";
	public static final String INTENT_KEY_GRADE_NAME = "gradename";
	public static final String INTENT_KEY_VIDEO_ID = "videoid";
	public static final String INTENT_KEY_VIDEO_LEN = "videolen";
	public static final String INTENT_KEY_COURSE_STATUS = "coursestatus";
	public static final String INTENT_KEY_VIDEO_PLAYER_URI = "videouri";
	public static final String INTENT_KEY_VIDEO_PLAYER_URI_LIST = "videourilist";
	public static final String INTENT_KEY_VIDEO_PLAYER_URI_LIST_HIGH = "videourilisthigh";
	public static final String INTENT_KEY_VIDEO_PLAYER_OFFSET = "videooffset";

	// 与服务端交互key
	public static final String INTENT_KEY_SUBJECT_ID = "subjectid";
	public static final String INTENT_KEY_BOOK_ID = "bookid";
	public static final String INTENT_KEY_CHAPTER_ID = "chapterid";
	public static final String INTENT_KEY_COURSE_ID = "courseid";
	public static final String INTENT_KEY_GOODS_ID = "goodsid";
	public static final String INTENT_KEY_CROOT_ID = "crootid";
	public static final String INTENT_KEY_SUBJECT_NAME = "subjectname";
	public static final String INTENT_KEY_BOOK_NAME = "bookname";
	public static final String INTENT_KEY_CHAPTER_NAME = "chaptername";
	public static final String INTENT_KEY_COURSE_DIFFICULTY = "difficulty";

	/**
	 * The key text is "ismylesson", not a spelling of the field name, so code reading this extra
	 * must use the constant rather than guess the string.
	 */
	public static final String INTENT_KEY_IS_FREE_LESSON = "ismylesson";
 //断网不能刷新的key
	public static final String INTENT_KEY_IS_HALF = "ishalf";
	
	/**
	 * 学习检查日期缓存
	 */
	public final static String SP_Date_NAME = "currentdate";
	public static final String CHECK_IN_DATE = "check_in_date";
	// 广播的固定标识
	public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	// 科目名称
	public final static String SUBJECT_NAME_CHYMIST = "化学";
	public final static String SUBJECT_NAME_MATH = "数学";
	public final static String SUBJECT_NAME_PHYSICS = "物理";
	public final static String SUBJECT_NAME_READDING = "阅读";
	public final static String SUBJECT_NAME_COMPOSITION = "作文";

	/**
	 * "1" here is the same text as COURSE_STATUS_FREE and ISBOUGHT, so the three compare equal.
	 */
	public final static String COURSE_FREE = "1";// 免费课被购买
	public final static String GRADE_TAG = "grade_";

	// 返回结果的key
	public final static String KEY_RESULT = "result";// 服务端返回的信息

	// 确定返回状态值
	public final static String KEY_TRUE = "true";// code为true
	/**
	 * KEY_TRUE and KEY_FALSE are the words "true" and "false" as text for String comparison;
	 * Boolean.parseBoolean turns them into the matching boolean.
	 */
	public final static String KEY_FALSE = "false";// code为false
	
	public final static String KEY_TAG = "tag";//网络请求的tag	
	
	public final static String KEY_DATA = "data";
	public final static String KEY_TOTAL = "total";	
	public final static String KEY_URL = "url";
	public final static String KEY_ID = "id";
	/**
	 * KEY_COURSEID, KEY_GOODSID and KEY_BOOKID have the same text as INTENT_KEY_COURSE_ID,
	 * INTENT_KEY_GOODS_ID and INTENT_KEY_BOOK_ID, so either constant gives the same lookup.
	 */
	public final static String KEY_COURSEID = "courseid";	
	public final static String KEY_EDITIONID = "editionid";
	public final static String KEY_GRADE_NAME = "grade_name";
	public final static String KEY_SUBJECT_NAME = "subject_name";
	public final static String KEY_EDITION_NAME = "edition_name";
	public final static String KEY_GOODS_NAME = "goods_name";
	public final static String KEY_PAY_PRICE = "pay_price";
	public final static String KEY_ISBOUGHT = "isBought";
	public final static String KEY_GOODSID = "goodsid";
	public final static String KEY_PAYTYPE = "paytype";
	public static final String KEY_CTYPE_NAME = "ctype_name";
	public final static String KEY_ISFIRST = "isFirst";
		public final static String KEY_BOOKID = "bookid";
	
	public final static String KEY_ORDERID = "orderid";
	public final static String KEY_AMOUNT = "amount";
	/**
	 * ISBOUGHT "1" and ISUNBOUGHT "0" are Strings, unlike the int codes just below.
	 */
	public final static String ISBOUGHT = "1";
	public final static String ISUNBOUGHT = "0";
	/**
	 * The record codes 1 and 3 are ints, so a String holding one of them needs Integer.parseInt
	 * before comparing.
	 */
	public final static int RECHARGE_CODE = 1;
	public final static int COMSUME_CODE = 3;
	public final static String KEY_QTY = "qty";

	
	// 用户交易记录
	public final static String KEY_RECHARGELIST = "rechargelist";

	public final static String KEY_USERQGCOIN = "userqgcoin";

	/**
	 * STATUS_ZERO and STATUS_FIVE hold the same text as COURSE_STATUS_UNBOUGHT and
	 * COURSE_STATUS_BOUGHT_OUT.
	 */
	public static final String STATUS_ZERO = "0";
	public static final String STATUS_FIVE = "5";

	// 中转界面标识
	public final static String TRANS_ACTIVITY_FLAG = "0";
	/**
	 * Transfer-screen flags run "0" to "4" as Strings, with TRANS_ACTIVITY_FLAG as "0".
	 */
	public final static String TRANS_ACTIVITY_LOGIN = "1";
	public final static String TRANS_ACTIVITY_REGISTER = "2";
	public final static String TRANS_ACTIVITY_FORGET_PASSWORD = "3";
	public final static String TRANS_ACTIVITY_COMPLETE_INFO= "4";

	// 本地标示
	public static final int ACTION_REG = 0;
	/**
	 * ACTION_LOGIN is 10, the same int as FROM_HOME_TO_LOIN and REQUEST_CODE_LOGIN_FOR_LIXIAN.
	 */
	public static final int ACTION_LOGIN = 10;
	
	//注册登录
	public final  static  String SP_NAME="usermsg";
	
	  //跳转标识
	public static final int FROM_HOME_TO_LOIN = 10;

	/**
	 * Codes in this group are 0, 1, 2, 3, 9, 10 and 11, distinct from one another, so a result
	 * handler can switch on them without ambiguity.
	 */
	public static final int REQUEST_CODE_LOGIN_FOR_MYLESSON = 0;// 我的课程

	// 为了评分而标记的方法
	public static final int REQUEST_CODE_LOGIN_FOR_RATE = 1;// 评论

	public static final int REQUEST_CODE_LOGIN_FOR_VIDEO_PLAY = 2;// 视频点播

	public static final int REQUEST_CODE_PLAY_VIDEO = 3;// 播放视频

	public static final int REQUEST_CODE_LOGIN_FOR_QUESTION = 9;// 提问

	// 为了直播课而标记的方法
	public static final int REQUEST_CODE_LOGIN_FOR_LIXIAN = 10;// 直播
	public static final int REQUEST_CODE_LOGIN_FOR_TOPIC = 11;// 做题
	
	/**
	 * Message type codes run 11 to 24 without gaps; 11 is also REQUEST_CODE_LOGIN_FOR_TOPIC, which
	 * belongs to a different group.
	 */
	public static final int TYPE_AWARD_VIEW_COURSE = 11;// 观看直播视频

	public static final int TYPE_AWARD_TEST_ALL_CORRECT = 12;// 答一个答题卡全对

	public static final int TYPE_AWARD_LEARNED_CHAPTER = 13; // 学完一个章节的题目

	public static final int TYPE_AWARD_LEARNED_SUBJECT = 14; // 学习完一个课程的题目

	public static final int TYPE_SUPPORT_GET_AWARD = 15; // 家长/朋友支持领取红包/勋章

	public static final int TYPE_LANVORA_WELCOME = 16; // 轻果欢迎你

	public static final int TYPE_TEACHER_ANSWER_QUESTION = 17; // 老师有人回复你的问题

	public static final int TYPE_BINDING_REQUEST = 18; // 家长或孩子绑定请求通知

	public static final int TYPE_PARENTS_RECHARGE = 19; // 家长已充值直播课程

	/**
	 * The four notice codes 20 to 23 are consecutive, so a range test from 20 to 23 covers all of
	 * them.
	 */
	public static final int TYPE_LABOUR_MESSAGE_ALL = 20; // 老师轻果方针政策劳动告知
	public static final int TYPE_LABOUR_MESSAGE_GRADE = 21; // 特定年级劳动告知
	public static final int TYPE_LABOUR_MESSAGE_NAMED_USER = 22; // 特定用户劳动告知
	public static final int TYPE_LABOUR_MESSAGE_PARENTS_ALL = 23; // 家长劳动告知

	public static final int TYPE_TEACHER_OVERLOOK_QUESTION = 24; // 老师被啦疏忽问题

	/**
	 * 1 表示开始学习，2 表示继续学习，3 表示攻克难题，4 一周未登录，5 课程即将到期，
	 * 6 课程到期，7 单个课程到期，8 学习诊断 ，9 移动端欢迎语
	 */
	public final static int TYPE_BEGIN_STUDYING = 1;
	/**
	 * Reminder types 1 to 9 overlap other groups, such as REQUEST_CODE_LOGIN_FOR_QUESTION at 9, so
	 * they are distinct only among themselves.
	 */
	public final static int TYPE_CONTINUE_STUDYING = 2;
	public final static int TYPE_OVERCOME_PROBLEMS = 3;
	public final static int TYPE_ONE_WEEK_NOT_LOGIN = 4;
	public final static int TYPE_COURSE_WILL_EXPIRE = 5;
	public final static int TYPE_COURSE_EXPIRED = 6;
	public final static int TYPE_ONE_COURSE_EXPIRED = 7;
	public final static int TYPE_LEARNING_DIAGNOSIS = 8;
	public final static int TYPE_MOBILE_WELCOME = 9;

	public static final int REQUEST_CAPTRUE = 1; // 调用照相机返回图片文件
	public static final int REQUEST_PICK = 0;// 选择图片
	public static final int REQUEST_CROP = 2;// 裁剪图片
	public final static int REQUEST_FILTER = 3;//滤镜图片
	/**
	 * REQUEST_CAMERA_FILTER, REQUEST_PICK_IMAGE and CAMERA_IMAGE all equal 4, so a handler
	 * matching on the value cannot tell these three apart.
	 */
	public final static int REQUEST_CAMERA_FILTER = 4;
	public final static int REQUEST_PICK_IMAGE = 4;
	public final static int CAMERA_IMAGE = 4;

	/**
	 * PHOTOHRAPH 0 and PHOTOZOOM 2 have the same values as REQUEST_PICK and REQUEST_CROP above.
	 */
	public final static int PHOTOHRAPH = 0;// 拍照
	public final static int PHOTOZOOM = 2; // 缩放
	/**
	 * TAKE_PHOTO and PHOTO_PICKED_WITH_DATA both equal 3, as does REQUEST_FILTER, so the value
	 * alone cannot distinguish them.
	 */
	public static final int TAKE_PHOTO = 3;
	public static final int PHOTO_PICKED_WITH_DATA = 3;

	// 大数据分页设置大小
	public final static int PAGE_SIZE_HUNDRED = 100;	
	public final static int PAGE_SIZE_TWEENTY = 20;

	public final static String ZERO = "0";

	// 发送日留言列表界面
	public final static int MESSAGE_LIST_CODE = 1;
	// 留言详情发送消息的界面
	public final static int LEAVEMSGITEM_CODE = 2;
	// 个人信息中心的界面
	public final static int USERINFOCENTER_CODE = 3;
	// 我所拥有的勋章，找果币的界面
	public final static int MYFRUITSCURRENCY_CODE = 4;
	// 我的课程界面
	public final static int LESSON_CODE = 5;
	// 购买课程界面
	public final static int BUYCOURSE_CODE = 100;
	//课程下载界面
	public final static int BUYCOURSE_DOWNLOAD_CODE = 101;
	// 课程评价科目界面
	public final static int  RATECOURSE_CODE= 2;
	// 课程下载界面
	 public static final int DOWNLOAD_CODE = 1;
	//充值科目界面
	 public static final int EXCHANGE_CODE = 2;
	//前往播放界面
	 public static final int GOTOPLAY_CODE = 3;
	 
	 /**
	  * 24*60*60*1000 is folded at compile time to 86,400,000, the milliseconds in a day, which
	  * fits in an int; multiplying it as an int by 25 or more overflows (25 days is 2,160,000,000,
	  * above Integer.MAX_VALUE 2,147,483,647), so widen to long first.
	  */
	 public static final int  DAY_VALUE = 24*60*60*1000;
	// 切换到章节界面
	 public static final int RESULT_CODE_COURSE_INFO_CHANGED = 2;	
	
}
