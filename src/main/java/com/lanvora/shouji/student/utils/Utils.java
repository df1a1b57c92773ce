/*
 * Static helpers for the student app: saving the logged-in user, building purchase links, parsing
 * a purchase-list reply, sizing a ListView, posting notifications, registering for push, toggling
 * the soft keyboard, shrinking an image, and a once-a-day check-in. JudgeIfSendRequest reads the
 * date stored in the "currentdate" preferences and today's date from getCurrentDate, and sends the
 * check-in only when they differ. On success it saves today with saveSignInDate and opens
 * showSignInStateDialog. saveUserData clears "currentdate" when a different uid logs in. The
 * static date fields carry today's date from the comparison into the asynchronous callback.
 */
package com.lanvora.shouji.student.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.BuyModel;
import com.lanvora.shouji.student.bean.CheckInBean;
import com.lanvora.shouji.student.bean.ReChargeModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

public class Utils {
	/**
	 * Today's date as last read by JudgeIfSendRequest, -1 until then; shared by all callers and
	 * read later inside the check-in success callback.
	 */
	static int mYear=-1;
	static int mMonth=-1;
	static int mDay=-1;
	/**
	 * 存储用户数据到sp中
	 * 
	 * @param context
	 * @param userModel
	 * @param loginName
	 * @param loginPassword
	 * @param ifJustLogin
	 */
	public static void saveUserData(Context context, UserModel userModel,
			String loginName, String loginPassword, boolean ifJustLogin) {
		StudentApplication mApp = (StudentApplication) context
				.getApplicationContext();
		if (userModel != null && !StringUtils.isEmpty(userModel.getUid())) {
			if (!StringUtils.isEmpty(userModel.getUid())
					&& !userModel.getUid().equals(
							SpUtils.getFromLocal(context, "usermsg", "uid", ""))) {
				SpUtils.clearSp("currentdate", context);
			}
		}
		// All previous login fields are wiped first; when either the name or the password is
		// empty, no credentials are written back, only the model fields below.
		SpUtils.clearSp("usermsg", context);
		if (!StringUtils.isEmpty(loginName)
				&& !StringUtils.isEmpty(loginPassword)) {
			// ifJustLogin true keeps the pair as phone login credentials; false keeps it as a
			// third-party openid and access token.
			if (ifJustLogin) {// 如果是手机号登录
				SpUtils.saveToLocal(context, "usermsg", "userName", loginName);
				SpUtils.saveToLocal(context, "usermsg", "password",
						loginPassword);
			} else {// 如果不是手机号登录 否则是第三方登录
				SpUtils.clearSp("usermsg", context);
				SpUtils.saveToLocal(context, "usermsg", "openid", loginName);
				SpUtils.saveToLocal(context, "usermsg", "accesstoken",
						loginPassword);
			}
		}
		// Only non-empty fields are written, so mobilecookie and uid on the application object
		// keep their old values when the model lacks them.
		if (userModel != null) {
			mApp.userModel = userModel;
			if (!StringUtils.isEmpty(userModel.getVerify())) {
				mApp.mobilecookie = userModel.getVerify();
				SpUtils.saveToLocal(context, "usermsg", "mobilecookie",
						userModel.getVerify());
			}
			if (!StringUtils.isEmpty(userModel.getNickName())) {
				SpUtils.saveToLocal(context, "usermsg", "nickname", userModel.getNickName());
			}
			if (!StringUtils.isEmpty(userModel.getUid())) {
				mApp.uid = userModel.getUid();
				SpUtils.saveToLocal(context, "usermsg", "uid", userModel.getUid());
			}
		}
	}

	/**
	 * 判断是不是完整的信息
	 * 
	 * @param userModel
	 * @return
	 */
	public static boolean isCompleteUserInfo(UserModel userModel) {
		// School is tested with isBaseDataType rather than isEmpty; userModel must not be null, or
		// this throws.
		return !StringUtils.isEmpty(userModel.getNickName())
				&& !StringUtils.isEmpty(userModel.getGrade())
				&& !StringUtils.isBaseDataType(userModel.getSchool())
				&& !StringUtils.isEmpty(userModel.getQq());
	}

