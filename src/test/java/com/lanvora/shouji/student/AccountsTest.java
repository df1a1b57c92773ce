/*
 * Robolectric tests of the main account paths, run against the local BackendServer started once
 * for the class: phone and QQ login, logout, registration, password reset and profile completion.
 * AccountRulesTest also uses the static helpers here, which tap, type and read views and open each
 * screen from the intent the one before it started. The helpers poll with AppRunner.waitUntil for
 * toasts, finishing screens and list rows that arrive after server replies. Each screen is opened
 * on its own, so returnResult passes a finished screen's result back by hand, innermost first.
 * Saved login state is read from the "usermsg" preferences file.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.lanvora.shouji.student.activitys.CompleteInfoActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.RegisterCodeActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.server.BackendServer;
import com.tencent.android.tpush.XGPushManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shouji.gexing.framework.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	static StudentApplication app() {
		// The app's single StudentApplication, whose fields hold the login state that the tests
		// check.
		return StudentApplication.getInstance();
	}

	static void tap(Activity a, int id) {
		// performClick runs the view's click listener at once; an id missing from the screen
		// throws NullPointerException.
		a.findViewById(id).performClick();
	}

	/**
	 * setText replaces the field's whole content, so typing "" clears it.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static <T extends Activity> T follow() {
		// Waits up to 5000 ms for the next started intent and opens its activity.
		return AppRunner.open(AppRunner.nextStarted(5000));
	}

	static void waitToast(String text) {
		// Polls the latest toast's text, so an older toast with the same text also satisfies the
		// wait.
		AppRunner.waitUntil("toast " + text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Hands the result a finished activity set back to the activity that started it. */
	static void returnResult(Activity caller, Intent started, Activity finished) {
		// The result code and intent are read only after the screen finishes, when they are set.
		// The caller's onActivityResult then receives them as if the system had delivered them.
		AppRunner.waitUntil("the started screen to finish", 5000, finished::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The launcher's main screen on its "more" tab. */
	static MainActivity moreTab() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		tap(main, R.id.rl_set);
		// The avatar row exists only once the more tab's layout is in place.
		AppRunner.waitUntil("the more tab", 3000, () -> main.findViewById(R.id.more_set_avatar_rl) != null);
		return main;
	}

	/** From a logged-out "more" tab row through the phone login, its results handed back as the system does. */
	static void loginFromMoreTab(MainActivity main, String tel, String password) {
		tap(main, R.id.more_set_avatar_rl);
		Intent toFirst = AppRunner.nextStarted(3000);
		LoginFirstActivity first = AppRunner.open(toFirst);
		tap(first, R.id.btn_phone_login);
		Intent toLogin = AppRunner.nextStarted(3000);
		Activity login = AppRunner.open(toLogin);
		type(login, R.id.et_phone_num, tel);
		type(login, R.id.et_password, password);
		tap(login, R.id.btn_login);
		// Results go back innermost first, from login to the first screen and then from that
		// screen to main, as the system would deliver them.
		returnResult(first, toLogin, login);
		returnResult(main, toFirst, first);
	}

	/** The login screen reached from the main screen's title button. */
	static LoginFirstActivity loginFirst() {
		// The title's right button is the login entry on the main screen.
		tap(AppRunner.launchMain(), R.id.title_ib_right);
		return follow();
	}

	@Test
	public void phoneLoginShowsTheUserOnTheMoreTabAndChecksIn() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		tap(main, R.id.title_ib_right);
		Intent toFirst = AppRunner.nextStarted(3000);
		LoginFirstActivity first = AppRunner.open(toFirst);
		tap(first, R.id.btn_phone_login);
		Intent toLogin = AppRunner.nextStarted(3000);
		Activity login = AppRunner.open(toLogin);
		// Clearing the number makes the empty-number check fire first; the password field is still
		// empty for the next check.
		type(login, R.id.et_phone_num, "");
		tap(login, R.id.btn_login);
		assertEquals(string(R.string.phone_null_tip), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone_num, "13800000001");
		tap(login, R.id.btn_login);
		assertEquals(string(R.string.password_null_tip), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		AppRunner.waitUntil("the login", 5000, login::isFinishing);
		// RESULT_OK, the uid and the user name are already in place when the login screen
		// finishes, before any result is handed back.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1001", SpUtils.getFromLocal(login, "usermsg", "uid", ""));
		assertEquals("13800000001", SpUtils.getFromLocal(login, "usermsg", "userName", ""));
		// back on the main screen, the day's check-in is sent
		returnResult(first, toLogin, login);
		returnResult(main, toFirst, first);
		// Any server log line containing "/checkIn" counts as the check-in request.
		AppRunner.waitUntil("the check-in", 5000, () -> BackendServer.log().stream().anyMatch(l -> l.contains("/checkIn")));

		tap(main, R.id.rl_set);
		AppRunner.waitUntil("the user on the more tab", 5000, () -> "王小明".equals(text(main, R.id.more_set_nickname_tv)));
		assertEquals("1001", text(main, R.id.more_set_uid_tv));
		// The no-login hint is hidden once the user is shown.
		assertEquals(View.GONE, main.findViewById(R.id.no_login_tv).getVisibility());
	}

	@Test
	public void qqLoginSignsInANewUserAndAsksForTheProfile() {
		LoginFirstActivity first = loginFirst();
		tap(first, R.id.rl_login_page_qq);
		// The QQ path needs no typing: the first screen finishes itself with RESULT_OK and starts
		// the profile screen.
		AppRunner.waitUntil("the QQ login", 5000, first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertEquals(CompleteInfoActivity.class.getName(), AppRunner.nextStarted(1000).getComponent().getClassName());
		assertTrue(app().islogin());
		assertTrue(app().userModel.getNickName().startsWith("QQ用户"));
		// A QQ login saves an openid and leaves the saved password empty.
		assertFalse(SpUtils.getFromLocal(first, "usermsg", "openid", "").isEmpty());
		assertEquals("", SpUtils.getFromLocal(first, "usermsg", "password", ""));
	}

	@Test
	public void logoutEndsTheSessionAndClearsTheSavedUser() {
		AppRunner.login("13800000001", "123456");
		MainActivity main = moreTab();
		AppRunner.waitUntil("the user on the more tab", 5000, () -> "1001".equals(text(main, R.id.more_set_uid_tv)));
		// XGPushManager's static "account" field is read by reflection. It holds the uid while
		// logged in and is null after logout.
		assertEquals("1001", ReflectionHelpers.getStaticField(XGPushManager.class, "account"));
		tap(main, R.id.set_exit_login_bt);
		// button1 is the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the logged-out more tab", 5000,
				() -> main.findViewById(R.id.no_login_tv).getVisibility() == View.VISIBLE);
		assertFalse(app().islogin());
		// Logout empties the cookie and the saved uid and shows the title login button again, and
		// the server logs the sign-out for uid 1001.
		assertEquals("", app().mobilecookie);
		assertEquals("", SpUtils.getFromLocal(main, "usermsg", "uid", ""));
		assertEquals(View.VISIBLE, main.title_ib_right.getVisibility());
		assertTrue(BackendServer.log().contains("signed out uid 1001"));
		assertNull(ReflectionHelpers.getStaticField(XGPushManager.class, "account"));
	}

	@Test
	public void registerSignsInTheNewUserAndAsksForTheProfile() {
		LoginFirstActivity first = loginFirst();
		tap(first, R.id.btn_register);
		Activity register = follow();
		type(register, R.id.et_phone_num, "13800000009");
		type(register, R.id.et_password, "abc");
		tap(register, R.id.btn_register);
		// Three characters fail the length rule before any request.
		assertEquals(string(R.string.password_len_tip), ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_password, "abc123");
		tap(register, R.id.btn_register);
		AppRunner.waitUntil("the registration", 5000, register::isFinishing);
		assertEquals(CompleteInfoActivity.class.getName(), AppRunner.nextStarted(1000).getComponent().getClassName());
		assertTrue(app().islogin());
		assertEquals("13800000009", SpUtils.getFromLocal(register, "usermsg", "userName", ""));
		// A fresh login with the same number and password shows the account exists on the server
		// and that the saved uid matches it.
		AppRunner.login("13800000009", "abc123");
		assertEquals(app().uid, SpUtils.getFromLocal(register, "usermsg", "uid", ""));

		// the code screen that sending a code opens (action 0) resends a registration code once its countdown ends
		Activity code = AppRunner.open(new Intent(register, RegisterCodeActivity.class).putExtra("action", 0).putExtra("tel", "13800000008"));
		// Advancing the main looper 61 seconds runs out the countdown, so the send button works
		// again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		tap(code, R.id.btn_send_code);
		// Waits until the server holds a code for the new number.
		AppRunner.waitUntil("a registration code", 5000, () -> BackendServer.smsCode("13800000008") != null);
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		LoginFirstActivity first = loginFirst();
		tap(first, R.id.btn_forget_password);
		Activity forget = follow();
		type(forget, R.id.et_phone_num, "13800000002");
		tap(forget, R.id.btn_get_smscode);
		Activity code = follow();
		// The real code from the server passes the code screen.
		type(code, R.id.et_phone_code, BackendServer.smsCode("13800000002"));
		tap(code, R.id.btn_register);
		Activity password = follow();
		type(password, R.id.et_new_password, "newpass1");
		tap(password, R.id.btn_get_smscode);
		AppRunner.waitUntil("the new password", 5000, password::isFinishing);

		tap(first, R.id.btn_phone_login);
		Activity login = follow();
		type(login, R.id.et_phone_num, "13800000002");
		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login);
		// After the reset the old password is refused, and the new one logs in as uid 1002.
		waitToast("用户名或密码错误");
		type(login, R.id.et_password, "newpass1");
		tap(login, R.id.btn_login);
		AppRunner.waitUntil("the login", 5000, login::isFinishing);
		assertEquals("1002", app().uid);
	}

	@Test
	public void profileCompletionSavesNicknameQqGradeAndSchool() throws Exception {
		LoginFirstActivity first = loginFirst();
		tap(first, R.id.btn_register);
		Activity register = follow();
		type(register, R.id.et_phone_num, "13800000010");
		type(register, R.id.et_password, "abc123");
		tap(register, R.id.btn_register);
		Intent toInfo = AppRunner.nextStarted(5000);
		// The profile screen is built with a controller so that it can later take a new intent.
		ActivityController<CompleteInfoActivity> infoScreen = Robolectric.buildActivity(CompleteInfoActivity.class, toInfo).setup();
		CompleteInfoActivity info = infoScreen.get();

		// Each text row opens an edit screen whose result is handed back to the profile screen.
		enter(info, R.id.complete_userinfo_nicname_rl, "小刚");
		enter(info, R.id.complete_userinfo_qq_rl, "1234567");
		tap(info, R.id.complete_userinfo_grade_rl);
		Intent toGrade = AppRunner.nextStarted(3000);
		Activity grade = AppRunner.open(toGrade);
		// The grade list has three rows, and position 1 gives 八年级.
		pick(grade, R.id.gread_list_listview, 3, 1);
		tap(grade, R.id.title_bt_right);
		returnResult(info, toGrade, grade);
		assertEquals("八年级", text(info, R.id.complete_userinfo_grade_tv));

		tap(info, R.id.complete_userinfo_school_rl);
		Activity province = follow();
		// The province, city and area lists each load from the server, and picking an area opens
		// its school list.
		pick(province, R.id.province_list_listview, 2, 0);
		Activity city = follow();
		pick(city, R.id.province_list_listview, 1, 0);
		Activity area = follow();
		pick(area, R.id.province_list_listview, 2, 0);
		Activity school = follow();
		// Position 1 is picked, and the last row is checked to be the unlisted-school entry.
		ListView schools = pick(school, R.id.province_list_listview, 3, 1);
		assertEquals("没有我的学校", ((TextView) row(schools, 2).findViewById(R.id.province_item_tv)).getText().toString());
		tap(school, R.id.title_bt_right);
		Intent back = AppRunner.nextStarted(3000);
		ActivityInfo launch = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0);
		// Because the profile screen's launch mode is singleTask, the returning intent goes to the
		// open screen through newIntent instead of a new instance.
		assertEquals("the pick returns to the open screen", ActivityInfo.LAUNCH_SINGLE_TASK, launch.launchMode);
		infoScreen.newIntent(back);
		assertEquals("海淀第二中学", text(info, R.id.complete_userinfo_school_tv));

		tap(info, R.id.title_ib_right);
		MainActivity main = follow();
		tap(main, R.id.rl_set);
		// userinfo is filled after the more tab opens, so its fields are checked only after the
		// wait.
		AppRunner.waitUntil("the saved profile", 5000, () -> app().userinfo != null);
		assertEquals("八年级", app().userinfo.getGrade_name());
		assertEquals("海淀第二中学", app().userinfo.getSchool());
		assertEquals("海淀区", app().userinfo.getArea_name());
		// Switching to home and back to the more tab makes it show the new nickname.
		tap(main, R.id.rl_home);
		tap(main, R.id.rl_set);
		AppRunner.waitUntil("the nickname on the more tab", 5000, () -> "小刚".equals(text(main, R.id.more_set_nickname_tv)));
	}

	/**
	 * Taps a profile row, fills its edit screen, saves it and hands the result back to the profile
	 * screen.
	 */
	static void enter(Activity info, int row, String value) {
		tap(info, row);
		Intent started = AppRunner.nextStarted(3000);
		Activity edit = AppRunner.open(started);
		type(edit, R.id.userinfo_update_et, value);
		tap(edit, R.id.userinfo_update_bt);
		returnResult(info, started, edit);
	}

	/** Waits for a list's rows from the server and taps one. */
	static ListView pick(Activity a, int listId, int rows, int position) {
		ListView list = a.findViewById(listId);
		// Rows come from the server, so the wait is for an exact row count; any other count times
		// out.
		AppRunner.waitUntil("the list", 5000, () -> list.getAdapter().getCount() == rows);
		// The row view is freshly built by the adapter, and the position doubles as the item id.
		list.performItemClick(row(list, position), position, position);
		return list;
	}

	static View row(ListView list, int position) {
		// Builds a new row view from the adapter without a recycled view, so it shows the
		// adapter's data rather than what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void loginFromTheMoreTabChecksInWithTheServersStepAndPoints() {
		MainActivity main = moreTab();
		loginFromMoreTab(main, "13800000001", "123456");
		AppRunner.waitUntil("the check-in dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's text starts with a one-day streak.
		assertTrue(((TextView) dialog.findViewById(R.id.sign_in_info)).getText().toString().startsWith("连续1日签到"));
		// The step "1" and the points " 360" come from the server's check-in reply; the leading
		// space is part of the shown text.
		AppRunner.waitUntil("step and points", 5000, () -> "1".equals(text(main, R.id.more_checkin))
				&& " 360".equals(text(main, R.id.more_set_applecurrency)));
	}
}
