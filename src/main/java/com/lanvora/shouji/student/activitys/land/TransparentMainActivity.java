/*
 * Hosts a chain of fragments in the transp_container view of a screen held in landscape, starting
 * at a login or complete-info fragment chosen by a numeric code in the launching intent. Fragments
 * move forward with startNewFragment, which keeps the previous fragment on the back stack, or with
 * replaceNewFragment, which does not. refreshState clears the whole stack before it starts over.
 * The profile fields are shared storage that fragments can set and read through the activity.
 * While inCompleteInfo is true, the back key is consumed and a toast is shown instead, whether the
 * key was pressed or sent by dispachBackKey.
 */
package com.lanvora.shouji.student.activitys.land;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseFragmentActivity;
import com.lanvora.shouji.student.fragment.more.land.CompleteInfoFragment;

/**
 * 透明主Activity
 */
public class TransparentMainActivity extends BaseFragmentActivity {
    /**
     * Public so hosted fragments can reach the left panel; it is assigned in onCreate and is null
     * before that.
     */
    public LinearLayout ll_land_left;

    /**
     * 在填写完整信息这个Fragment界面,按返回键时候,需要给出提示信息,弹出土司
     */
    public boolean inCompleteInfo = false;


    // 姓名
    public String nickname;
    // qq号码
    public String qq;
    // 学校id
    public String schoolid;
    // 学校名字
    public String school;
    // 年级id
    public String grade;

    /**
     * Grade display name, kept next to the grade id held in grade.
     */
    public String gradename;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_activity_main);
        ll_land_left = (LinearLayout) findViewById(R.id.ll_land_left);

        // The state code arrives as a String extra under the key "0"; it must be present and hold
        // an integer, or parseInt throws and creation fails.
        String transFlag = getIntent().getStringExtra("0");

        int currentState = Integer.parseInt(transFlag);
        // For example "4" parses to 4, which opens CompleteInfoFragment with an empty back stack.
        refreshState(currentState);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the current resources configuration and answers any switch to portrait by
        // requesting landscape again, so the screen stays landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * 根据value值来创建fragment
     *
     * @param currentState 状态码
     */
    public void refreshState(int currentState) {

        //如果有上一层Fragment的话 先进行退栈处理
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pop is queued before this transaction, so the new fragment sits on an empty stack
        // and back does not return to an earlier fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (currentState) {
            case 1:
                ft.replace(R.id.transp_container, new LoginFragment());
                break;

            case 4:
                ft.replace(R.id.transp_container, new CompleteInfoFragment());
                break;
        }
        // Codes other than 1 and 4 commit an empty transaction, so the container keeps what it
        // already shows, which is nothing on first creation.
        ft.commit();
    }
    /*--------Fragment使用的方法----------------*/

    /**
     * 创建新的普通Fragment
     * <p>
     * 操作fragment container内的fragment
     *
     * @param fragment        新fragment的实例对象
     * @param backString      被操作fragment的回退栈tag
     */
    @Override
    public void startNewFragment(Fragment fragment, String backString) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.transp_container, fragment);
        // The back stack entry lets back undo this replace and show the previous fragment again;
        // backString names the entry for popBackStack by name.
        ft.addToBackStack(backString);
        ft.commit();
    }

    /**
     * 创建新的普通Fragment
     * <p>
     * 操作fragment container内的fragment
     *
     * @param fragment        新fragment的实例对象
     * @param backString      被操作fragment的回退栈tag
     * @param args            新fragment要设置的Bundle对象
     */
    public void startNewFragment(Fragment fragment, String backString,Bundle args) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.transp_container, fragment);
        ft.addToBackStack(backString);
        // commit only schedules the transaction, so the arguments are set before the fragment is
        // added.
        fragment.setArguments(args);
        ft.commit();
    }


    /**
     * 替换当前用户使用的fragment
     * <p>
     * 替换fragment container中的fragment
     *
     * @param fragment        用于替换的fragment实例对象
     * @param tag             当前Fragment的tag
     */
    public void replaceNewFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No back stack entry is recorded, so back cannot return to the replaced fragment; the tag
        // lets findFragmentByTag find this fragment later.
        ft.replace(R.id.transp_container, fragment, tag);
        ft.commit();
    }

    /**
     * 替换当前用户使用的fragment
     * <p>
     * 替换fragment container中的fragment
     *
     * @param fragment        用于替换的fragment实例对象
     * @param type            用于替换的fragment的tag
     * @param bundle          用于替换的fragment的bundle对象
     */
    public void replaceNewFragment(Fragment fragment, String type, Bundle bundle) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.transp_container, fragment, type);
        fragment.setArguments(bundle);
        ft.commit();
    }


    /**
     * 模拟按下并抬起返回键
     */
    public void dispachBackKey() {
        try {
            // The down and up events go through dispatchKeyEvent, so they reach onKeyDown the same
            // way a real press does, including the inCompleteInfo check; any exception is ignored.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } catch (Exception e) {

        }
    }

    /**
     * Plain accessors over the public profile fields, which fragments can also read and write
     * directly.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    @Override
    public void finish() {
        // Calls the base class's finish2 instead of super.finish, then animationForOTop.
        super.finish2();
        animationForOTop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key is intercepted, and only while inCompleteInfo is set; returning true
        // consumes it, so the activity stays open and only shows the toast asking the user to
        // complete their profile.
        if (keyCode == KeyEvent.KEYCODE_BACK && inCompleteInfo) {
            Toast.makeText(this, "请完善资料", Toast.LENGTH_SHORT).show();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
