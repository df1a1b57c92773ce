/*
 * Shows the signed-in student's profile on a landscape screen and lets each field be edited.
 * onCreateView binds the rows and loads the profile through getUserInfo, which stores it in this
 * fragment and in mApp.userinfo and then fills the rows through initdata. Each row click goes
 * through onClick. Name, nickname, grade and school rows open other fragments. Sex and birth edits
 * go straight to updateUserInfo, which refetches the profile when the server answers "true".
 * Avatar changes use a popup plus the base class's picture picker, then upload the file and save
 * it in two server steps.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.ZxingActivity;
import com.lanvora.shouji.student.base.BaseUploadFragment;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpHandlerOld;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.view.DatePickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.framework.utils.UiUtils;

/**
 * Acts as the click listener for the title button, every profile row and the three buttons of the
 * avatar popup, all routed through onClick.
 */
public class UserInfoFragment extends BaseUploadFragment implements View.OnClickListener {

	private Button right_bt;
	
	private ImageView avatar_iv;
	private TextView realname_tv;
	private TextView nickname_tv;
	private TextView sex_tv;
	private TextView birth_tv;
	private TextView gread_tv;
	private TextView school_tv;
	private TextView address_tv;
	private FrameLayout container_rl;
	
	private UserInfoModel userinfo;
	public LinearLayout ll;
	private PopupWindow mPopupWindow;
	public String uid;
	
	private String[] menu = new String[] {"男","女","取消"};
	Bitmap photo;
	HashMap<String, String> params;
	Intent intent;
	/**
	 * Uses the default head drawable while loading, for an empty URI and on failure. Caches in
	 * memory and on disc, with no scaling.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_default_head)
			.showImageForEmptyUri(R.drawable.main_default_head)
			.showImageOnFail(R.drawable.main_default_head).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.NONE).build();
	
	/**
	 * Builds the title bar with only the right-hand button, binds the row views and loads the
	 * profile. It also inflates the avatar popup layout once so the same view can be reused each
	 * time the popup opens.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_userinfo_land, container, false);
		
		view.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
		right_bt = (Button)view.findViewById(R.id.title_ib_right);
		right_bt.setText("二维码");
		right_bt.setOnClickListener(this);
		TextView title_tv = (TextView)view.findViewById(R.id.title_tv_text);
		title_tv.setText("个人资料");
		title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
		view.findViewById(R.id.title_id).setBackgroundResource(R.drawable.land_title_bg_right);
		
		avatar_iv = (ImageView) view.findViewById(R.id.userinfo_avatar_iv);
		realname_tv = (TextView) view.findViewById(R.id.userinfo_realname_tv);
		nickname_tv = (TextView) view.findViewById(R.id.userinfo_nickname_tv);
		sex_tv = (TextView) view.findViewById(R.id.userinfo_sex_tv);
		birth_tv = (TextView) view.findViewById(R.id.userinfo_birth_tv);
		gread_tv = (TextView) view.findViewById(R.id.userinfo_gread_tv);
		school_tv = (TextView) view.findViewById(R.id.userinfo_school_tv);
		address_tv = (TextView) view.findViewById(R.id.userinfo_address_tv);
		container_rl = (FrameLayout)view.findViewById(R.id.container_rl_id);
		
		view.findViewById(R.id.userinfo_avatar_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_realname_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_nickname_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_sex_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_birth_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_gread_rl).setOnClickListener(this);
		view.findViewById(R.id.userinfo_school_rl).setOnClickListener(this);
		// getUserInfo reads this uid, so it must be set before the request below.
		uid = mApp.userModel.getUid();
		if(userinfo == null){
			getUserInfo();
		}else{
			userinfo = mApp.userinfo;
			initdata();
			((LandMainActivity) getActivity()).initAvatar("", userinfo.getNickname(), userinfo.getRealname());
		}
		// Inflated with attachToRoot false because it becomes the content of a PopupWindow later,
		// not part of this fragment's view tree.
		ll = (LinearLayout) inflater.inflate(
				R.layout.pop_update_userinfo, container,
				false);
		ll.findViewById(R.id.pop_update_avatar_pic).setOnClickListener(this);
		ll.findViewById(R.id.pop_update_avatar_capture).setOnClickListener(this);
		ll.findViewById(R.id.pop_update_avatar_cancel).setOnClickListener(this);
		return view;
	}

	/**
	 * Calls initdata on success. It also copies the avatar URL into mApp.userModel and asks the
	 * host activity to refresh its user header, but only while the fragment is still attached.
	 */
	private void getUserInfo(){
		QGHttpRequest.getInstance().GetUserInfoHttpRequest(getActivity(), uid, new QGHttpHandler<UserInfoModel>(
				getActivity(),container_rl) {

			@Override
			public void onGetDataSuccess(UserInfoModel data) {
				userinfo = data;
				mApp.userinfo = data;
				initdata();
				mApp.userModel.setAvatar(userinfo.getUserimg());
				if(getActivity()!=null){
					((LandMainActivity)getActivity()).initUser();
				}
			}
		});
	}
	