	/**
	 * 购买教辅的链接
	 * 
	 * @param goodsid
	 *            商品id
	 * @param editionid
	 *            版本id
	 * @param bookid
	 *            教辅ID
	 * @return
	 */
	public static String getBuyEditionUrl(String goodsid, String editionid,
			String bookid) {
		// If any id is empty, the method returns an empty string instead of a link.
		if (!StringUtils.isEmpty(goodsid) && !StringUtils.isEmpty(editionid)
				&& !StringUtils.isEmpty(bookid)) {
			return "http://m.eduapp.example/apppay/buybook/goodsid/" + goodsid
					+ "/editionid/" + editionid + "/bookid/" + bookid;
		}
		return "";
	}

	/**
	 * 购买课程的链接
	 * 
	 * @param goodsid
	 *            商品id
	 */
	public static String getBuyCourseUrl(String goodsid, String courseid) {
		if (!StringUtils.isEmpty(goodsid) && !StringUtils.isEmpty(courseid)) {
			return "http://m.eduapp.example/apppay/buycourse/goodsid/" + goodsid
					+ "/courseid/" + courseid;
		}
		return "";
	}

	/**
	 * 购买列表
	 * 
	 */
	public static ReChargeModel parserBuyList(String result) {
		try {
			// Returns null for empty input or malformed JSON. The "data" field is read as a string
			// and parsed again as an object. rechargelist stays unset when the list is missing or
			// has no entries.
			if (!StringUtils.isEmpty(result)) {
				ReChargeModel reChargeModel = new ReChargeModel();
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject2 = new JSONObject(jsonObject.optString("data"));
				reChargeModel.total = jsonObject2.optInt("total");
				reChargeModel.userqgcoin = jsonObject2.optInt("userqgcoin");
				String valuesData = jsonObject2.optString("rechargelist");
				if (!StringUtils.isEmpty(valuesData)) {
					ArrayList<BuyModel> listBuy = new ArrayList<BuyModel>();
					JSONArray jsonArray = new JSONArray(valuesData);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is expected to be a JSON object; missing fields
							// read as empty strings or 0.
							JSONObject jsonObject3 = (JSONObject) jsonArray.opt(i);
							BuyModel buyModel = new BuyModel();
							buyModel.orderid = jsonObject3.optString("orderid");
							buyModel.ctype_name = jsonObject3.optString("ctype_name");
							buyModel.subject_name = jsonObject3.optString("subject_name");
							buyModel.grade_name = jsonObject3.optString("grade_name");
							buyModel.edition_name = jsonObject3.optString("edition_name");
							buyModel.goods_name = jsonObject3.optString("goods_name");
							buyModel.update_time = jsonObject3.optString("update_time");
							buyModel.out_time = jsonObject3.optString("out_time");
							buyModel.qty = jsonObject3.optInt("qty");
							buyModel.pay_price = jsonObject3.optString("pay_price");
							buyModel.amount = jsonObject3.optString("amount");
							buyModel.paytype = jsonObject3.optString("paytype");
							buyModel.createtime = jsonObject3.optString("createtime");
							listBuy.add(buyModel);
						}
						reChargeModel.rechargelist = listBuy;
					}
				}
				return reChargeModel;

			}
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据所有子项的高度设置ListView的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with no convertView, so its measured height does not depend
			// on a recycled view.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows, so n rows add n-1 divider heights; for example, 3 rows
		// of 100px with 2px dividers give 300 + 2*2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 状态栏通知部分
	 * @param context
	 * @param tickerText
	 * @param contentText
	 * @param pendingObject
	 * @param id
	 */
	public static void showNotification(Context context, String tickerText,
			String contentText, Object pendingObject, int id) {
		// 1.获取一个Notification Manager系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 2.创建一个具体的Notification
		int icon = R.drawable.icon;// 图标
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(icon, tickerText, when);
		// Only vibration is taken from the system defaults.
		mNotification.defaults = Notification.DEFAULT_VIBRATE;
		// 3.设置这个Notification所关联的事件
		Intent notificationIntent = null;
		// pendingObject may be an Activity class to launch or a ready Intent; any other type
		// leaves the intent null.
		if (pendingObject instanceof Class<?>) {
			notificationIntent = new Intent(context, (Class<?>) pendingObject);
		} else if (pendingObject instanceof Intent) {
			notificationIntent = (Intent) pendingObject;
		}
		// id is also the PendingIntent request code, so notifications with different ids keep
		// separate intents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the
		// same id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, tickerText, contentText,
				contentIntent);

