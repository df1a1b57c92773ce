/*
 * Shows the signed-in student's profile and lets each field be edited. onCreate registers a
 * receiver for the "update_user_icon_nick" broadcast and asks the server for the profile. The
 * reply is stored both in userinfo and in mApp.userinfo, and initdata draws the labels from
 * mApp.userinfo, both then and on every resume. Real name and nickname are edited in another
 * activity whose result comes back through request codes 10 and 11. Gender, birth date and avatar
 * are edited here and sent through updateUserInfo. A confirmed update broadcasts that action, and
 * the receiver then reloads the profile, so the labels end up matching the server.
 */
package com.lanvora.shouji.student.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseUploadActivity;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpHandlerOld;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.view.DatePickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.TimeUtils;

/**
 * Description: 我的页面-个人信息页面
 *
 */
public class UserInfoActivity extends BaseUploadActivity implements View.OnClickListener {
    private ImageView avatar_iv;                //头像
    private TextView realname_tv;                //真实姓名
    private TextView nickname_tv;                //昵称
    private TextView sex_tv;                    //性别
    /**
     * Passed to every HTTP handler created in this class.
     */
    private FrameLayout container_rl;
    private TextView birth_tv;                    //出生日期
    private TextView gread_tv;
    private TextView address_tv;                //区域
    private TextView school_tv;                    //学校
    /**
     * Profile being shown, taken from mApp.userinfo in initdata or from the server reply. Every
     * editable row except the avatar ignores taps while it is null.
     */
    private UserInfoModel userinfo;
    /**
     * Created once in onCreate and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;

    /**
     * Avatar images are cached in memory and on disk, downsampled by powers of two, and drawn with
     * corners rounded by 5.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new RoundedBitmapDisplayer(5)).build();

    private String[] menu = {"男", "女", "取消"};
    /**
     * Shared map, rebuilt by the gender and birth callbacks before each update. The avatar flow
     * builds its own local maps instead.
     */
    HashMap<String, String> params;
    Intent intent;
    /**
     * Stays null until an avatar save completes; updateUserInfo only draws it when it is non-null.
     */
    Bitmap photo;

    public static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initTitleView();
        changeCenterText("个人资料");
        hideRightButton();


        // Views are looked up before initdata can run, because onResume calls initdata right after
        // onCreate.
        avatar_iv = (ImageView) findViewById(R.id.userinfo_avatar_iv);
        realname_tv = (TextView) findViewById(R.id.userinfo_realname_tv);
        nickname_tv = (TextView) findViewById(R.id.userinfo_nickname_tv);
        sex_tv = (TextView) findViewById(R.id.userinfo_sex_tv);
        birth_tv = (TextView) findViewById(R.id.userinfo_birth_tv);
        gread_tv = (TextView) findViewById(R.id.userinfo_gread_tv);
        school_tv = (TextView) findViewById(R.id.userinfo_school_tv);
        address_tv = (TextView) findViewById(R.id.userinfo_address_tv);
        container_rl = (FrameLayout) findViewById(R.id.container_rl_id);

