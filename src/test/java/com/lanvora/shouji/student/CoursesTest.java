/*
 * Drives the course screens end to end: the home, free-lessons and my-lessons tabs, the lesson
 * screen's chapter, edition and course levels, rating, and the paged visitor list. The static
 * helpers here are shared with CourseRulesTest. find polls until a view exists and meets a
 * condition, because fragments and backend answers arrive after a tap returns. list uses find, and
 * its identity check waits for a new ListView after a fragment swap. back sends a full key press
 * and then drains the main looper, so each back step has finished before the next assertion.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.activitys.CourseVisitActivity;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.UserInfoCenterActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.server.BackendServer;
import com.lanvora.shouji.student.view.RatingView;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	/** The view of that id once it is there and ready (fragments and answers arrive later). */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(Activity a, int id, Predicate<T> ready) {
		// The lambda cannot assign a local variable, so the found view is kept in a one-element
		// array. A view of the wrong type makes the unchecked cast fail inside the predicate.
		Object[] found = new Object[1];
		// The view's resource name is used as the wait's description, so a timeout names the view
		// that never appeared.
		AppRunner.waitUntil(a.getResources().getResourceEntryName(id), 5000,
				() -> (found[0] = a.findViewById(id)) != null && ready.test((T) found[0]));
		return (T) found[0];
	}

	static String text(Activity a, int id) {
		// Waits until the text is non-empty, because the backend's answer fills it after the view
		// exists.
		return find(a, id, (TextView v) -> v.length() > 0).getText().toString();
	}

	/** The filled list of that id that is not the one shown before (a fragment replaced it). */
	static ListView list(Activity a, int id, ListView before) {
		// Compares by identity with `before`. Passing null accepts any list that has at least one
		// item, while passing the current list waits for the list of the fragment that replaces
		// it.
		return find(a, id, (ListView v) -> v != before && v.getAdapter() != null && v.getAdapter().getCount() > 0);
	}

	static void tap(ListView list, int position) {
		// The position counts header rows, as in the adapter.
		shadowOf(list).performItemClick(position);
	}

	static void back(Activity a) {
		// Both the down and the up event are sent, since back is handled when the key is released.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Drains the main looper so a finish or fragment pop caused by back completes before the
		// caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow popup() {
		// The popup most recently shown anywhere in the app, which the edition and rating windows
		// use.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the free lessons tab and one lesson cell of its first grade, and follows into the lesson screen. */
	static LessonActivity openFreeLesson(MainActivity main, int cell) {
		main.findViewById(R.id.rl_free).performClick();
		// Child 0 of the container is the first grade's divider and child 1 its row of lesson
		// cells, so the wait needs more than one child.
		ViewGroup lessons = find(main, R.id.lesson_container, (ViewGroup v) -> v.getChildCount() > 1);
		((ViewGroup) lessons.getChildAt(1)).getChildAt(cell).performClick();
		return AppRunner.open(AppRunner.nextStarted(2000));
	}

	static LessonActivity openHomeCourse(MainActivity main, int side) {
		ExpandableListView hot = find(main, R.id.lv_home_video, (ExpandableListView v) -> v.getExpandableListAdapter().getGroupCount() > 0);
		// Builds group 0's first row from the adapter without a convertView, so the row's click
		// handlers are new and bound to that row's courses.
		View row = hot.getExpandableListAdapter().getChildView(0, 0, false, null, hot);
		// Side 0 taps the row's left course, and any other value taps the right one.
		row.findViewById(side == 0 ? R.id.ll_course_left : R.id.ll_course_right).performClick();
		return AppRunner.open(AppRunner.nextStarted(2000));
	}

	@Test
	public void homeTabShowsBannersHotCoursesAndDynamicsAndOpensTheTappedCourse() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		ExpandableListView hot = find(main, R.id.lv_home_video, (ExpandableListView v) -> v.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(2, hot.getExpandableListAdapter().getGroupCount());
		assertEquals(2, hot.getExpandableListAdapter().getChildrenCount(0));
		// a row reused for the group's last, single course shows no right-hand course
		View pair = hot.getExpandableListAdapter().getChildView(0, 0, false, null, hot);
		// Passing the first row as convertView makes the adapter reuse it for child 1, the group's
		// last row, which holds a single course. The reused row must hide its right-hand course.
		View single = hot.getExpandableListAdapter().getChildView(0, 1, true, pair, hot);
		assertEquals(View.INVISIBLE, single.findViewById(R.id.ll_course_right).getVisibility());
		ViewGroup flipper = main.findViewById(R.id.flipper);
		assertEquals(10, flipper.getChildCount());
		assertEquals("小红", ((TextView) flipper.getChildAt(0).findViewById(R.id.iv_student_name)).getText().toString());
		// Two views in the indicator group, which the banner pager sits above.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_viewGroup)).getChildCount());

		LessonActivity lesson = openHomeCourse(main, 1);
		assertEquals("102", lesson.getIntent().getStringExtra("courseid"));
		assertEquals("正负数的实际应用", text(lesson, R.id.course_info_tv_video_name));

		ViewPager banners = main.findViewById(R.id.vp_home_imgs);
		// The adapter reports 1000 pages even though there are only two indicators. The loop below
		// therefore clicks the child whose left edge equals the pager's scroll offset, which is
		// the page on screen.
		assertEquals(1000, banners.getAdapter().getCount());
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		lesson = AppRunner.open(AppRunner.nextStarted(2000));
		assertEquals("正数和负数的概念", text(lesson, R.id.course_info_tv_video_name));
	}

	@Test
	public void freeLessonsTabShowsItsLessonsAndTheServersAdSpace() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		LessonActivity lesson = openFreeLesson(main, 1);
		ViewGroup lessons = main.findViewById(R.id.lesson_container);
		assertEquals("七年级", ((TextView) lessons.getChildAt(0).findViewById(R.id.grade_divider_text)).getText().toString());
		// Child 1 of the container is the first grade's row of lesson cells, and cell 0 shows the
		// grade and subject on two lines.
		assertEquals("七年级\n数学", ((TextView) ((ViewGroup) lessons.getChildAt(1)).getChildAt(0).findViewById(R.id.free_lesson_tv_sub)).getText().toString());
		assertEquals("g3", lesson.getIntent().getStringExtra("goodsid"));
		assertEquals(2, list(lesson, R.id.chapter_lv_list, null).getCount());
		assertEquals("七年级 英语 人教版 七年级上册", text(lesson, R.id.title_tv_text));

		View ad = main.findViewById(R.id.free_lesson_text);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The ad's height is derived from the screen width at a 640:160 ratio. For example, a
		// screen 480 pixels wide gives 480 × 160 / 640 = 120 pixels.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels * 160 / 640, ad.getLayoutParams().height);
		ad.performClick();
		Intent page = AppRunner.nextStarted(2000);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.studyapp.example/mobileStudent/freeIntro", page.getStringExtra("url"));

		// closed, it stays closed when the tab comes back
		main.findViewById(R.id.free_lesson_delete_iv).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.free_lesson_adspace_rl).getVisibility());
		main.findViewById(R.id.rl_home).performClick();
		main.findViewById(R.id.rl_free).performClick();
		// Coming back to the tab rebuilds its lessons, so the test waits for them before checking
		// that the closed ad is still hidden.
		find(main, R.id.lesson_container, (ViewGroup v) -> v.getChildCount() > 1);
		assertEquals(View.GONE, main.findViewById(R.id.free_lesson_text).getVisibility());
	}

	@Test
	public void myLessonsTabAsksForLoginThenShowsCoursesSingleCoursesOrNone() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		main.findViewById(R.id.rl_my).performClick();
		assertEquals("登录后才能查看我的课程", text(main, R.id.nologin_hint));
		main.findViewById(R.id.nologin_bt_login).performClick();
		Intent login = AppRunner.nextStarted(2000);
		assertEquals(LoginFirstActivity.class.getName(), login.getComponent().getClassName());
		AppRunner.login("13800000001", "123456");
		// The login screen was started for a result, so the result is handed back to the main
		// activity to reload the tab.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);

		// Each row of my lessons holds an edition header at child 0, followed by its course cells.
		ViewGroup row = (ViewGroup) find(main, R.id.my_lesson_container, (ViewGroup v) -> v.getChildCount() > 0).getChildAt(0);
		assertEquals("人教版 · 七年级上册", ((TextView) row.getChildAt(0).findViewById(R.id.my_lesson_tv_edition)).getText().toString());
		row.getChildAt(1).performClick();
		LessonActivity lesson = AppRunner.open(AppRunner.nextStarted(2000));
		ListView singles = list(lesson, R.id.single_course_lv_list, null);
		assertEquals(2, singles.getCount());
		assertEquals("单科课程", text(lesson, R.id.title_tv_text));
		tap(singles, 1);
		assertEquals("认识立体图形", text(lesson, R.id.course_info_tv_video_name));
		// The course belongs to this user's lessons, so it shows no buy button.
		assertEquals(View.GONE, lesson.findViewById(R.id.btn_buy).getVisibility());
		back(lesson);
		// The first back returns from the course detail to the same two-course list, and the
		// second finishes the screen.
		assertEquals(2, list(lesson, R.id.single_course_lv_list, null).getCount());
		back(lesson);
		assertTrue(lesson.isFinishing());

		AppRunner.login("13800000002", "654321");
		main.findViewById(R.id.rl_home).performClick();
		main.findViewById(R.id.rl_my).performClick();
		// The second user has no lessons. Switching tabs away and back reloads the tab, which then
		// attaches its "nolesson" fragment.
		AppRunner.waitUntil("no lesson", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("nolesson") != null);
	}

	@Test
	public void lessonFlowGoesThroughChaptersEditionsCoursesAndTheCourseDetail() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		LessonActivity lesson = openFreeLesson(main, 0);
		ListView chapters = list(lesson, R.id.chapter_lv_list, null);
		assertEquals(6, chapters.getCount());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.btn_buy).getVisibility());

		// Tapping the title opens the edition choice in a popup window.
		lesson.findViewById(R.id.title_tv_text).performClick();
		ListView editions = popup().getContentView().findViewById(R.id.list);
		assertEquals(2, editions.getCount());
		tap(editions, 1);
		// Picking an edition swaps in a new chapter list, so the old list is passed to wait for
		// its replacement.
		chapters = list(lesson, R.id.chapter_lv_list, chapters);
		assertEquals("七年级 数学 北师大版 七年级上册", text(lesson, R.id.title_tv_text));
		tap(chapters, 1);
		ListView courses = list(lesson, R.id.chapter_lv_list, chapters);
		assertEquals(3, courses.getCount());
		assertEquals("1.1 生活中的立体图形", text(lesson, R.id.title_tv_text));
		tap(courses, 1);
		assertEquals("认识立体图形", text(lesson, R.id.course_info_tv_video_name));
		assertEquals("视频讲师：刘老师", text(lesson, R.id.course_info_tv_teacher));
		assertEquals("5", text(lesson, R.id.course_info_tv_rate_count));
		// The course's average rating of 4.4 is checked within a tolerance of 0.01.
		assertEquals(4.4f, ((android.widget.RatingBar) lesson.findViewById(R.id.course_info_rb_rate)).getRating(), 0.01);

		// Each back climbs one level: from the course detail to the courses, then to the chapters,
		// and then the screen finishes.
		back(lesson);
		list(lesson, R.id.chapter_lv_list, null);
		assertEquals("1.1 生活中的立体图形", text(lesson, R.id.title_tv_text));
		back(lesson);
		assertEquals(2, list(lesson, R.id.chapter_lv_list, null).getCount());
		back(lesson);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void ratingACourseSendsTheChosenHeartAndTheCourseShowsIt() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		LessonActivity lesson = openHomeCourse(main, 0);
		assertEquals("13", text(lesson, R.id.course_info_tv_rate_count));
		lesson.findViewById(R.id.ll_course_rate).performClick();
		View rate = popup().getContentView();
		rate.findViewById(R.id.pop_bt_commit).performClick();
		// Committing with no heart chosen raises a toast and keeps the window open.
		assertEquals("至少选择一个", ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
		rate.findViewById(R.id.course_info_rate_iv_heart_4).performClick();
		rate.findViewById(R.id.pop_bt_commit).performClick();
		assertFalse(popup().isShowing());
		AppRunner.waitUntil("the rating", 5000, () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// Right after rating, the screen still shows the count it loaded before (13). The new
		// count only appears when the course is loaded again.
		assertEquals("13", text(lesson, R.id.course_info_tv_rate_count));

		// rated: the window shows the score and takes no other
		lesson.findViewById(R.id.ll_course_rate).performClick();
		rate = popup().getContentView();
		RatingView hearts = rate.findViewById(R.id.pop_rv);
		assertEquals(View.VISIBLE, rate.findViewById(R.id.pop_tv_rated).getVisibility());
		assertEquals(View.GONE, rate.findViewById(R.id.pop_bt_commit).getVisibility());
		// Once a course is rated, tapping another heart changes nothing: the selection stays 3,
		// and the reloaded course counts 14 ratings.
		rate.findViewById(R.id.course_info_rate_iv_heart_1).performClick();
		assertEquals(3, hearts.getCurrentSelected());
		assertEquals("14", text(openHomeCourse(main, 0), R.id.course_info_tv_rate_count));
	}

	/** Pulls the list up from its end, as a finger does. */
	static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Selects the second-to-last position so the list sits at its end, then lets layout run
		// for 50 ms so the pull view knows it can be pulled from there.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// Drags the finger up from y 400 to y 100, 300 pixels in all. The small first moves come
		// before the long one.
		for (int y : new int[] {380, 370, 100}) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		// The wait ends when the refresh finishes, either with the next page added or with nothing
		// more to add.
		AppRunner.waitUntil("the next page", 5000, () -> !view.isRefreshing());
	}

	@Test
	public void courseVisitorsArePagedAndOpenAVisitorsSpace() {
		MainActivity main = (MainActivity) AppRunner.launchMain();
		LessonActivity lesson = openFreeLesson(main, 1);
		ListView chapters = list(lesson, R.id.chapter_lv_list, null);
		tap(chapters, 1);
		tap(list(lesson, R.id.chapter_lv_list, chapters), 2);
		// The course shows 21 visits, while its grid holds 18 visitor cells.
		assertEquals("+21", text(lesson, R.id.tv_visit_num));
		assertEquals(18, ((GridView) lesson.findViewById(R.id.gv_course_grid)).getAdapter().getCount());
		lesson.findViewById(R.id.rl_course_num).performClick();
		CourseVisitActivity visitors = AppRunner.open(AppRunner.nextStarted(2000));
		PullToRefreshListView pull = visitors.findViewById(R.id.cousre_visit_list_listview);
		ListView rows = pull.getRefreshableView();
		AppRunner.waitUntil("visitors", 5000, () -> rows.getCount() > 2);
		assertEquals("21位同学看过这节课", text(visitors, R.id.title_tv_text));
		// The first page has 20 visitors; the list holds 2 more rows besides them.
		assertEquals(20 + 2, rows.getCount());
		pullUp(pull);
		assertEquals(21 + 2, rows.getCount());
		pullUp(pull);
		// All 21 visitors arrived with the second page, so a third pull adds no rows.
		assertEquals(21 + 2, rows.getCount());

		// Position 1 is the first visitor, since position 0 is one of the list's extra rows.
		// Tapping it opens that visitor's space with uid 1121.
		tap(rows, 1);
		Intent space = AppRunner.nextStarted(2000);
		assertEquals(UserInfoCenterActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("1121", space.getStringExtra("uid"));
	}
}