		// 4.通过NotificationManager发布这个通知
		// id是一个整形标识，用于区别发布的不同通知，以便能通过提供的id标识调整它们，或者将它们完全删除
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * 取消状态栏消息
	 * @param id
	 * @param context
	 */
	public static void cancleNotification(int id, Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel(id); // 取消NotificationManager.notify(id, nf)发出
	}

	/**
	 * 获取手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The number comes from the SIM and may be null or empty; it is logged and returned as is.
		String phone = telephonyManager.getLine1Number();
		DebugUtils.error("===phone==" + phone);
		return phone;
	}
	
	/**
	 * 注册推送信息，并设置标签（当前版本、年级）
	 * @param uid
	 * @param userModel
	 */
	public static void registerPushMessage(final Context context,String uid,UserModel userModel){
		// With a uid, the device registers under that account and gets tagged with the app version
		// name and, when a grade is known, "grade_" plus it (grade 7 gives grade_7). The tags are
		// set right after the call, without waiting for the callback. Without a uid, the device
		// registers with no account and no tags.
		if(!StringUtils.isEmpty(uid)){
			XGPushManager.registerPush(context,uid,  new XGIOperateCallback() {
				// Both callbacks only log; registration failure is not retried here.
				@Override
				public void onSuccess(Object arg0, int arg1) {
					DebugUtils.error("=====push uid success====" + ContextUtils.getVersionName(context));
				}
				@Override
				public void onFail(Object arg0, int arg1, String arg2) {
					DebugUtils.error("=====push uid fail====" + ContextUtils.getVersionName(context));
				}
			});
			DebugUtils.error("=====version_name====" + ContextUtils.getVersionName(context));
			XGPushManager.setTag(context, ContextUtils.getVersionName(context));
			if(userModel!=null && !StringUtils.isEmpty(userModel.getGrade())){
				DebugUtils.error("=====grade_id====" + userModel.getGrade());
				XGPushManager.setTag(context, "grade_" + userModel.getGrade());
			}
		}else{
			DebugUtils.error("eduapp", "开机启动2222");
			XGPushManager.registerPush(context);
		}
	}