        // Only these seven rows take taps; the address label has no listener, so the region can
        // only be viewed here.
        findViewById(R.id.userinfo_avatar_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_realname_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_nickname_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_sex_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_birth_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_gread_rl).setOnClickListener(this);
        findViewById(R.id.userinfo_school_rl).setOnClickListener(this);

        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }
        // The same action is broadcast by updateUserInfo after a confirmed change, so this
        // registration is what reloads the screen after an edit.
        registerReceiver(myReceiver, new IntentFilter("update_user_icon_nick"));

        // Until this reply arrives, onResume draws whatever mApp.userinfo already holds, or
        // nothing if it is null.
        getUserInforRequest();

    }

    @SuppressLint("SimpleDateFormat")
    private void initdata() {
        // Reads the shared app copy, so edits made elsewhere that update mApp.userinfo show up
        // when the screen resumes.
        userinfo = mApp.userinfo;
        if (userinfo != null) {
            //用户头像
            ImageLoader.getInstance().displayImage(userinfo.getUserimg(), avatar_iv, displayImageOptions);
            //用户姓名
            realname_tv.setText(userinfo.getRealname());
            //用户昵称
            nickname_tv.setText(userinfo.getNickname());
            //用户性别
            sex_tv.setText(userinfo.getSex_name());
            // 用户生日
            try {
                // The stored birth date is yyyyMMdd and is shown as yyyy-MM-dd, so "20080315"
                // becomes "2008-03-15". An empty value or "0" leaves the label as it was.
                if (!StringUtils.isEmpty(userinfo.getBirth()) && !userinfo.getBirth().equals("0")) {
                    Date dates = new SimpleDateFormat("yyyyMMdd").parse(userinfo.getBirth());
                    String now = new SimpleDateFormat("yyyy-MM-dd").format(dates);
                    birth_tv.setText(now);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            //年级
            gread_tv.setText(userinfo.getGrade_name());
            //用户学校
            school_tv.setText(userinfo.getSchool());
            //用户所在地区
            String address = "";
            // When the area is the placeholder "未知", only province and city are joined, giving
            // "Province-City"; otherwise "Province-City-Area".
            if (userinfo.getArea_name().equals("未知")) {
                address = userinfo.getProvince_name() + "-" + userinfo.getCity_name();
            } else {
                address = userinfo.getProvince_name() + "-" + userinfo.getCity_name() + "-" + userinfo.getArea_name();
            }
            address_tv.setText(address);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the front, for example after the grade or school list closes,
        // since those screens are opened without asking for a result.
        initdata();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click before the row switch.
        super.onClick(v);
        switch (v.getId()) {
            //上传头像
            case R.id.userinfo_avatar_rl:
                changeAvatar();
                break;
            case R.id.userinfo_realname_rl:
                if (userinfo != null) {
                    // fromid 0 and request code 10 go together; onActivityResult maps code 10 back
                    // to the real-name label.
                    intent = new Intent(UserInfoActivity.this, UserinfoUpdateActivity.class);
                    intent.putExtra("fromid", 0);        //标记来自真实姓名
                    intent.putExtra("uid", userinfo.getUid());
                    intent.putExtra("text", userinfo.getRealname());
                    startActivityForResult(intent, 10);
                    animationForNew();
                }
                break;
            //昵称
            case R.id.userinfo_nickname_rl:
                if (userinfo != null) {
                    // fromid 1 pairs with request code 11, the nickname label in onActivityResult.
                    intent = new Intent(UserInfoActivity.this, UserinfoUpdateActivity.class);
                    intent.putExtra("fromid", 1);        //标记来自昵称
                    intent.putExtra("uid", userinfo.getUid());
                    intent.putExtra("text", userinfo.getNickname());
                    startActivityForResult(intent, 11);
                    animationForNew();
                }
                break;
            //性别
            case R.id.userinfo_sex_rl:
                if (userinfo != null) {
                    // show() comes before setContentView because an AlertDialog installs its own
                    // layout when first shown, which would replace content set earlier.
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.show();
                    Window window = dialog.getWindow();

                    window.setContentView(R.layout.dialog_sex);
                    RadioGroup group = (RadioGroup) window.findViewById(R.id.dialog_sex_group);
                    RadioButton buttonboy = (RadioButton) window.findViewById(R.id.dialog_sex_boy);
                    RadioButton buttongirl = (RadioButton) window.findViewById(R.id.dialog_sex_girl);
                    // Gender "1" checks the boy button and "2" the girl button; any other value
                    // leaves both unchecked.
                    if (userinfo.getGender().equals("1")) {
                        buttonboy.setChecked(true);
                    } else if (userinfo.getGender().equals("2")) {
                        buttongirl.setChecked(true);
                    }
                    // Fires only when the selection changes, so tapping the button that is already
                    // checked does nothing and the dialog stays open. The label changes at once,
                    // without waiting for the server.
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
                if (userinfo != null) {
                    changeBirth();
                }
                break;
            //年级
            case R.id.userinfo_gread_rl:
                if (userinfo != null) {
                    // The current grade and uid are passed along; no result is read back, and the
                    // onResume redraw picks up the new value.
                    intent = new Intent(UserInfoActivity.this, GradeListActivity.class);
                    intent.putExtra("grade", userinfo.getGrade());
                    intent.putExtra("uid", userinfo.getUid());
                    startActivityForNew(intent);
                }
                break;
            //学校
            case R.id.userinfo_school_rl:
                // 不需要带数据
                if (userinfo != null) {
                    // The school row opens the province list with no extras.
                    intent = new Intent(UserInfoActivity.this, ProvinceListActivity.class);
                    startActivityForNew(intent);
                }
                break;
        }
    }

    private void changeAvatar() {
        // The base upload helper hands back the chosen image file. From there three requests run
        // in turn: upload the file, save the returned path as the avatar, then write the saved src
        // into the profile.
        modifyPicture(new IUploadCall() {

            @Override
            public void gpuback(File file) {
                try {
                    // verify carries the app's mobile cookie alongside the file part.
                    RequestParams params = new RequestParams();
                    params.put("action", "upload");
                    params.put("type", "avatar");
                    params.put("verify", mApp.mobilecookie);
                    params.put("upfile", file);
                    // The picked image is decoded here and kept in photo once the server has saved
                    // it. After the server confirms an update it is put into the avatar view, so
                    // any later successful update, such as gender or birth, sets it again.
                    FileInputStream in = new FileInputStream(file);
                    final Bitmap picked;
                    try {
                        // decodeStream returns null for data it cannot decode. In that case photo
                        // becomes null at the end and the avatar view is not redrawn.
                        picked = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    QGHttpRequest.getInstance().UplodeAvatarRequest(UserInfoActivity.this, params,
                            new QGHttpHandlerOld(UserInfoActivity.this, container_rl) {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    try {
                                        removeLoading();
                                        JSONArray json = new JSONArray(responseString);
                                        JSONObject jsono = new JSONObject(json.getString(0));
                                        // Any result other than "ok" goes to this handler's own
                                        // onFailure, which deletes the file and shows the
                                        // upload-failed toast.
                                        if (!jsono.getString("result").equals("ok")) {
                                            onFailure(statusCode, headers, responseString, new Throwable());
                                        } else {
                                            String picurl = jsono.getString("src");
                                            // The save call wants the path without its "avatar/"
                                            // prefix (7 characters), so "avatar/abc.jpg" is sent
                                            // as "abc.jpg".
                                            if (jsono.getString("src").startsWith("avatar/")) {
                                                picurl = picurl.substring(7);
                                            }
                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("action", "saveFile");
                                            params.put("type", "avatar");
                                            params.put("picurl", picurl);

                                            // This handler overrides onSuccess directly and reads
                                            // the raw JSON array, so its onGetDataSuccess is left
                                            // empty.
                                            QGHttpRequest.getInstance().SaveAvatarRequest(UserInfoActivity.this, params,
                                                    new QGHttpHandler(UserInfoActivity.this, container_rl) {

                                                        @Override
                                                        public void onGetDataSuccess(Object data) {

                                                        }

                                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                            removeLoading();
                                                            try {
                                                                JSONArray jsonarray = new JSONArray(responseString);
                                                                JSONObject jsonobj = new JSONObject(jsonarray.getString(0));
                                                                HashMap<String, String> params = new HashMap<String, String>();
                                                                // If userinfo is null, the chain ends here with no
                                                                // profile update and no redraw.
                                                                if (userinfo != null) {
                                                                    params.put("user_id", userinfo.getUid());
                                                                    params.put("avatar", jsonobj.getString("src"));
                                                                    // Set just before the update so that the update's
                                                                    // success callback draws the new avatar.
                                                                    photo = picked;
                                                                    updateUserInfo(params, true);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                removeLoading();
                                                            }
                                                        }

                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                            Toast.makeText(UserInfoActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                                                            removeLoading();
                                                        }

                                                    });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        removeLoading();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // The picked file is deleted only on upload failure; a
                                    // successful upload leaves it in place.
                                    file.delete();
                                    Toast.makeText(UserInfoActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                                    removeLoading();
                                }

                                @Override
                                public void onGetDataSuccess(Object data) {

                                }

                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, true);

    }

    /**
     * isdialog goes to the handler constructor together with the container. The shared photo field
     * and the broadcast are the only effects of success.
     */
    private void updateUserInfo(HashMap<String, String> params, boolean isdialog) {
        QGHttpRequest.getInstance().UpdateMyInfoRequest(this, params,
                new QGHttpHandler(this, isdialog, container_rl) {

                    @Override
                    public void onGetDataSuccess(Object data) {
                        removeLoading();
                        // Only the reply string "true" counts as success. Otherwise no broadcast
                        // is sent, and labels already changed by the caller keep their new text.
                        if (data != null && data.equals("true")) {
                            if (photo != null) {
                                avatar_iv.setImageBitmap(photo);
                            }
                            // The receiver picks this up and reloads the profile, so every
                            // confirmed edit ends with a full redraw from the server.
                            sendBroadcast(new Intent("update_user_icon_nick"));

                        }

                    }

                });
    }


    private void changeBirth() {
        // The picker starts at the date in the label. When that text does not parse as yyyy-MM-dd,
        // it starts at today.
        Calendar d = Calendar.getInstance(Locale.CHINA);
        Date myDate = TimeUtils.getDateByString("yyyy-MM-dd", birth_tv.getText().toString());
        if (myDate == null) {
            myDate = new Date();
        }
        d.setTime(myDate);

        // The picker takes a zero-based month, as Calendar.MONTH gives it, and hands the same
        // convention back to onDateSet.
        DatePickerView timePickerView = new DatePickerView(this, new DatePickerView.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month is shifted to one-based and month and day are padded to two digits:
                // year 2008, monthOfYear 2, day 5 gives "20080305".
                String birth = "" + year + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                params = new HashMap<String, String>();
                params.put("user_id", userinfo.getUid());
                params.put("birth", birth);
                updateUserInfo(params, true);

                try {
                    // The label is rebuilt from the same string, so "20080305" shows as
                    // "2008-03-05" before the server answers.
                    Date dates = new SimpleDateFormat("yyyyMMdd").parse(birth);
                    String now = new SimpleDateFormat("yyyy-MM-dd").format(dates);
                    birth_tv.setText(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        // myShow is the picker's own display call, made after the start date is set.
        timePickerView.myShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are applied; a cancelled edit leaves the labels and mApp.userinfo as
        // they were.
        if ((resultCode == RESULT_OK)) {
            if ((requestCode == 10) || (requestCode == 11)) {
                String str = data.getStringExtra("text");
                switch (requestCode) {
                    case 10:
                        realname_tv.setText(str);
                        // mApp.userinfo is updated as well, because onResume runs after this
                        // method and redraws from it; otherwise the old name would come back.
                        mApp.userinfo.setRealname(str);
                        break;
                    case 11:
                        nickname_tv.setText(str);
                        mApp.userinfo.setNickname(str);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Uses the uid from mApp.userModel rather than userinfo, so it works before any profile is
     * loaded. A null reply keeps the current display.
     */
    private void getUserInforRequest() {
        QGHttpRequest.getInstance().GetUserInfoHttpRequest(this, mApp.userModel.getUid(),
                new QGHttpHandler<UserInfoModel>(this, container_rl) {

                    @Override
                    public void onGetDataSuccess(UserInfoModel data) {
                        if (data != null) {
                            userinfo = data;
                            mApp.userinfo = data;
                            initdata();
                        }
                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myReceiver);
    }

    /**
     * Reloads the profile whenever "update_user_icon_nick" is broadcast, whether the broadcast
     * comes from this screen or from another one.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && action.equals("update_user_icon_nick")) {
                getUserInforRequest();
            }
        }

    }

}