	/**
	 * Does nothing while userinfo is null. Each row's text comes straight from the model, except
	 * birth and address.
	 */
	private void initdata(){
		if(userinfo!=null){
			ImageLoader.getInstance().displayImage(userinfo.getUserimg(), avatar_iv,options);
			realname_tv.setText(userinfo.getRealname());
			nickname_tv.setText(userinfo.getNickname());
			sex_tv.setText(userinfo.getSex_name());
			Date date;
			try {
				// Birth arrives as yyyyMMdd and is shown as yyyy-MM-dd, e.g. "20080315" becomes
				// "2008-03-15". If parsing fails, the row keeps its previous text.
				date = new SimpleDateFormat("yyyyMMdd").parse(userinfo.getBirth());
				String now = new SimpleDateFormat("yyyy-MM-dd").format(date);
				birth_tv.setText(now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			gread_tv.setText(userinfo.getGrade_name());
			school_tv.setText(userinfo.getSchool());
			String address;
			// When the area name equals "未知", only province-city is shown; otherwise
			// province-city-area.
			if(userinfo.getArea_name().equals("未知")){
				address = userinfo.getProvince_name()
						+"-"+userinfo.getCity_name();
			}else{
				address = userinfo.getProvince_name()
						+"-"+userinfo.getCity_name()+"-"+userinfo.getArea_name();
			}
			address_tv.setText(address);
		}
	}
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Exceptions thrown inside the switch are caught and ignored.
	 */
	@Override
	public void onClick(View v) {
		final AlertDialog dialog;
		try{
		switch (v.getId()) {
		case R.id.title_ib_left://取消
			((LandMainActivity)getActivity()).dispachBackKey();
			break;
		case R.id.title_ib_right://二维码
			Intent intent = new Intent(getActivity(),ZxingActivity.class);
			startActivity(intent);
			animationForBottom();
			break;
		case R.id.userinfo_avatar_rl:
			// Registers the upload callback with the base class first. The popup is then placed
			// relative to the avatar's screen position.
			changeAvatar();
			int[] xy = new int[2];
			avatar_iv.getLocationOnScreen(xy);
			showPopWindow(ll, avatar_iv, xy);
			break;
		case R.id.userinfo_realname_rl:
			if(userinfo!=null){
				((LandMainActivity)getActivity()).startNewFragment(UserinfoUpdateFragment.newInstance(0,userinfo.getRealname(),userinfo.getUid()), "updateinfo");
			}
			break;
		case R.id.userinfo_nickname_rl:
			if(userinfo!=null){
				((LandMainActivity)getActivity()).startNewFragment(UserinfoUpdateFragment.newInstance(1,userinfo.getNickname(),userinfo.getUid()), "updateinfo");
			}
			break;
		case R.id.userinfo_sex_rl:
			// The dialog's radio group is preselected from gender "1" or "2". Picking the other
			// option sends the new gender and changes the label at once, before the server
			// replies. Picking the option that is already checked fires no change, so nothing is
			// sent.
			if(userinfo!=null){
				dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_sex);
				RadioGroup group = (RadioGroup)window.findViewById(R.id.dialog_sex_group);
				RadioButton buttonboy = (RadioButton)window.findViewById(R.id.dialog_sex_boy);
				RadioButton buttongirl = (RadioButton)window.findViewById(R.id.dialog_sex_girl);
				if(userinfo.getGender().equals("1")){
					buttonboy.setChecked(true);
				}else if(userinfo.getGender().equals("2")){
					buttongirl.setChecked(true);
				}
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						params = new HashMap<String, String>();
						params.put("user_id", userinfo.getUid());
						if (checkedId == R.id.dialog_sex_boy) {
							params.put("gender", "1");
							updateUserInfo(params, true);
							sex_tv.setText("男");
		    		    	dialog.dismiss();
		    		    } else if (checkedId == R.id.dialog_sex_girl) {
		    		    	params.put("gender", "2");
		    		    	updateUserInfo(params, true);
		    		    	sex_tv.setText("女");
		    		    	dialog.dismiss();
		    		    } else if (checkedId == R.id.dialog_sex_cancel) {
		    		    	dialog.dismiss();
		    		    }
					}
				});
			}
			break;
		case R.id.userinfo_birth_rl:
			if(userinfo!=null){
				changeBirth();
			}
			break;
		case R.id.userinfo_gread_rl:
			if(userinfo!=null){
				((LandMainActivity)getActivity()).startNewFragment(GradeListFragment.newInstance(userinfo.getUid(), userinfo.getGrade(),false), "gradelist");
			}
			break;
		case R.id.userinfo_school_rl:
			if(userinfo!=null){
				((LandMainActivity)getActivity()).startNewFragment(new ProvinceListFragment(), "provincelist");
			}
			break;
		// Each popup button dismisses and clears mPopupWindow, so the next avatar click builds a
		// fresh popup instead of taking the dismiss branch of showPopWindow.
		case R.id.pop_update_avatar_pic:// 从相册获取
			getPicFromContent();
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			break;
		case R.id.pop_update_avatar_capture://拍照
			getPicFromCapture();
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			break;
		case R.id.pop_update_avatar_cancel:// 取消
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			break;
		default:
			break;
		}
		}catch(Exception e){
			
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onpasuse======", "=====info=====");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("ondestory======", "=====info=====");
	}
	/**
	 * Works as a toggle: a visible popup is dismissed and cleared; otherwise a focusable,
	 * outside-touchable popup is created around contentView. The position is the given screen
	 * location moved left by 90dp and down by 35dp plus one pixel. Note that location[1] is
	 * changed in the caller's array.
	 */
	public void showPopWindow(View contentView, View view, int[] location) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			mPopupWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.land_update_avatar_bg));
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			location[1]+=1;
			mPopupWindow.update();
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
					location[0]-UiUtils.getInstance(getActivity()).DipToPixels(90), location[1]+UiUtils.getInstance(getActivity()).DipToPixels(35));
		}
	}
	/**
	 * Set from the save response's src. updateUserInfo writes it into both user models once the
	 * update succeeds.
	 */
	String avatar_url;
	/**
	 * The callback runs with the picked image file. It first uploads the file with the verify
	 * cookie. When the first element of the JSON array reply has result "ok", it saves the
	 * returned src as an avatar, then sends the saved src to updateUserInfo. photo is decoded
	 * before the upload so updateUserInfo can show it right away, and each failure path sets it
	 * back to null.
	 */
	private void changeAvatar() {
		modifyPicturePop(new IUploadCall() {
			
			@Override
			public void gpuback(final File file) {
				try {
					RequestParams params = new RequestParams();
					params.put("action", "upload");
					params.put("type", "avatar");
					params.put("verify", mApp.mobilecookie);
					params.put("upfile", file);
					photo = BitmapFactory.decodeFile(file.getAbsolutePath());
					QGHttpRequest.getInstance().UplodeAvatarRequest(getActivity(),
							params, new QGHttpHandlerOld(getActivity(),container_rl) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									try {
										removeLoading();
										JSONArray json = new JSONArray(responseString);
										JSONObject jsono=new JSONObject(json.getString(0));
										if (jsono.getString("result").equals("ok")) {
											String picurl = jsono.getString("src");
											// A leading "avatar/" is stripped before saving, e.g.
											// "avatar/ab.jpg" becomes "ab.jpg".
											if (jsono.getString("src").startsWith("avatar/")) {
												picurl = picurl.substring(7);
											}
											HashMap<String, String> params = new HashMap<String, String>();
											params.put("action", "saveFile");
											params.put("type", "avatar");
											params.put("picurl", picurl);
											QGHttpRequest.getInstance().SaveAvatarRequest(getActivity(),
													params,
													new QGHttpHandler(getActivity(),container_rl) {

														@Override
														public void onGetDataSuccess(
																Object data) {
														}

														@Override
														public void onSuccess(int statusCode,
																Header[] headers, String responseString) {
															try {
																removeLoading();
																JSONArray jsonarray = new JSONArray(responseString);
																JSONObject jsonobj = new JSONObject(jsonarray.getString(0));
																HashMap<String, String> params = new HashMap<String, String>();
																params.put("user_id", userinfo.getUid());
																params.put("avatar", jsonobj.getString("src"));
																avatar_url = jsonobj.getString("src");
																updateUserInfo(params, true);
															} catch (JSONException e) {
																e.printStackTrace();
																removeLoading();
															}
														}

														@Override
														public void onFailure(int statusCode,
																Header[] headers, String responseString,
																Throwable throwable) {
															photo = null;
															Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
															removeLoading();
														}

													});
											
										} else {
											// A non-"ok" upload result takes the same path as a
											// network failure.
											onFailure(statusCode, headers, responseString, new Throwable());
										}
									} catch (JSONException e) {
										e.printStackTrace();
										removeLoading();
									}
								}

								@Override
								public void onGetDataSuccess(Object data) {
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									// The local file is deleted only on upload failure.
									file.delete();
									photo = null;
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "上传图片失败",
												Toast.LENGTH_SHORT).show();
									}
									removeLoading();
								}
							});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, true);

	}
	
	/**
	 * isdialog is passed to the handler. On the reply "true", the profile is refetched from the
	 * server. If an avatar bitmap is pending, it is shown right away and avatar_url is recorded in
	 * both models.
	 */
	private void updateUserInfo(HashMap<String, String> params,boolean isdialog){
		QGHttpRequest.getInstance().UpdateMyInfoRequest(getActivity(), params, new QGHttpHandler(getActivity(),isdialog,container_rl) {
			
			@Override
			public void onGetDataSuccess(Object data) {
				removeLoading();
				if(data!=null&&data.equals("true")){
					getUserInfo();
					if(photo!=null){
						avatar_iv.setImageBitmap(photo);
						userinfo.setUserimg(avatar_url);
						mApp.userinfo.setUserimg(avatar_url);
					}
				}
			}
		});
	}
	
	
	/**
	 * Opens a date picker that starts at the date shown in birth_tv. If that text does not parse,
	 * for example when it is still empty, the picker starts at today.
	 */
	private void changeBirth() {
		Calendar d = Calendar.getInstance(Locale.CHINA);
		// birth_tv shows the date as yyyy-MM-dd
		Date myDate = TimeUtils.getDateByString("yyyy-MM-dd", birth_tv.getText().toString());
		if (myDate == null) {
			myDate = new Date();
		}
		d.setTime(myDate);
		new DatePickerView(getActivity(), new DatePickerView.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String birth = "";
				// Calendar months start at 0, so one is added, then month and day are zero-padded
				// into yyyyMMdd. For example, year 2008, month 2 and day 5 give "20080305".
				if ((monthOfYear + 1) < 10) {
					birth = year + "0" + (monthOfYear + 1);
				} else {
					birth = year + "" + (monthOfYear + 1);
				}
				if (dayOfMonth < 10) {
					birth = birth + "0" + dayOfMonth;
				} else {
					birth = birth + dayOfMonth;
				}
				// Reuses the shared params field for the request.
				params = new HashMap<String, String>();
				params.put("user_id", userinfo.getUid());
				params.put("birth", birth);
				updateUserInfo(params, true);
				// The row shows the new date right away as yyyy-MM-dd, without waiting for the
				// server.
				Date date;
				try {
					date = new SimpleDateFormat("yyyyMMdd").parse(birth);
					String now = new SimpleDateFormat("yyyy-MM-dd").format(date);
					birth_tv.setText(now);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, d.get(Calendar.YEAR), d.get(Calendar.MONTH),
				d.get(Calendar.DAY_OF_MONTH)).myShow();

	}
	
}
