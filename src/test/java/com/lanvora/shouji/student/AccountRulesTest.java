package com.lanvora.shouji.student;

import static com.lanvora.shouji.student.AccountsTest.app;
import static com.lanvora.shouji.student.AccountsTest.follow;
import static com.lanvora.shouji.student.AccountsTest.string;
import static com.lanvora.shouji.student.AccountsTest.tap;
import static com.lanvora.shouji.student.AccountsTest.text;
import static com.lanvora.shouji.student.AccountsTest.type;
import static com.lanvora.shouji.student.AccountsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanvora.shouji.student.activitys.CompleteInfoActivity;
import com.lanvora.shouji.student.activitys.ForgetPasswordActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.RegisterActivity;
import com.lanvora.shouji.student.activitys.SchoolListActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.server.BackendServer;
import com.lanvora.shouji.student.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shouji.gexing.framework.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	static <T extends Activity> T open(Class<T> type) {
		return AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The application starting again in a new process: it reads the saved user and logs in again. */
	static void restart() {
		StudentApplication app = app();
		app.userModel = null;
		app.loginFinish = false;
		app.onCreate();
		AppRunner.waitUntil("the login at start", 5000, () -> app.loginFinish);
	}

	static <T extends Activity> T open(Intent intent) {
		return AppRunner.open(intent);
	}

	static String wrong(String code) {
		return "000000".equals(code) ? "111111" : "000000";
	}

	static long requests(String path) {
		return BackendServer.log().stream().filter(l -> l.contains(path + " ")).count();
	}

	@Test
	public void reloginAtStartRefreshesTheCookieByPasswordOrQq() {
		AppRunner.login("13800000001", "123456");
		String cookie = app().mobilecookie;
		restart();
		assertTrue(app().islogin());
		assertEquals("小明", app().userModel.getNickName());
		assertNotEquals(cookie, app().mobilecookie);
		assertEquals(app().mobilecookie, SpUtils.getFromLocal(app(), "usermsg", "mobilecookie", ""));

		LoginFirstActivity first = open(LoginFirstActivity.class);
		tap(first, R.id.rl_login_page_qq);
		AppRunner.waitUntil("the QQ login", 5000, first::isFinishing);
		String uid = app().uid;
		cookie = app().mobilecookie;
		long qqLogins = requests("/qqCallback/mobileStudent");
		restart();
		assertEquals(qqLogins + 1, requests("/qqCallback/mobileStudent"));
		assertEquals(uid, app().userModel.getUid());
		assertNotEquals(cookie, app().mobilecookie);
	}

	@Test
	public void registerRefusesATakenOrMalformedNumberAndAWrongSmsCode() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.et_phone_num, "1380000");
		type(register, R.id.et_password, "abc123");
		tap(register, R.id.btn_register);
		assertEquals(string(R.string.phone_error_tip), ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_phone_num, "13800000002");
		tap(register, R.id.btn_register);
		waitToast("该手机号已注册");
		assertFalse(register.isFinishing());

		// the screen's code step: an SMS code first, then the code screen registers with it
		type(register, R.id.et_phone_num, "13800000020");
		ReflectionHelpers.callInstanceMethod(register, "sendCode");
		Activity code = follow();
		type(code, R.id.et_password, "abc123");
		tap(code, R.id.btn_register);
		assertEquals(string(R.string.sms_code_null_tip), ShadowToast.getTextOfLatestToast());
		type(code, R.id.et_phone_code, wrong(BackendServer.smsCode("13800000020")));
		tap(code, R.id.btn_register);
		waitToast("验证码错误");
		assertFalse(app().islogin());
		type(code, R.id.et_phone_code, BackendServer.smsCode("13800000020"));
		tap(code, R.id.btn_register);
		assertEquals(CompleteInfoActivity.class.getName(), AppRunner.nextStarted(5000).getComponent().getClassName());
		assertEquals("13800000020", SpUtils.getFromLocal(code, "usermsg", "userName", ""));
	}

	@Test
	public void passwordResetChecksNumberAndCodeAndEndsTheSavedLoginAtTheNextStart() {
		AppRunner.login("13800000002", "654321");
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.et_phone_num, "13800000099");
		tap(forget, R.id.btn_get_smscode);
		waitToast("该手机号未注册");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(forget, R.id.et_phone_num, "13800000002");
		tap(forget, R.id.btn_get_smscode);
		Activity code = follow();
		String sms = BackendServer.smsCode("13800000002");
		type(code, R.id.et_phone_code, wrong(sms));
		tap(code, R.id.btn_register);
		Activity password = follow();
		type(password, R.id.et_new_password, "newpass1");
		tap(password, R.id.btn_get_smscode);
		waitToast("验证码错误");
		assertFalse(password.isFinishing());

		code = open(new Intent(code.getIntent()));
		type(code, R.id.et_phone_code, sms);
		tap(code, R.id.btn_register);
		password = follow();
		type(password, R.id.et_new_password, "newpass1");
		tap(password, R.id.btn_get_smscode);
		AppRunner.waitUntil("the new password", 5000, password::isFinishing);

		restart();
		assertFalse(app().islogin());
	}

	@Test
	public void checkInIsAskedOnceADayAndTheServerCountsItOnce() {
		MainActivity main = AccountsTest.moreTab();
		AccountsTest.loginFromMoreTab(main, "13800000001", "123456");
		AppRunner.waitUntil("the check-in", 5000, () -> " 360".equals(text(main, R.id.more_set_applecurrency)));
		Utils.JudgeIfSendRequest(main, app());
		long later = System.currentTimeMillis() + 500;
		AppRunner.waitUntil("a while", 2000, () -> System.currentTimeMillis() > later);
		assertEquals(1, requests("/mobileStudent/checkIn"));

		tap(main, R.id.set_exit_login_bt);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the logout", 5000, () -> !app().islogin());
		AccountsTest.loginFromMoreTab(main, "13800000001", "123456");
		waitToast("今天已经签到过了");
		assertEquals(2, requests("/mobileStudent/checkIn"));
		AppRunner.waitUntil("the more tab", 5000, () -> "1001".equals(text(main, R.id.more_set_uid_tv)));
		assertEquals(" 360", text(main, R.id.more_set_applecurrency));
	}

	@Test
	public void profileCompletionHoldsTheUserUntilDoneAndTakesAnUnlistedSchool() {
		AppRunner.login("13800000002", "654321");
		ActivityController<CompleteInfoActivity> screen = Robolectric.buildActivity(CompleteInfoActivity.class).setup();
		CompleteInfoActivity info = screen.get();
		tap(info, R.id.title_ib_right);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		tap(info, R.id.title_ib_left);
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());

		// the school row starts the province, city and area lists; the area's school list ends in "没有我的学校"
		tap(info, R.id.complete_userinfo_school_rl);
		AppRunner.nextStarted(3000);
		Activity school = open(new Intent(info, SchoolListActivity.class).putExtra("code", "110105").putExtra("name", "朝阳区"));
		AccountsTest.pick(school, R.id.province_list_listview, 2, 1);
		Activity update = follow();
		type(update, R.id.userinfo_update_et, "朝阳外国语学校");
		tap(update, R.id.userinfo_update_bt);
		screen.newIntent(AppRunner.nextStarted(3000));
		assertEquals("朝阳外国语学校", text(info, R.id.complete_userinfo_school_tv));
		assertFalse(app().isfromCompleteInfo);
	}
}
