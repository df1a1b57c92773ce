/*
 * Robolectric tests that drive the landscape pad screens on a 1280×800 dp configuration against
 * BackendServer, which is started before each test and holds the user logged in as 13800000001
 * with uid 1001. Most tests start from LandMainActivity and log in through padLogin. padLogin taps
 * the avatar, runs the login page in TransparentMainActivity and hands its result back by hand.
 * The tests then click tabs and read fragments out of the left, right or lesson containers. The
 * lookup helpers run pending fragment transactions first, so a fragment committed by a click is
 * found at once. tagged finds list rows by the model object stored as their tag, and checks on
 * data loaded from the server go through AppRunner.waitUntil with a time limit in milliseconds.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.LoginFragment;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.CourseModel;
import com.lanvora.shouji.student.bean.GoodsModel;
import com.lanvora.shouji.student.fragment.CourseFragment;
import com.lanvora.shouji.student.fragment.CourseInfoFragment;
import com.lanvora.shouji.student.fragment.FreeLessonFragment;
import com.lanvora.shouji.student.fragment.MyLessonFragment;
import com.lanvora.shouji.student.fragment.NoLoginFragment;
import com.lanvora.shouji.student.fragment.land.DownLoadFragment;
import com.lanvora.shouji.student.fragment.land.HomeFragment;
import com.lanvora.shouji.student.fragment.land.MoreSettingsFragment;
import com.lanvora.shouji.student.fragment.more.land.AppSettingFragment;
import com.lanvora.shouji.student.fragment.more.land.BindListFragment;
import com.lanvora.shouji.student.fragment.more.land.MessageInfoFragment;
import com.lanvora.shouji.student.fragment.more.land.MessageListFragment;
import com.lanvora.shouji.student.fragment.more.land.UserInfoFragment;
import com.lanvora.shouji.student.fragment.more.land.UserinfoUpdateFragment;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shouji.gexing.framework.utils.SpUtils;

/** The pad's jobs on a landscape screen over 6 inches: LandMainActivity's tabs and what they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@Before
	public void serve() {
		// Runs before each test, so every test finds the backend up before it launches a screen.
		BackendServer.start();
	}

	private static Fragment left(LandMainActivity main) {
		// A tab click only commits its fragment replacement; running the pending transactions here
		// applies it, so the lookup returns the new fragment rather than the one it replaced.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/** Taps the main screen's avatar as a logged-out user: the pad's login page is asked for, for result 10. */
	private static Intent tapAvatar(LandMainActivity main) {
		main.findViewById(R.id.more_set_avatar_iv).performClick();
		// The login page is read from the launches recorded for a result, which keep the request
		// code; padLogin later hands the result back under this same intent.
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		// The request code must be 10 and the extra keyed "0" must hold "1"; the logout test
		// checks the same extra when the message row asks for the login page.
		assertEquals(10, sent.requestCode);
		assertEquals("1", sent.intent.getStringExtra("0"));
		return sent.intent;
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/** Signs in as the seeded user 13800000001 on the pad's login page. */
	private static void signIn(TransparentMainActivity trans) {
		View page = trans.getWindow().getDecorView();
		type(page, R.id.et_phone_num, "13800000001");
		type(page, R.id.et_password, "123456");
		trans.findViewById(R.id.btn_login).performClick();
		// The login page finishes itself once the server accepts the credentials, so the wait
		// polls its finishing state, and the result code is read only after that.
		AppRunner.waitUntil("the login", 5000, trans::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
	}

	/** Logs in from the main screen's avatar on the pad's login page and hands the result back to the main screen. */
	private static void padLogin(LandMainActivity main, boolean tryEmpty) {
		Intent sent = tapAvatar(main);
		TransparentMainActivity trans = AppRunner.open(sent);
		assertTrue(trans.getSupportFragmentManager().findFragmentById(R.id.transp_container) instanceof LoginFragment);
		// With tryEmpty, tapping login before anything is typed is refused with the phone-number
		// prompt toast; the page stays open and signIn then uses it.
		if (tryEmpty) {
			trans.findViewById(R.id.btn_login).performClick();
			assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		}
		signIn(trans);
		// Robolectric does not pass the login page's result back on its own, so the main screen
		// receives it here with the same intent, which pairs it with the request code 10 recorded
		// at launch.
		shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
	}

	/** The views under root whose tag is of this type, in layout order. */
	private static List<View> tagged(View root, Class<?> tag) {
		// Walks the tree depth-first, checking a view before its children, so matches come back in
		// layout order. A view with a null tag never matches because isInstance(null) is false.
		// For example, a list with two rows tagged with GoodsModel objects yields those two row
		// views, and get(0) is the top one.
		List<View> found = new ArrayList<>();
		if (tag.isInstance(root.getTag())) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(tagged(((ViewGroup) root).getChildAt(i), tag));
			}
		}
		return found;
	}

	private static Fragment pane(LandLessonActivity lesson, int id) {
		// Same as left: the lesson screen's pending transactions are applied first, so a course or
		// detail pane committed by a click is visible to findFragmentById.
		lesson.getSupportFragmentManager().executePendingTransactions();
		return lesson.getSupportFragmentManager().findFragmentById(id);
	}

	/** Downloads one hot course from its detail page in the lesson screen, on Wi-Fi. */
	private static void download(View hotCourse) {
		// The click starts the lesson screen; the intent it sent is taken from the started
		// activities and passed to the other overload.
		hotCourse.performClick();
		download(AppRunner.nextStarted(2000));
	}

	/** Downloads a course from its detail page in the lesson screen, a free one once its dialog is confirmed. */
	private static void download(Intent toLesson) {
		LandLessonActivity lesson = AppRunner.open(toLesson);
		View button = pane(lesson, R.id.container).getView().findViewById(R.id.course_info_bt_download);
		// The detail loads from the server, so the download button is tapped again on every poll
		// instead of once. Each poll either confirms a showing dialog that has a button1, the
		// free-course dialog, or taps the button, and the wait ends when the
		// added-to-offline-cache toast appears. The isShowing check matters because ShadowDialog
		// keeps returning the latest dialog after it is dismissed.
		AppRunner.waitUntil("the course detail", 5000, () -> {
			Dialog free = ShadowDialog.getLatestDialog();
			if (free != null && free.isShowing() && free.findViewById(R.id.button1) != null) {
				free.findViewById(R.id.button1).performClick();
			} else {
				button.performClick();
			}
			return "已加入离线缓存列表".equals(ShadowToast.getTextOfLatestToast());
		});
		// Clears the toast so the next download's wait cannot end on this download's identical
		// toast.
		ShadowToast.reset();
	}

	/** Logs in and opens the set tab; answers its view. */
	private static View setTab(LandMainActivity main) {
		// Logs in before opening the tab, so the profile, message and bind rows it opens have a
		// user behind them.
		padLogin(main, false);
		main.findViewById(R.id.rl_set).performClick();
		return left(main).getView();
	}

	/** Waits for the right pane to show a fragment of this type and answers its view. */
	private static View right(LandMainActivity main, Class<? extends Fragment> type) {
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the found fragment out to the return below.
		Fragment[] f = new Fragment[1];
		AppRunner.waitUntil(type.getSimpleName(), 5000, () -> {
			// The fragment must also be resumed, because a match that is still being attached may
			// have no view yet, and its view is what this method answers.
			main.getSupportFragmentManager().executePendingTransactions();
			return type.isInstance(f[0] = main.getSupportFragmentManager().findFragmentById(R.id.main_container_right))
					&& f[0].isResumed();
		});
		return f[0].getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Writes a small picture, as the gallery or the crop screen leaves one. */
	private static File picture(String path) throws Exception {
		// An 8×8 ARGB bitmap is written as a JPEG at quality 90; try-with-resources closes the
		// stream before the file is handed to the app.
		try (FileOutputStream file = new FileOutputStream(path)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		return new File(path);
	}

	@Test
	public void fiveTabsSwapTheLeftPaneAndMyTabLogsInToTheLessonsAndBackTwiceLeaves() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		assertTrue(left(main) instanceof HomeFragment);
		main.findViewById(R.id.rl_free).performClick();
		assertTrue(left(main) instanceof FreeLessonFragment);
		main.findViewById(R.id.rl_lixian).performClick();
		assertTrue(left(main) instanceof NoLoginFragment);
		// Logged out, the offline tab shows NoLoginFragment and the right container is gone; the
		// set tab below makes it visible again.
		assertEquals(View.GONE, main.findViewById(R.id.main_container_right).getVisibility());
		main.findViewById(R.id.rl_set).performClick();
		assertTrue(left(main) instanceof MoreSettingsFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_container_right).getVisibility());

		// my lessons ask for the login, and show the bought lessons after it
		main.findViewById(R.id.rl_my).performClick();
		assertTrue(left(main) instanceof NoLoginFragment);
		// The no-login pane's button starts the login page for a result; after signIn the result
		// is delivered by hand, and the my tab then holds MyLessonFragment.
		left(main).getView().findViewById(R.id.nologin_bt_login).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		signIn(AppRunner.open(login));
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(left(main) instanceof MyLessonFragment);
		// More than one GoodsModel-tagged view means the bought lessons have arrived from the
		// server.
		AppRunner.waitUntil("my lessons", 5000, () -> tagged(left(main).getView(), GoodsModel.class).size() > 1);

		// The first back press only warns with the press-again-to-exit toast and keeps the
		// activity; the second press finishes it.
		main.dispachBackKey();
		assertEquals("再按一次退出青果学院", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispachBackKey();
		assertTrue(main.isFinishing());
	}

	@Test
	public void avatarLoginShowsUserAndCountsThenChecksInAndPollsTheUnreadBadge() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		padLogin(main, true);
		// After login the check-in dialog appears only once the server answers; its text must
		// report a one-day streak.
		AppRunner.waitUntil("the check-in dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) signIn.findViewById(R.id.sign_in_info)).getText().toString().contains("连续1日签到"));

		// onResume is run again by hand, and the uid and nickname checks below read what the main
		// screen shows after it.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("1001", ((TextView) main.findViewById(R.id.more_set_uid_tv)).getText().toString());
		assertEquals("王小明", ((TextView) main.findViewById(R.id.more_set_nickname_tv)).getText().toString());
		// two unread messages and the new-feature mark
		TextView badge = main.findViewById(R.id.main_table_message_num_tv);
		// The badge is filled by polling, so this wait allows 8000 ms rather than the usual 5000.
		AppRunner.waitUntil("the unread badge", 8000, () -> "3".equals(badge.getText().toString()));
	}

	@Test
	public void homeShowsBannersLearnersDynamicsAndHotCoursesInPairsThatOpenTheCourse() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		ListView hot = main.findViewById(R.id.lv_home_video);
		// The list's adapter is set once the hot courses arrive; more than two items means the
		// rows are built.
		AppRunner.waitUntil("hot courses", 5000, () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_viewGroup)).getChildCount());
		assertEquals(10, ((ViewFlipper) main.findViewById(R.id.flipper)).getChildCount());
		assertTrue(((TextView) main.findViewById(R.id.tv_student_num)).getText().toString().endsWith("人正在学习"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_ib_right).getVisibility());

		// three hot maths courses: two rows, left and right
		ListAdapter rows = hot.getAdapter();
		// 1 + 2 counts one leading item and two course rows, so the first course row sits at
		// position 1: courses 101 on the left and 102 on the right, with the third in the next
		// row.
		assertEquals(1 + 2, rows.getCount());
		// getView builds the row straight from the adapter, so its halves can be clicked without
		// the ListView laying it out.
		View first = rows.getView(1, null, hot);
		first.findViewById(R.id.ll_course_left).performClick();
		// Each half starts the lesson screen with its course's courseid extra; the right half also
		// carries the chapter name.
		assertEquals("101", AppRunner.nextStarted(2000).getStringExtra("courseid"));
		first.findViewById(R.id.ll_course_right).performClick();
		Intent second = AppRunner.nextStarted(2000);
		assertEquals("102", second.getStringExtra("courseid"));
		assertEquals("正负数的实际应用", second.getStringExtra("chaptername"));

		LandLessonActivity lesson = AppRunner.open(second);
		// Opened with a course id, the lesson screen shows the course detail pane in container.
		assertTrue(pane(lesson, R.id.container) instanceof CourseInfoFragment);
	}

	@Test
	public void freeLessonOpensChaptersWithCoursesAndDetailInTheSecondPaneAndBackReturns() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		main.findViewById(R.id.rl_free).performClick();
		View free = left(main).getView();
		AppRunner.waitUntil("free lessons", 5000, () -> tagged(free, GoodsModel.class).size() > 1);
		// The first free lesson's view starts LandLessonActivity, checked by the class name in the
		// intent it sent.
		tagged(free, GoodsModel.class).get(0).performClick();
		Intent started = AppRunner.nextStarted(5000);
		assertEquals(LandLessonActivity.class.getName(), started.getComponent().getClassName());

		LandLessonActivity lesson = AppRunner.open(started);
		// the first chapter is picked at once: its courses open beside the chapter list
		AppRunner.waitUntil("the courses pane", 5000, () -> pane(lesson, R.id.container2) instanceof CourseFragment
				&& tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).size() > 1);
		// With the courses pane filled, both the second container and the divider beside the
		// chapter list are visible.
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.container2).getVisibility());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.lesson_divider).getVisibility());

		// Tapping the second course puts its detail in container2 at once, in place of the course
		// list.
		tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).get(1).performClick();
		assertTrue(pane(lesson, R.id.container2) instanceof CourseInfoFragment);
		// The main looper's clock is moved on 400 ms so delayed work posted by the click runs
		// before the chapter list's parent is checked as gone.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, lesson.findViewById(R.id.container_parent).getVisibility());

		// Back goes through onKeyDown; the screen steps back from the detail to the course list
		// instead of finishing, and the chapter list shows again once 300 ms of delayed work has
		// run.
		lesson.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(pane(lesson, R.id.container2) instanceof CourseFragment);
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.container_parent).getVisibility());
		assertFalse(lesson.isFinishing());
	}

	@Test
	public void aRatingAnsweredAfterTheCoursePaneIsGoneShowsNoError() throws InterruptedException {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		padLogin(main, false);
		// The lesson screen is opened straight from goods, root and book id extras rather than
		// from a list; its course pane must still fill.
		LandLessonActivity lesson = AppRunner.open(new Intent(main, LandLessonActivity.class).putExtra("goodsid", "g1")
				.putExtra("crootid", "r1").putExtra("bookid", "b1"));
		AppRunner.waitUntil("the courses pane", 5000, () -> pane(lesson, R.id.container2) instanceof CourseFragment
				&& tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).size() > 1);
		tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).get(0).performClick();
		View info = pane(lesson, R.id.container2).getView();
		// The video name shows once the detail has loaded, so the rate button is used only after
		// it.
		AppRunner.waitUntil("the course detail", 5000, () -> "正数和负数的概念".equals(text(info, R.id.course_info_tv_video_name)));
		info.findViewById(R.id.course_info_bt_rate).performClick();
		// The rating UI is a popup window, found as the application's latest popup rather than as
		// a dialog.
		View rate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		rate.findViewById(R.id.course_info_rate_iv_heart_4).performClick();
		// Clears earlier toasts so the final assertNull sees only what the late rating answer
		// might show.
		ShadowToast.reset();
		// the server's answer waits (its state lock held) until the pane has left
		synchronized (ReflectionHelpers.getStaticField(BackendServer.class, "backend")) {
			rate.findViewById(R.id.pop_bt_commit).performClick();
			lesson.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		}
		// The log entry shows the server handled the rating; the real-time sleep then gives the
		// answer's callback time to be posted, and idleMainLooper runs it on the main thread.
		AppRunner.waitUntil("the rating answered", 5000, () -> BackendServer.log().stream().anyMatch(l -> l.contains("/MarkScore")));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The course list is still shown and no toast was raised, so the late answer met no
		// missing pane.
		assertTrue(pane(lesson, R.id.container2) instanceof CourseFragment);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTabListsTheDownloadsThenPlaysAFinishedOneAndDeletesOnLongPress() {
		// The shadow connectivity manager reports a connected Wi-Fi network for the whole test, so
		// every download here is made on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		padLogin(main, false);
		ListView hot = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);
		// Row 1 holds courses 101 and 102, downloaded through their detail pages; the third
		// download opens a course's lesson screen directly.
		View row = hot.getAdapter().getView(1, null, hot);
		download(row.findViewById(R.id.ll_course_left));
		download(row.findViewById(R.id.ll_course_right));
		download(new Intent(main, LandLessonActivity.class).putExtra("goodsid", "g3").putExtra("courseid", "301")
				.putExtra("subjectname", "英语").putExtra("gradename", "七年级").putExtra("fragmenttype", 2)); // free, not bought

		main.findViewById(R.id.rl_lixian).performClick();
		assertTrue(left(main) instanceof DownLoadFragment);
		GridView grid = main.findViewById(R.id.gridView);
		// The grid lists all three entries at once; the wait below, up to 20 seconds, is for
		// DownLoadClientImpl to count three history entries for uid 1001 before anything is
		// played.
		assertEquals(3, grid.getAdapter().getCount());
		AppRunner.waitUntil("the downloads", 20000, () -> DownLoadClientImpl.getInstance().getHistoryCount("1001") == 3);
		for (int i = 0; i < 3; i++) { // the free course's too, within its free viewing period
			// Tapping each cell starts the player with a videouri extra, and the file it names
			// must be non-empty.
			grid.performItemClick(null, i, i);
			Intent play = AppRunner.nextStarted(2000);
			assertTrue(new File(play.getStringExtra("videouri")).length() > 0);
		}

		// The long-press listener is called directly for position 1; confirming the dialog's
		// button1 deletes that entry, and the grid's count then drops from 3 to 2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the deletion", 2000, () -> grid.getAdapter().getCount() == 2);
	}

	@Test
	public void setTabProfileEditsNicknameBirthdayAndAvatarButNotALatinRealName() throws Exception {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		View set = setTab(main);
		// The nickname shows at once after login, while the unread count arrives later, hence the
		// wait for "2".
		assertEquals("王小明", text(set, R.id.more_set_nickname_tv));
		AppRunner.waitUntil("the unread count", 5000, () -> "2".equals(text(set, R.id.more_set_message_tv)));
		set.findViewById(R.id.more_set_avatar_rl).performClick();
		View info = right(main, UserInfoFragment.class);
		// The address label fills when the profile arrives from the server, so the birthday and
		// school checks follow the wait.
		AppRunner.waitUntil("the profile", 5000, () -> "北京市-北京市辖区-海淀区".equals(text(info, R.id.userinfo_address_tv)));
		assertEquals("2006-03-12", text(info, R.id.userinfo_birth_tv));
		assertEquals("海淀实验中学", text(info, R.id.userinfo_school_tv));

		info.findViewById(R.id.userinfo_birth_rl).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2007, 0, 5);
		// DatePicker months count from zero, so the 0 set above is January and confirming shows
		// 2007-01-05.
		picker.findViewById(R.id.date_picker_ok).performClick();
		assertEquals("2007-01-05", text(info, R.id.userinfo_birth_tv));

		// a photo from the gallery, then its square crop
		info.findViewById(R.id.userinfo_avatar_rl).performClick();
		((UserInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container_right)).ll
				.findViewById(R.id.pop_update_avatar_pic).performClick();
		// Choosing the gallery item on the avatar popup starts an ACTION_PICK for a result, and
		// the picked photo's file URI is sent back as the result data.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(RuntimeEnvironment.getApplication().getCacheDir() + "/photo.jpg");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The pick is answered with a crop request; the test writes a picture at its EXTRA_OUTPUT
		// path, as the crop screen would, and returns an empty OK result.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		picture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload is done when the user model's avatar starts with the upload prefix for uid
		// 1001, allowing 8000 ms.
		AppRunner.waitUntil("the new avatar", 8000, () -> StudentApplication.getInstance().userModel.getAvatar()
				.startsWith("http://upload.studyapp.example/files/avatar/1001_"));

		// The profile pane is looked up afresh after the upload; "Tom" is then refused as a real
		// name with the Chinese-only toast.
		right(main, UserInfoFragment.class).findViewById(R.id.userinfo_realname_rl).performClick();
		View edit = right(main, UserinfoUpdateFragment.class);
		type(edit, R.id.userinfo_update_et, "Tom");
		edit.findViewById(R.id.userinfo_update_bt).performClick();
		assertEquals("真实姓名只能是中文", ShadowToast.getTextOfLatestToast());
		// Back leaves the editor, and the profile pane is shown again for the nickname row.
		main.dispachBackKey();
		right(main, UserInfoFragment.class).findViewById(R.id.userinfo_nickname_rl).performClick();
		edit = right(main, UserinfoUpdateFragment.class);
		type(edit, R.id.userinfo_update_et, "明明");
		edit.findViewById(R.id.userinfo_update_bt).performClick();

		// the fresh profile the nickname edit opens shows all three kept by the server
		AppRunner.waitUntil("the saved profile", 5000, () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_container_right);
			return f instanceof UserInfoFragment && f.getView() != null && "明明".equals(text(f.getView(), R.id.userinfo_nickname_tv))
					&& "2007-01-05".equals(text(f.getView(), R.id.userinfo_birth_tv));
		});
		// The avatar uploaded earlier is also in the profile reloaded after the nickname edit.
		assertTrue(StudentApplication.getInstance().userinfo.getUserimg().contains("/files/avatar/1001_"));
	}

	@Test
	public void setTabMessagesOpenEachAndABindRequestAgreedAddsTheParent() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		View set = setTab(main);
		// One parent is bound before the request is agreed; the count must reach 2 after it.
		set.findViewById(R.id.more_set_bind_rl).performClick();
		ListView parents = right(main, BindListFragment.class).findViewById(R.id.bind_list_listview);
		AppRunner.waitUntil("the parents", 5000, () -> parents.getAdapter().getCount() == 1);

		set.findViewById(R.id.more_set_message_rl).performClick();
		ListView list = ((PullToRefreshListView) right(main, MessageListFragment.class)
				.findViewById(R.id.message_list_listview)).getRefreshableView();
		// The messages are in the refreshable ListView inside the PullToRefreshListView; at least
		// three items must load.
		AppRunner.waitUntil("the messages", 5000, () -> list.getAdapter().getCount() >= 3);
		// Position 3 opens the message whose content starts with the welcome text; position 1,
		// used below, opens the bind request.
		list.performItemClick(null, 3, 3);
		View first = right(main, MessageInfoFragment.class);
		AppRunner.waitUntil("the first message", 5000, () -> text(first, R.id.message_info_content_tv).startsWith("欢迎"));
		// Back returns to the message list, whose list view is read again from the resumed
		// fragment rather than reusing list.
		main.dispachBackKey();

		ListView again = ((PullToRefreshListView) right(main, MessageListFragment.class)
				.findViewById(R.id.message_list_listview)).getRefreshableView();
		AppRunner.waitUntil("the messages", 5000, () -> again.getAdapter().getCount() >= 3);
		again.performItemClick(null, 1, 1);
		View bind = right(main, MessageInfoFragment.class);
		assertEquals("绑定申请", text(bind, R.id.title_tv_text));
		// The agree and refuse buttons show only once the bind request's detail has loaded.
		AppRunner.waitUntil("the bind request", 5000, () -> bind.findViewById(R.id.message_info_bt_ll).getVisibility() == View.VISIBLE);
		bind.findViewById(R.id.message_info_agree_bt).performClick();
		// The expected label keeps its two leading spaces exactly.
		AppRunner.waitUntil("the agreement", 5000, () -> "  已同意".equals(text(bind, R.id.message_info_agree_or_refuse_tv)));

		set.findViewById(R.id.more_set_bind_rl).performClick();
		ListView now = right(main, BindListFragment.class).findViewById(R.id.bind_list_listview);
		AppRunner.waitUntil("the new parent", 5000, () -> now.getAdapter().getCount() == 2);
	}

	@Test
	public void setTabSettingsKeepVideoQualityAndWifiOnlyAndCheckForUpdates() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		View set = setTab(main);
		set.findViewById(R.id.more_set_setting_rl).performClick();
		View settings = right(main, AppSettingFragment.class);
		// Standard definition is the default; choosing item 1 switches to high definition and
		// stores ishigh as true under pref_app.
		assertEquals("标清", text(settings, R.id.video_source_tv));
		settings.findViewById(R.id.more_video_source_rl).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		pick.getListView().performItemClick(null, 1, 1);
		assertEquals("高清", text(settings, R.id.video_source_tv));
		assertTrue(SpUtils.getFromLocal(main, "pref_app", "ishigh", false));

		// Wi-Fi only (the default) on a mobile network: no check
		View wifi = settings.findViewById(R.id.wifi_tv);
		assertTrue(wifi.isSelected());
		settings.findViewById(R.id.more_set_updata_version_rl).performClick();
		// With Wi-Fi only on and no Wi-Fi, the check ends with the toast saying updates run only
		// on Wi-Fi, and the version label still shows the current version.
		AppRunner.waitUntil("the update answer", 5000, () -> "没有wifi连接， 只在wifi下更新".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(settings, R.id.set_version_tv).startsWith("[当前版本：V"));
		// Tapping the Wi-Fi option turns it off and stores wifi_check as false under the null
		// preference name.
		wifi.performClick();
		assertFalse(SpUtils.getFromLocal(main, null, "wifi_check", true));
	}

	@Test
	public void setTabLogoutEndsTheSessionAndProfileRowsThenAskForTheLogin() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		View set = setTab(main);
		set.findViewById(R.id.more_set_avatar_rl).performClick();
		// The profile is opened in the right pane first, so the logout must also clear it.
		right(main, UserInfoFragment.class);
		set.findViewById(R.id.set_exit_login_bt).performClick();
		// Confirming the logout dialog's button1 signs out; the wait ends when the application
		// reports no login.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the logout", 5000, () -> !StudentApplication.getInstance().islogin());
		main.getSupportFragmentManager().executePendingTransactions();
		// After logout the right container holds no fragment, and the set tab swaps the exit
		// button for the not-logged-in label.
		assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.main_container_right));
		assertEquals(View.VISIBLE, set.findViewById(R.id.no_login_tv).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.set_exit_login_bt).getVisibility());
		// The server's log records the sign-out of uid 1001.
		assertTrue(BackendServer.log().stream().anyMatch(l -> l.startsWith("signed out uid 1001")));

		set.findViewById(R.id.more_set_message_rl).performClick();
		// Logged out, the message row starts the login page with the same extra tapAvatar checks.
		assertEquals("1", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("0"));
	}
}
