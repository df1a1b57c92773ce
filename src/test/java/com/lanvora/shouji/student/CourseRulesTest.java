/*
 * Checks the course rules that depend on the user: buying, locked videos, rating, and chapters
 * without courses. It uses the app launch and login helpers and the CoursesTest view helpers,
 * against a backend started once per class. A pay page is handled by payPage: it opens the page,
 * backs out, and passes the page's own result code to the screen that started it, since no result
 * is delivered automatically. Backend purchases are switched with BackendServer.setPurchase before
 * the result is handed back, so the screen's reload sees the new state.
 */
package com.lanvora.shouji.student;

import static com.lanvora.shouji.student.CoursesTest.list;
import static com.lanvora.shouji.student.CoursesTest.openFreeLesson;
import static com.lanvora.shouji.student.CoursesTest.tap;
import static com.lanvora.shouji.student.CoursesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	/**
	 * Reads the text of a dialog's message view. It throws if the dialog has no view with that id.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** Opens the pay page the app started, leaves it as a user does, and hands its result back. */
	private static void payPage(Activity from, Intent page) {
		// Fails early if the app started something other than the web pay page.
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = AppRunner.open(page);
		// Leaves the page with the back key, so the page sets its result code itself and the test
		// does not choose it.
		CoursesTest.back(web);
		shadowOf(from).receiveResult(page, shadowOf(web).getResultCode(), null);
	}

	@Test
	public void anUnpaidPayPageLeavesTheEditionAndItsVideosLockedUntilAPurchase() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		AppRunner.login("13800000002", "654321");
		LessonActivity lesson = openFreeLesson(main, 0);
		ListView chapters = list(lesson, R.id.chapter_lv_list, null);
		View buy = lesson.findViewById(R.id.btn_buy);
		buy.performClick();
		Intent page = AppRunner.nextStarted(2000);
		assertEquals("http://m.eduapp.example/apppay/buybook/goodsid/g1/editionid/r1/bookid/b1", page.getStringExtra("url"));
		// The log mark is taken before the result is handed back, so the wait only counts the
		// chapter request made because the screen got its result back.
		int asked = BackendServer.log().size();
		payPage(lesson, page);
		AppRunner.waitUntil("the chapters again", 5000,
				() -> BackendServer.log().subList(asked, BackendServer.log().size()).toString().contains("getCourseChapter"));
		// The chapter list was fetched again, but the buy button is still visible, so the unpaid
		// order unlocked nothing.
		assertEquals(View.VISIBLE, buy.getVisibility());

		tap(chapters, 1);
		// Tapping chapter 1 replaces the chapter list with its course list. The old list is passed
		// in so the lookup waits for the new one before course 2 is tapped.
		tap(list(lesson, R.id.chapter_lv_list, chapters), 2);
		assertEquals("正负数的实际应用", text(lesson, R.id.course_info_tv_video_name));
		assertEquals(View.VISIBLE, buy.getVisibility());
		lesson.findViewById(R.id.course_info_iv_video).performClick();
		// Playing a video of an unbought course asks, in a dialog, whether to buy it now.
		Dialog locked = ShadowDialog.getLatestDialog();
		assertEquals("您还没有购买该课程，是否现在购买？", message(locked));
		locked.findViewById(R.id.button1).performClick();
		page = AppRunner.nextStarted(2000);
		// Marks the purchase on the backend before the result is handed back, so the reload that
		// follows sees the course as bought.
		BackendServer.setPurchase("1002", "g1");
		payPage(lesson, page);
		AppRunner.waitUntil("the bought course", 5000, () -> buy.getVisibility() == View.GONE);
		// Buying changed the screen in place and started no other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void ratingAsksForALoginAndHalfTheCourseWatched() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		// No user is logged in when the course is opened from the home tab's right-hand course.
		LessonActivity lesson = CoursesTest.openHomeCourse(main, 1);
		assertEquals("正负数的实际应用", text(lesson, R.id.course_info_tv_video_name));
		lesson.findViewById(R.id.ll_course_rate).performClick();
		Intent login = AppRunner.nextStarted(2000);
		assertEquals(LoginFirstActivity.class.getName(), login.getComponent().getClassName());
		AppRunner.login("13800000001", "123456");
		// The login screen was started for a result, so after logging in the result is handed back
		// by hand to let the rating continue.
		shadowOf(lesson).receiveResult(login, Activity.RESULT_OK, null);
		AppRunner.waitUntil("the rating answer", 5000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d.findViewById(R.id.message) != null && "课程观看过半后才能评价哦".equals(message(d))));
	}

	@Test
	public void aChapterWithoutCoursesShowsTheServersText() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		LessonActivity lesson = openFreeLesson(main, 0);
		// Position 5 of the chapter list is a chapter without courses.
		tap(list(lesson, R.id.chapter_lv_list, null), 5);
		TextView none = CoursesTest.find(lesson, R.id.no_course, (TextView v) -> v.getVisibility() == View.VISIBLE);
		// When there are no courses, the list is hidden and the backend's own text is shown in its
		// place.
		assertEquals("本章课程正在录制中，\n敬请期待", none.getText().toString());
		assertEquals(View.GONE, lesson.findViewById(R.id.chapter_lv_list).getVisibility());
	}
}
