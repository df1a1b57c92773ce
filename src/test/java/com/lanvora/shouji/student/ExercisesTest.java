/*
 * Robolectric tests of the exercise screen. A web page in it reports each practice step through a
 * JavaScript bridge, and the tests follow those steps to the backend. Online, an answer or a
 * viewed answer is uploaded at once. Offline, or when the upload fails, steps stay in the phone's
 * TopicActionDAO store until WatchingLogService sends them. Helpers call the bridge by reflection
 * with JSON from step, switch the shadow network on and off, open the exercise screen from a
 * course page, and count analytics requests in the server log. Scores are read from the result
 * screen once its list has the expected number of rows.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.ChallengeExercisesActivity;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.ShowTopicAnswerActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.db.TopicActionDAO;
import com.lanvora.shouji.student.fragment.CourseInfoFragment3;
import com.lanvora.shouji.student.server.BackendServer;
import com.lanvora.shouji.student.services.WatchingLogService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	/** Fresh server state for each test: the scores it computes add up over a user's practice. */
	@Before
	public void serve() {
		BackendServer.start();
	}

	/** Calls the exercise page's JavaScript bridge (window.exerciseclass) as the page's script does. */
	static Object page(WebView web, String method, String... arg) {
		// The bridge is the object the screen registered under the name exerciseclass.
		Object bridge = shadowOf(web).getJavascriptInterface("exerciseclass");
		try {
			// Only methods taking no argument or one String are looked up. With more than one
			// argument, the invoke call no longer matches the method.
			Method m = arg.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
			m.setAccessible(true);
			return m.invoke(bridge, (Object[]) arg);
		} catch (ReflectiveOperationException e) {
			// Reflection failures fail the test, including an exception thrown inside the bridge
			// method, which arrives wrapped in InvocationTargetException.
			throw new AssertionError(e);
		}
	}

	/** One step the page reports on course 101 or 102 (practice 5101, 5102): type 1 start, 2 tip, 3 answer viewed, 4 answered, 5 submit. */
	static String step(String course, String type, String topic, int num, String more) {
		// For example, step("101", "1", "t1", 1, "") gives practiceId 5101 and totalTopicNum 3;
		// course 102 gives 4 topics. Any text in more is put before the closing brace, so it must
		// start with a comma.
		return "{\"type\":\"" + type + "\",\"gradeId\":\"7\",\"subjectId\":\"2\",\"goodsId\":\"g1\",\"courseId\":\"" + course
				+ "\",\"practiceId\":\"5" + course + "\",\"topicId\":\"" + topic + "\",\"curTopicNum\":" + num
				+ ",\"totalTopicNum\":\"" + ("101".equals(course) ? 3 : 4) + "\",\"difficult\":\"2\",\"qgnum\":\"5\"" + more + "}";
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// On sets a connected mobile network. Off sets no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Taps 做题 on the course page and opens the exercise screen it starts. */
	static ChallengeExercisesActivity practise(LessonActivity lesson, String mode, int topic) {
		lesson.findViewById(R.id.tvExcerActivity).performClick();
		// The exercise screen is started for a result; its practice mode and the topic to resume
		// at are checked on the intent, where -1 means the extra is missing.
		IntentForResult started = shadowOf(lesson).getNextStartedActivityForResult();
		assertEquals(mode, started.intent.getStringExtra("practice_mode"));
		assertEquals(topic, started.intent.getIntExtra("curTopicNum", -1));
		return AppRunner.open(started.intent);
	}

	static long uploads() {
		// The count keeps growing over the server's life, so tests compare it with a count taken
		// earlier.
		return BackendServer.log().stream().filter(l -> l.contains("practiceAnalytics")).count();
	}

	/** The page's steps kept on the phone for a course, waiting for upload. */
	static long kept(Context context, String course) {
		// Always reads the store of user 1001, the user these tests sign in as.
		return new TopicActionDAO(context, "1001").findAllExercises().stream().filter(t -> course.equals(t.getCourseId())).count();
	}

	static String cell(ListAdapter rows, int position, int id) {
		return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
	}

	static ListAdapter scores(Activity show, int rows) {
		ListView list = show.findViewById(R.id.show_listview);
		// Waits for exactly that many rows; a different count times out after 5 s.
		AppRunner.waitUntil(rows + " scores", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list.getAdapter();
	}

	@Test
	public void eachAnswerIsUploadedAndSubmittingShowsTheScoresToShareOrReview() {
		Activity main = AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		// The left cell of the hot list is course 101, as the loaded URL shows.
		LessonActivity lesson = QuestionsTest.openHotCourse(main, R.id.ll_course_left);
		long before = uploads();
		ChallengeExercisesActivity ex = practise(lesson, "0", 1);
		WebView web = ex.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/practice?practiceid=5101&courseid=101&goodsid=g1"));
		assertEquals("0", page(web, "getPracticeMode"));

		// Each call reports start, tip and a wrong answer. The page is called back with its
		// callback name and '1' once the upload succeeds.
		page(web, "setInfo", step("101", "1", "t1", 1, ""));
		page(web, "setInfo", step("101", "2", "t1", 1, ",\"tipId\":\"p1\""));
		page(web, "setInfo", step("101", "4", "t1", 1, ",\"isRight\":\"0\",\"answer\":\"A\",\"callback\":\"wrong\""));
		AppRunner.waitUntil("the answer uploaded", 5000, () -> "javascript:wrong('1')".equals(shadowOf(web).getLastLoadedUrl()));
		page(web, "setInfo", step("101", "1", "t1", 1, ""));
		page(web, "setInfo", step("101", "4", "t1", 1, ",\"isRight\":\"1\",\"answer\":\"B\",\"callback\":\"right\""));
		AppRunner.waitUntil("the answer uploaded", 5000, () -> "javascript:right('1')".equals(shadowOf(web).getLastLoadedUrl()));
		page(web, "setInfo", step("101", "1", "t2", 2, ""));
		page(web, "setInfo", step("101", "3", "t2", 2, ",\"callback\":\"viewed\""));
		AppRunner.waitUntil("the view uploaded", 5000, () -> "javascript:viewed('1')".equals(shadowOf(web).getLastLoadedUrl()));
		// Three uploads for the six steps, one for each step that carries a callback; nothing was
		// left on the phone.
		assertEquals(before + 3, uploads());
		assertEquals(0, kept(ex, "101"));

		// Submitting finishes the screen, sends back review mode 1 as its result, and starts the
		// score screen.
		page(web, "setInfo", step("101", "5", "t2", 2, ""));
		assertTrue(ex.isFinishing());
		assertEquals(CourseInfoFragment3.PRACTICE_MODE, shadowOf(ex).getResultCode());
		assertEquals("1", shadowOf(ex).getResultIntent().getStringExtra("practice_mode"));
		ActivityController<ShowTopicAnswerActivity> shown = Robolectric.buildActivity(ShowTopicAnswerActivity.class,
				shadowOf(ex).getNextStartedActivity()).setup();
		ShowTopicAnswerActivity show = shown.get();
		ListAdapter rows = scores(show, 2);
		// The first topic used its one tip and was answered wrongly once. The second was given up
		// by viewing its answer, so it scores 0.
		assertEquals("1/1", cell(rows, 0, R.id.usetip));
		assertEquals("1", cell(rows, 0, R.id.errornum));
		assertEquals("否", cell(rows, 0, R.id.giveup));
		assertEquals("5", cell(rows, 0, R.id.getscore));
		assertEquals("是", cell(rows, 1, R.id.giveup));
		assertEquals("0", cell(rows, 1, R.id.getscore));
		assertEquals("5", ((TextView) show.findViewById(R.id.qgcurrentnum)).getText().toString());
		// The user's total was raised by the 5 points of this practice.
		assertEquals("355", StudentApplication.getInstance().userModel.getQgnum());
		// turned, the screen asks for the scores again but adds them no second time
		ShowTopicAnswerActivity turned = shown.recreate().get();
		AppRunner.waitUntil("the scores again", 5000, () -> "5".equals(((TextView) turned.findViewById(R.id.qgcurrentnum)).getText().toString()));
		assertEquals("355", StudentApplication.getInstance().userModel.getQgnum());
		show = turned;

		// Sharing needs mounted external storage; it opens a chooser whose inner intent has the
		// share subject.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		show.findViewById(R.id.share).performClick();
		Intent chooser = AppRunner.nextStarted(3000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("做题结果", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// review mode: the page is told so, answers are neither stored nor uploaded, submitting tells it is done
		show.findViewById(R.id.gotoAnothermodle).performClick();
		assertTrue(show.isFinishing());
		ChallengeExercisesActivity review = AppRunner.open(AppRunner.nextStarted(3000));
		WebView reviewPage = review.findViewById(R.id.webView);
		assertEquals("1", page(reviewPage, "getPracticeMode"));
		page(reviewPage, "setInfo", step("101", "4", "t3", 3, ",\"isRight\":\"1\",\"answer\":\"C\",\"callback\":\"again\""));
		page(reviewPage, "setInfo", step("101", "5", "t3", 3, ""));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("您已完成本次练习", ((TextView) done.findViewById(R.id.message)).getText().toString());
		done.findViewById(R.id.button1).performClick();
		assertTrue(review.isFinishing());
		assertEquals(before + 3, uploads());
		assertEquals(0, kept(review, "101"));
	}

	@Test
	public void offlineAnswersWaitOnThePhoneAndTheServiceUploadsThemLater() {
		Activity main = AppRunner.launchMain();
		// Launching the app starts WatchingLogService; its intent is kept so the test can start
		// the service again later.
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(WatchingLogService.class.getName(), service.getComponent().getClassName());
		AppRunner.login("13800000001", "123456");
		LessonActivity lesson = QuestionsTest.openHotCourse(main, R.id.ll_course_right);
		long before = uploads();

		// offline, a practice whose page was never cached has nothing to show
		network(false);
		ChallengeExercisesActivity uncached = practise(lesson, "0", 1);
		assertEquals(View.VISIBLE, uncached.findViewById(R.id.ll_notopic).getVisibility());
		assertEquals(View.GONE, uncached.findViewById(R.id.container).getVisibility());
		assertNull(shadowOf((WebView) uncached.findViewById(R.id.webView)).getLastLoadedUrl());

		// downloading the course (on mobile data, confirmed) caches its practice page once the page has loaded
		network(true);
		// Downloading the course after confirming mobile data loads its practice page into a
		// hidden web view on the course page.
		lesson.findViewById(R.id.btn_download).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		WebView cache = lesson.findViewById(R.id.coursereview_webView);
		assertTrue(shadowOf(cache).getLastLoadedUrl().endsWith("/practice?practiceid=5102&courseid=102&goodsid=g1"));
		// Reporting progress 100 marks the page as fully loaded, which lets it be used offline.
		shadowOf(cache).getWebChromeClient().onProgressChanged(cache, 100);

		network(false);
		// Topic 0 is passed this time, because no steps for this course have been kept yet.
		ChallengeExercisesActivity ex = practise(lesson, "0", 0);
		WebView web = ex.findViewById(R.id.webView);
		assertEquals(View.GONE, ex.findViewById(R.id.ll_notopic).getVisibility());
		page(web, "setInfo", step("102", "1", "t1", 1, ""));
		page(web, "setInfo", step("102", "2", "t1", 1, ",\"tipId\":\"p1\""));
		page(web, "setInfo", step("102", "4", "t1", 1, ",\"isRight\":\"0\",\"answer\":\"A\",\"callback\":\"saved\""));
		// Offline the page is still called back with '1' once the step is kept on the phone.
		AppRunner.waitUntil("the page told", 3000, () -> "javascript:saved('1')".equals(shadowOf(web).getLastLoadedUrl()));
		page(web, "setInfo", step("102", "4", "t1", 1, ",\"isRight\":\"0\",\"answer\":\"C\",\"callback\":\"saved\""));
		page(web, "setInfo", step("102", "1", "t2", 2, ""));
		page(web, "setInfo", step("102", "4", "t2", 2, ",\"isRight\":\"1\",\"answer\":\"B\",\"callback\":\"saved\""));
		// Six steps kept: two starts, a tip and three answers.
		AppRunner.waitUntil("the answers kept", 3000, () -> kept(ex, "102") == 6);
		ex.finish();

		// coming back offline goes on at the next topic
		ChallengeExercisesActivity back = practise(lesson, "0", 3);
		WebView again = back.findViewById(R.id.webView);
		assertTrue(shadowOf(again).getLastLoadedUrl().endsWith("&goodsid=g1#3"));
		page(again, "setInfo", step("102", "5", "t2", 2, ""));
		Intent showIntent = shadowOf(back).getNextStartedActivity();
		// These scores come from the steps kept on the phone: the tip cell reads 1, not 1/1, and
		// nothing was uploaded.
		ListAdapter local = scores(AppRunner.open(showIntent), 2);
		assertEquals("1", cell(local, 0, R.id.usetip));
		assertEquals("2", cell(local, 0, R.id.errornum));
		assertEquals("0", cell(local, 1, R.id.errornum));
		assertEquals(before, uploads());

		// with the network back the service, as the app starts it, uploads what waited and the phone keeps none
		network(true);
		// The service is built from the intent the app used, then started; the test waits until
		// the kept steps are sent and cleared.
		Robolectric.buildService(WatchingLogService.class, service).create().startCommand(0, 1);
		AppRunner.waitUntil("the answers uploaded", 5000, () -> uploads() >= before + 2 && kept(ex, "102") == 0);
		// The same result intent now shows the server's scores, with the tip as 1/1 and points for
		// each topic.
		ListAdapter server = scores(AppRunner.open(showIntent), 2);
		assertEquals("1/1", cell(server, 0, R.id.usetip));
		assertEquals("2", cell(server, 0, R.id.errornum));
		assertEquals("0", cell(server, 1, R.id.errornum));
		assertEquals("0", cell(server, 0, R.id.getscore));
		assertEquals("5", cell(server, 1, R.id.getscore));
	}

	@Test
	public void practisingNeedsASignedInUserWhoBoughtTheCourse() {
		Activity main = AppRunner.launchMain();
		LessonActivity free = QuestionsTest.openHotCourse(main, R.id.ll_course_left);
		free.findViewById(R.id.tvExcerActivity).performClick();
		// Logged out, tapping practise starts the sign-in screen for a result.
		assertEquals(LoginFirstActivity.class.getName(),
				shadowOf(free).getNextStartedActivityForResult().intent.getComponent().getClassName());

		AppRunner.login("13800000002", "654321");
		LessonActivity unpaid = QuestionsTest.openHotCourse(main, R.id.ll_course_right);
		unpaid.findViewById(R.id.tvExcerActivity).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		// The second user has not bought course 102, so only the purchase hint appears.
		assertEquals(unpaid.getString(R.string.not_bought_hint), ((TextView) buy.findViewById(R.id.message)).getText().toString());
		// nothing started since the course page
		assertEquals(LessonActivity.class.getName(),
				shadowOf(unpaid).peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void anAnswerTheServerCannotTakeIsKeptAndThePageToldItFailed() {
		Activity main = AppRunner.launchMain();
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		AppRunner.login("13800000001", "123456");
		ChallengeExercisesActivity ex = practise(QuestionsTest.openHotCourse(main, R.id.ll_course_left), "0", 1);
		WebView web = ex.findViewById(R.id.webView);
		page(web, "setInfo", step("101", "1", "t1", 1, ""));
		// With the server stopped, the answer upload fails; the page is called back with '0', and
		// the start and the answer stay on the phone.
		BackendServer.stop();
		page(web, "setInfo", step("101", "4", "t1", 1, ",\"isRight\":\"1\",\"answer\":\"B\",\"callback\":\"sent\""));
		AppRunner.waitUntil("the failure told", 5000, () -> "javascript:sent('0')".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(2, kept(ex, "101"));
		// the service keeps them while the server can't be reached
		Robolectric.buildService(WatchingLogService.class, service).create().startCommand(0, 1);
		assertEquals(2, kept(ex, "101"));

		// the service sends them once the server is back
		BackendServer.start();
		AppRunner.login("13800000001", "123456");
		long before = uploads();
		Robolectric.buildService(WatchingLogService.class, service).create().startCommand(0, 1);
		AppRunner.waitUntil("the answer uploaded", 5000, () -> uploads() > before && kept(ex, "101") == 0);
		// so does one the server answers as failed
		page(web, "setInfo", step("101", "4", "", 2, ",\"isRight\":\"1\",\"answer\":\"B\",\"callback\":\"again\""));
		AppRunner.waitUntil("that failure told", 5000, () -> "javascript:again('0')".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(1, kept(ex, "101"));
		page(web, "setInfo", step("101", "5", "t1", 1, ""));
		// Submitting after that shows one scored topic, worth 5 points.
		ListAdapter server = scores(AppRunner.open(shadowOf(ex).getNextStartedActivity()), 1);
		assertEquals("5", cell(server, 0, R.id.getscore));
	}
}
