/*
 * Lets the user fill in nickname, QQ, grade and school, then submits them. Each resume re-reads
 * all values from the host `TransparentMainActivity`, so the host must be that class. Tapping a
 * row opens an editing fragment through the host's `startNewFragment`; those fragments hand their
 * results back through the host or through `onActivityResult`. The host's `inCompleteInfo` flag is
 * set while this screen is resumed. The application-wide `isfromCompleteInfo` flag is set before
 * the grade or school list opens, and is cleared on a successful submit or on destroy. Confirm
 * validates every field, posts the update and, on a "true" reply, replaces the host with
 * `LandMainActivity`.
 */
package com.lanvora.shouji.student.fragment.more.land;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;

public class CompleteInfoFragment extends BaseFragment implements OnClickListener {
    /**
     * Stays null when `mApp.userModel` is null at view creation, and is then passed as null to the
     * sub-fragments and the request.
     */
    private String uid;
    private String nickname;
    private String qq;
    private String gradeName;
    private String school;
    /**
     * `gradeid` is what gets submitted; `gradeName` is only displayed, and it is shown only when
     * both are non-null.
     */
    private String gradeid;
    /**
     * On submit, `schoolid` takes priority over the free-text `school` name.
     */
    private String schoolid;
    private FrameLayout container_rl;
    private Button right_bt;
    private TextView nickname_tv;
    private TextView qq_tv;
    private TextView grade_tv;
    private TextView school_tv;
    Intent intent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_complete_userinfo, container, false);
        if(mApp.userModel!=null){
        uid = mApp.userModel.getUid();
        }
        // Both title image buttons are hidden, so the only title action on this screen is the
        // confirm button.
        view.findViewById(R.id.title_ib_left).setVisibility(View.GONE);
        view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv_text);
        title_tv.setText("完善资料");
        title_tv.setTextColor(getResources().getColor(R.color.land_home_title_color));
        container_rl = (FrameLayout) view.findViewById(R.id.container_rl_id);
        right_bt = (Button) view.findViewById(R.id.title_bt_right);
        right_bt.setVisibility(View.VISIBLE);
        right_bt.setOnClickListener(this);
        right_bt.setText("确定");
        nickname_tv = (TextView) view.findViewById(R.id.complete_userinfo_nicname_tv);
        qq_tv = (TextView) view.findViewById(R.id.complete_userinfo_qq_tv);
        grade_tv = (TextView) view.findViewById(R.id.complete_userinfo_grade_tv);
        school_tv = (TextView) view.findViewById(R.id.complete_userinfo_school_tv);
        view.findViewById(R.id.complete_userinfo_nicname_rl).setOnClickListener(this);
        view.findViewById(R.id.complete_userinfo_qq_rl).setOnClickListener(this);
        view.findViewById(R.id.complete_userinfo_grade_rl).setOnClickListener(this);
        view.findViewById(R.id.complete_userinfo_school_rl).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This reads the current resource configuration rather than `newConfig`, and forces
        // landscape whenever it reports portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values edited in child fragments are written to the host activity, so reloading here on
        // every resume shows them when the user comes back.
        initData();
        ((TransparentMainActivity)getActivity()).inCompleteInfo = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TransparentMainActivity)getActivity()).inCompleteInfo = false;
    }
    /**
     * Pulls all six values from the host; a null value leaves the matching `TextView` showing its
     * previous text.
     */
    private void initData() {
        nickname = ((TransparentMainActivity)getActivity()).getNickname();
        qq = ((TransparentMainActivity)getActivity()).getQq();
        school = ((TransparentMainActivity)getActivity()).getSchool();
        schoolid = ((TransparentMainActivity)getActivity()).getSchoolid();
        gradeid = ((TransparentMainActivity)getActivity()).getGrade();
        gradeName = ((TransparentMainActivity)getActivity()).getGradename();
       
        if(nickname!=null){
            nickname_tv.setText(nickname);
        }
        if(qq!=null){
            qq_tv.setText(qq);
        }
        if(school!=null){
            school_tv.setText(school);
        }
        // The grade label needs both the id and the name, so a grade chosen without a name is kept
        // for submission but not displayed.
        if(gradeid!=null&&gradeName!=null){
        	grade_tv.setText(gradeName);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each editor gets the text currently on screen and the uid; 10 marks the nickname
            // editor and 11 the QQ editor.
            case R.id.complete_userinfo_nicname_rl:
                ((TransparentMainActivity) getActivity()).startNewFragment(
                        UserinfoUpdateFragment.newInstance(10,nickname_tv.getText().toString(),uid), "updateinfo");
                break;
            case R.id.complete_userinfo_qq_rl:
                ((TransparentMainActivity) getActivity()).startNewFragment(
                        UserinfoUpdateFragment.newInstance(11,qq_tv.getText().toString(),uid), "updateinfo");
                break;
            case R.id.complete_userinfo_grade_rl:
                // `GradeListFragment` reads this flag when its view is created, so it must be set
                // before `startNewFragment`. Passing true as the last argument makes the picker
                // store the grade on the host instead of sending it.
                StudentApplication.getInstance().setIsfromCompleteInfo(true);
                ((TransparentMainActivity) getActivity()).startNewFragment(
                        GradeListFragment.newInstance(uid,"",true), "updateinfo");
                break;
            case R.id.complete_userinfo_school_rl:
                StudentApplication.getInstance().setIsfromCompleteInfo(true);
                ((TransparentMainActivity) getActivity()).startNewFragment(
                        new ProvinceListFragment(), "schoollist");
                break;
            // Checks run in the order nickname, QQ, grade, school. The first empty one shows a
            // toast, and `break` leaves the switch without sending anything.
            case R.id.title_bt_right:
                HashMap<String,String> params = new HashMap<String, String>();
                if(nickname==null||nickname.equals("")){
                    Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(qq==null||qq.equals("")){
                    Toast.makeText(getActivity(), "qq不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(gradeid==null||gradeid.equals("")){
                    Toast.makeText(getActivity(), "年级不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Example: `schoolid` is "" and `school` is "X". The outer test passes, the inner
                // test falls to the else branch, and "school" is sent as "X".
                if((school!=null&&!school.equals(""))||(schoolid!=null&&!schoolid.equals(""))){
                    if(schoolid!=null&&!schoolid.equals("")){
                        params.put("school", schoolid);
                    }else if(school!=null&&!school.equals("")){
                        params.put("school", school);
                    }
                    params.put("user_id", uid);
                    params.put("nickname", nickname);
                    params.put("grade", gradeid);
                    params.put("qq", qq);
                    updateUserInfo(params);
                }else{
                    Toast.makeText(getActivity(), "学校不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The handler is built with `container_rl`. Only a reply equal to "true" has any effect; any
     * other reply leaves the screen as it is, with no message.
     */
    private void updateUserInfo(HashMap<String, String> params) {
        QGHttpRequest.getInstance().UpdateMyInfoRequest(getActivity(), params, new QGHttpHandler(
                getActivity(),container_rl) {
            @Override
            public void onGetDataSuccess(Object data) {
                if (data != null && data.equals("true")) {
                    // The flag is cleared before leaving, so later grade pickers opened from
                    // `LandMainActivity` take the non-complete-info back path.
                    StudentApplication.getInstance().setIsfromCompleteInfo(false);
                    mApp.userModel.setNickName(nickname);
                    Intent intent = new Intent(getActivity(), LandMainActivity.class);
                    CompleteInfoFragment.this.startActivityForNew(intent);
                    // The host is finished after the new activity starts, so back does not return
                    // to this form.
                    getActivity().finish();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
        switch (requestCode) {
            case 10:
                nickname = data.getStringExtra("text");
                if(nickname!=null)nickname_tv.setText(nickname);
                break;
            case 11:
                qq = data.getStringExtra("text");
                if(qq!=null)qq_tv.setText(qq);
                break;
            case 12:
                gradeid = data.getStringExtra("grade");
                gradeName = data.getStringExtra("gradeName");
                if(gradeid!=null&&gradeName!=null)grade_tv.setText(gradeName);
                break;
            default:
                break;
        }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets both flags so neither the application nor the host stays marked as being in this
        // screen after it is gone.
        StudentApplication.getInstance().setIsfromCompleteInfo(false);
        ((TransparentMainActivity)getActivity()).inCompleteInfo = false;
    }
}
