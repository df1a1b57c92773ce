/*
 * Drives the landscape pad sign-in screens end to end against BackendServer. Each test first calls
 * openLogin, which launches the main screen, taps the avatar, builds TransparentMainActivity from
 * the intent that tap started for a result, and waits for the login fragment. The opened and trans
 * fields it fills are used by every later step. The tests then type into fields and press buttons,
 * and shown polls transp_container until the expected fragment type is resumed rather than
 * checking once. Flows covered are registration with an SMS code, a password reset, and a QQ login
 * that completes the profile through a chain of list fragments.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.lanvora.shouji.student.activitys.land.ForgetPasswordFragment;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.LoginFragment;
import com.lanvora.shouji.student.activitys.land.PasswordFragment;
import com.lanvora.shouji.student.activitys.land.RegisterCodeFragment;
import com.lanvora.shouji.student.activitys.land.RegisterFragment;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.fragment.more.land.AreaListFragment;
import com.lanvora.shouji.student.fragment.more.land.CityListFragment;
import com.lanvora.shouji.student.fragment.more.land.CompleteInfoFragment;
import com.lanvora.shouji.student.fragment.more.land.GradeListFragment;
import com.lanvora.shouji.student.fragment.more.land.ProvinceListFragment;
import com.lanvora.shouji.student.fragment.more.land.SchoolListFragment;
import com.lanvora.shouji.student.fragment.more.land.UserInfoFragment;
import com.lanvora.shouji.student.fragment.more.land.UserinfoUpdateFragment;
import com.lanvora.shouji.student.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shouji.gexing.framework.utils.SpUtils;

/** The pad's sign-in flows in TransparentMainActivity, opened from the main screen as a logged-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadAccountsTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	/**
	 * Set by openLogin; the controller lets a test pause and resume the sign-in activity.
	 */
	private ActivityController<TransparentMainActivity> opened;
	private TransparentMainActivity trans;

	private void openLogin() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		main.findViewById(R.id.more_set_avatar_iv).performClick();
		// Robolectric only records the started intent, so the activity is built and set up from
		// that intent here.
		opened = Robolectric.buildActivity(TransparentMainActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		trans = opened.get();
		// Clears the recorded starts so later checks only see activities the flow itself starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shown(LoginFragment.class);
	}

	/** Waits for the flow's container to show a fragment of this type and returns its view. */
	private View shown(Class<? extends Fragment> type) {
		// A one-element array lets the lambda keep the fragment it found for the return below.
		Fragment[] f = new Fragment[1];
		// Both the type and the resumed state must hold, so a fragment still being added or
		// removed does not count.
		AppRunner.waitUntil(type.getSimpleName(), 5000, () -> type.isInstance(f[0] = trans.getSupportFragmentManager()
				.findFragmentById(R.id.transp_container)) && f[0].isResumed());
		return f[0].getView();
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the list's adapter has more than position rows, then clicks that row with a view
	 * built by the adapter, using the position as the id.
	 */
	private static void pick(View v, int listId, int position) {
		ListView list = v.findViewById(listId);
		AppRunner.waitUntil("the list", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void registerSendsTheSmsCodeAndRegistersWithItThenAsksForTheProfile() {
		openLogin();
		trans.findViewById(R.id.btn_register).performClick();
		View reg = shown(RegisterFragment.class);
		type(reg, R.id.et_phone_num, "13800000009");
		type(reg, R.id.et_password, "abc123");
		// The title bar's right button moves on to the code fragment.
		reg.findViewById(R.id.title_ib_right).performClick();

		View code = shown(RegisterCodeFragment.class);
		// Pressing register with the code field empty stops at the 请输入验证码 toast.
		code.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The code BackendServer generated for this number is typed in as a user would.
		type(code, R.id.et_phone_code, BackendServer.smsCode("13800000009"));
		type(code, R.id.et_password, "abc123");
		code.findViewById(R.id.btn_register).performClick();

		shown(CompleteInfoFragment.class);
		// Reaching the profile form means the user is logged in and the phone number is stored
		// under userName in the usermsg file.
		assertTrue(StudentApplication.getInstance().islogin());
		assertEquals("13800000009", SpUtils.getFromLocal(trans, "usermsg", "userName", ""));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() {
		openLogin();
		trans.findViewById(R.id.btn_forget_password).performClick();
		View forget = shown(ForgetPasswordFragment.class);
		// A ten-digit number is refused with a toast and does not leave the form.
		type(forget, R.id.et_phone_num, "1380000000");
		forget.findViewById(R.id.title_ib_right).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_phone_num, "13800000002");
		forget.findViewById(R.id.title_ib_right).performClick();

		View code = shown(RegisterCodeFragment.class);
		// In the reset flow the code fragment hides the password field.
		assertEquals(View.GONE, code.findViewById(R.id.et_password).getVisibility());
		// away and back, the countdown runs again; once it ends the resend asks for a password code
		opened.pause().resume();
		// Idles the main looper 61 simulated seconds so the restarted countdown's posted steps all
		// run.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// Marks the current log length so only lines logged after the resend are searched.
		int mark = BackendServer.log().size();
		code.findViewById(R.id.btn_send_code).performClick();
		// The resend must hit the password-code endpoint, not the registration one.
		AppRunner.waitUntil("a password code", 5000, () -> BackendServer.log().stream().skip(mark)
				.anyMatch(l -> l.contains("/user/getPasswordMobileStudent")));
		type(code, R.id.et_phone_code, BackendServer.smsCode("13800000002"));
		code.findViewById(R.id.btn_register).performClick();
		// A correct code leads to the new-password form; its commit returns to the login fragment.
		View pass = shown(PasswordFragment.class);
		type(pass, R.id.et_new_password, "newpw2");
		pass.findViewById(R.id.btn_commit).performClick();

		View login = shown(LoginFragment.class);
		type(login, R.id.et_phone_num, "13800000002");
		type(login, R.id.et_password, "newpw2");
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the sign-in activity with RESULT_OK for the main screen.
		AppRunner.waitUntil("the login", 5000, trans::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
	}

	@Test
	public void qqLoginOfANewUserCompletesTheProfileThroughGradeAndSchoolLists() {
		openLogin();
		// The QQ button goes straight to the profile form for a new user.
		trans.findViewById(R.id.tv_login_page_qq).performClick();
		View form = shown(CompleteInfoFragment.class);
		// Saving with an empty nickname is refused with a toast.
		form.findViewById(R.id.title_bt_right).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// Back on the incomplete form only asks for the profile; the activity stays open.
		trans.dispachBackKey();
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());
		assertFalse(trans.isFinishing());

		// Each profile row opens the update fragment, and its button brings the form back with the
		// new value.
		form.findViewById(R.id.complete_userinfo_nicname_rl).performClick();
		View edit = shown(UserinfoUpdateFragment.class);
		type(edit, R.id.userinfo_update_et, "小刚");
		edit.findViewById(R.id.userinfo_update_bt).performClick();
		form = shown(CompleteInfoFragment.class);
		form.findViewById(R.id.complete_userinfo_qq_rl).performClick();
		edit = shown(UserinfoUpdateFragment.class);
		type(edit, R.id.userinfo_update_et, "123456");
		edit.findViewById(R.id.userinfo_update_bt).performClick();

		form = shown(CompleteInfoFragment.class);
		form.findViewById(R.id.complete_userinfo_grade_rl).performClick();
		View grades = shown(GradeListFragment.class);
		// Row 1 of the grade list is 八年级, as the form shows after confirming.
		pick(grades, R.id.gread_list_listview, 1);
		grades.findViewById(R.id.title_bt_right).performClick();
		form = shown(CompleteInfoFragment.class);
		assertEquals("八年级", text(form, R.id.complete_userinfo_grade_tv));

		form.findViewById(R.id.complete_userinfo_school_rl).performClick();
		pick(shown(ProvinceListFragment.class), R.id.province_list_listview, 0);
		// City, area and school lists all reuse the province list's ListView id.
		pick(shown(CityListFragment.class), R.id.province_list_listview, 0);
		pick(shown(AreaListFragment.class), R.id.province_list_listview, 0);
		View schools = shown(SchoolListFragment.class);
		// Row 1 of the school list is 海淀第二中学, read back on the form below.
		pick(schools, R.id.province_list_listview, 1);
		schools.findViewById(R.id.title_bt_right).performClick();
		form = shown(CompleteInfoFragment.class);
		assertEquals("小刚", text(form, R.id.complete_userinfo_nicname_tv));
		assertEquals("海淀第二中学", text(form, R.id.complete_userinfo_school_tv));
		// Saving the complete profile finishes the sign-in activity and starts a new main screen.
		form.findViewById(R.id.title_bt_right).performClick();

		// saved: the new main screen's profile shows the school and where it is
		Intent next = AppRunner.nextStarted(5000);
		assertTrue(trans.isFinishing());
		LandMainActivity main = AppRunner.open(next);
		main.findViewById(R.id.rl_set).performClick();
		// Runs the pending fragment transaction at once so the avatar row exists before it is
		// clicked.
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.more_set_avatar_rl).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container_right) instanceof UserInfoFragment);
		TextView address = main.findViewById(R.id.userinfo_address_tv);
		// The address is filled in after the profile loads, so it is polled rather than read once.
		AppRunner.waitUntil("the profile", 5000, () -> "北京市-北京市辖区-海淀区".equals(address.getText().toString()));
		assertEquals("海淀第二中学", ((TextView) main.findViewById(R.id.userinfo_school_tv)).getText().toString());
	}
}