	/**
	 * 隐藏软件盘
	 * @param context
	 * @param editText
	 */
	public static void hideSoftInputFromWindow(Context context,EditText editText){
		if(editText!=null && context!=null){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The field's window token tells the input manager which window's keyboard to close.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	/**
	 * 显示软件盘
	 * @param context
	 * @param editText
	 */
	public static void showSoftInputFromWindow(Context context,EditText editText){
		if(editText!=null && context!=null){
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);	
		}
	}
	
	/**
	 * 进行图片压缩
	 * @param filepath
	 * @return
	 */
	public static boolean compressImage(String filepath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// The first pass decodes only the bounds into newOpts, giving outWidth and outHeight
		// without loading pixels.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是480*800分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The sample size comes from the longer side compared with 480 wide or 800 tall. For
		// example, 1920x1080 gives 1920/480 = 4, and 600x900 gives 900/800 truncated to 1. A
		// square image falls through both branches and is not scaled.
		if (w > h && w > ww) {
			// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(filepath, newOpts);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The bitmap is JPEG-encoded at quality 50 in memory and decoded again, so the saved image
		// carries that compression. The result is whatever saveImageToSD reports for temp.jpeg.
		bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return FileUtils.saveImageToSD(bitmap, "temp.jpeg");
	}

	
	public static Map<String,Integer> getCurrentDate(){
		Map<String,Integer> map=new HashMap<String,Integer>();
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);// 获取当前年份
		// Calendar months are zero-based (January is 0); saved and current dates both use this
		// form, so they compare correctly.
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份

		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		map.put("mYear", mYear);
		map.put("mMonth", mMonth);
		map.put("mDay", mDay);
		return map;
	}
	public static void saveSignInDate(Context context,int mYear,int mMonth,int mDay){
		// The file is cleared first, so the three fields are written together as one date.
		SpUtils.clearSp("currentdate", context);
		SpUtils.saveToLocal(context, "currentdate", "mYear", mYear);
		SpUtils.saveToLocal(context, "currentdate", "mMonth", mMonth);
		SpUtils.saveToLocal(context, "currentdate", "mDay", mDay);
	}
	public static int getSignInYear(Context mContext){
		// -1 means no check-in has been saved; it never equals a real date, so the next
		// JudgeIfSendRequest sends the request.
		int mYear=SpUtils.getFromLocal(mContext, "currentdate", "mYear", -1);
		return mYear;
	}
	public static int getSignInMonth(Context mContext){
		int mMonth=SpUtils.getFromLocal(mContext, "currentdate", "mMonth", -1);
		return mMonth;
	}
	public static int getSignInDay(Context mContext){
		int mDay=SpUtils.getFromLocal(mContext, "currentdate", "mDay", -1);
		return mDay;
	}
	public static void JudgeIfSendRequest(final Context mContext,final StudentApplication mApp){
		int mLocalYear=getSignInYear(mContext);
		int mLocalMonth=getSignInMonth(mContext);
		int mLocalDay=getSignInDay(mContext);
		Map<String,Integer> map=getCurrentDate();
		if(map!=null){
			mYear=map.get("mYear");
			mMonth=map.get("mMonth");
			mDay=map.get("mDay");
		}
		// 今天还没有签到过时才发送签到请求
		if(mLocalYear!=mYear||mLocalMonth!=mMonth||mLocalDay!=mDay){
			// The request goes out when any of year, month or day differs. The date is saved only
			// on a non-null success reply, so a failed request leaves the next call free to try
			// again.
			QGHttpRequest.getInstance().checkIn(mContext,new QGHttpHandler<CheckInBean>(mContext) {
					@Override
					public void onGetDataSuccess(CheckInBean data) {
						if (data != null) {
							if(mApp!=null&&mApp.userModel!=null){
								mApp.userModel.setCheckinStep(data.step);
								if(data.getNow_qgnum()!=null&&!"".equals(data.getNow_qgnum())){
									mApp.userModel.setQgnum(data.getNow_qgnum());
								}
							}
							// Broadcast after userModel is updated, so receivers see the new step
							// and points.
							mContext.sendBroadcast(new Intent("update_user_check_in"));
							// Saves the static fields set before the request, so the recorded day
							// is the one on which the check-in was sent.
							saveSignInDate(mContext,mYear,mMonth,mDay);
							 String score = data.getQgnum(); 
							 String day_num = data.getStep();
							
						    showSignInStateDialog(mContext, day_num, score);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Failure only defers to the base handler; no date is saved and no dialog
						// is shown.
						super.onFailure(statusCode, headers, responseString, throwable);
					}
				});
			}
	}
	protected static void showSignInStateDialog(Context mContext, String day_num, String score) {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.dialog_signin);
    	Window dialogWindow =dialog.getWindow();
    	WindowManager.LayoutParams lp =dialogWindow.getAttributes();
    	dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.findViewById(R.id.close_sign_in_notifycation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        TextView info = (TextView)dialogWindow.findViewById(R.id.sign_in_info);
        
        String str;
        // On streak day 5, or when day_num is null, the actual score is shown; every other day
        // shows the fixed five-day reward of 500.
        if(day_num!=null&&!"5".equals(day_num)){
        	str = "连续" + day_num +"日签到（中途不可间断哦），连续签到五天可获得<font color='#FFF100'><big><b>500</b></big></font>积分。";
        }else{
        	str = "连续" + day_num +"日签到（中途不可间断哦），可获得<font color='#FFF100'><big><b>"+score+"</b></big></font>积分。";
        }
        
        // Html.fromHtml renders the font, big and bold tags inside the message.
        info.setText(Html.fromHtml(str));
        dialog.show();
		
	}
	public static boolean hasNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available; with no active
		// network it is false.
		return networkInfo!=null&&networkInfo.isAvailable();
	}
}
