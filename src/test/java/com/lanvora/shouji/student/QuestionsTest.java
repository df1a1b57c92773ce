/*
 * Drives the course question flows of the student app under Robolectric, against a BackendServer
 * started once for the class. openHotCourse taps a hot course on the home list and opens its
 * LessonActivity. questions waits for that page's list to reach a given row count, and rowText
 * reads one text view from a freshly built row. The tests ask in text and with a camera picture,
 * ask while signed out and go through login, and open the my-questions screen. Counts read from
 * BackendServer.log() before an action let a test check which requests that action made.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.activitys.AnswerActivity;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MyQuestionActivity;
import com.lanvora.shouji.student.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	/**
	 * Rule built by AppRunner.quiet(), applied around each test in this class.
	 */
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	/**
	 * The lesson page shows this toast once a question is accepted, so the tests wait for it
	 * rather than for the request itself.
	 */
	static final String THANKS = "很高兴收到你的提问，老师稍后会为你解答。";

	@BeforeClass
	public static void serve() {
		// Started once, before any test runs; every screen opened here loads its data from it.
		BackendServer.start();
	}

	/** Taps a hot course on the home page (ll_course_left: 101, ll_course_right: 102) and opens its page. */
	static LessonActivity openHotCourse(Activity main, int side) {
		// The hot courses are not there at once, so the wait lasts until the adapter exists and
		// has at least one group; only then is a child row built.
		ExpandableListView list = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
		// Builds the child view of group 0, child 0 with no view to recycle, then clicks the left
		// or right course inside it; side must be one of the two ids in the javadoc.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(side).performClick();
		// The tap starts LessonActivity; nextStarted takes that intent, waiting up to 3000 ms, and
		// open brings the activity up so it can be inspected.
		LessonActivity lesson = AppRunner.open(AppRunner.nextStarted(3000));
		TextView name = lesson.findViewById(R.id.course_info_tv_video_name);
		// A non-empty course name is taken as the sign that the course details have loaded.
		AppRunner.waitUntil("the course", 5000, () -> name.getText().length() > 0);
		return lesson;
	}

	/** The question and answer rows under the course page's header, once loaded. */
	static ListAdapter questions(LessonActivity lesson, int rows) {
		ListView list = lesson.findViewById(R.id.lv_course_student);
		// The adapter holds one header row ahead of the questions, so rows questions means rows +
		// 1 items: for 2 questions the count must be 3, and the data rows sit at positions 1 to
		// rows.
		AppRunner.waitUntil(rows + " rows", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list.getAdapter();
	}

	static String rowText(ListAdapter rows, int position, int id) {
		// Inflates a new row view on each call, with null convertView and parent, so the text
		// shows the adapter's current data; id must name a TextView.
		return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void courseQuestionsAreListedAndAskedWithTextAndWithAPicture() {
		Activity main = AppRunner.launchMain();
		// Signing in before the course opens lets the sends below go straight to the server
		// instead of through the login screen.
		AppRunner.login("13800000001", "123456");
		LessonActivity lesson = openHotCourse(main, R.id.ll_course_left);
		// This course starts with a student question at position 1 and a teacher reply at position
		// 2.
		ListAdapter rows = questions(lesson, 2);
		assertEquals("小红", rowText(rows, 1, R.id.tv_answer_name));
		assertEquals("张老师[小红]", rowText(rows, 2, R.id.tv_answer_name));

		// A send with an empty box only shows a prompt toast and sends nothing.
		lesson.findViewById(R.id.btn_answer_send).performClick();
		assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());

		EditText edit = lesson.findViewById(R.id.edit_message);
		edit.setText("负数可以比较大小吗？");
		lesson.findViewById(R.id.btn_answer_send).performClick();
		AppRunner.waitUntil("the question sent", 5000, () -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
		// A successful send empties the input box.
		assertEquals("", edit.getText().toString());

		// a picture from the camera: the phone has its storage mounted, the camera writes the photo
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picture button opens a dialog whose item 0 is the camera, which starts an
		// image-capture activity for result.
		lesson.findViewById(R.id.btn_course_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(lesson).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Robolectric runs no camera, so the test writes a 640x960 JPEG itself to the path the app
		// asked the camera to fill, creating the parent directory first.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ImageView button = lesson.findViewById(R.id.btn_course_img);
		// The current icon is kept so the wait below can tell when the button shows the taken
		// picture instead.
		Drawable cameraIcon = button.getDrawable();
		// Hands RESULT_OK for the same capture intent back to the page, as the camera would on
		// return.
		shadowOf(lesson).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The wait ends once the button's drawable has changed and the server log holds an upload
		// request that names index.dfs.php and carries a source parameter.
		AppRunner.waitUntil("the picture uploaded", 5000, () -> button.getDrawable() != cameraIcon
				&& BackendServer.log().stream().anyMatch(l -> l.contains("index.dfs.php") && l.contains("source")));
		// Clears the toast from the earlier send, so the wait below cannot pass on the old THANKS.
		ShadowToast.reset();
		// The box is still empty after the last send, so this question carries only the uploaded
		// picture.
		lesson.findViewById(R.id.btn_answer_send).performClick();
		AppRunner.waitUntil("the picture question sent", 5000, () -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
		// the next question, text only, goes without the picture sent before it
		edit.setText("0的相反数是多少？");
		// Reset again for the same reason before the text-only send.
		ShadowToast.reset();
		lesson.findViewById(R.id.btn_answer_send).performClick();
		AppRunner.waitUntil("the text question sent", 5000, () -> THANKS.equals(ShadowToast.getTextOfLatestToast()));

		// the course page opened again lists the new questions first, the newest at the top
		ListAdapter again = questions(AppRunner.open(lesson.getIntent()), 5);
		assertEquals("0的相反数是多少？", rowText(again, 1, R.id.tv_answer_content));
		// The text-only question shows no picture, which shows the picture sent before was not
		// attached again.
		assertEquals(View.GONE, again.getView(1, null, null).findViewById(R.id.iv_answer_img).getVisibility());
		assertEquals("小明", rowText(again, 2, R.id.tv_answer_name));
		// The picture question shows its image and hides the text view, since it was sent with no
		// text.
		assertEquals(View.VISIBLE, again.getView(2, null, null).findViewById(R.id.iv_answer_img).getVisibility());
		assertEquals(View.GONE, again.getView(2, null, null).findViewById(R.id.tv_answer_content).getVisibility());
		assertEquals("负数可以比较大小吗？", rowText(again, 3, R.id.tv_answer_content));
		assertEquals("小红", rowText(again, 4, R.id.tv_answer_name));
	}

	@Test
	public void askingSignedOutGoesThroughLoginAndThenSendsTheQuestion() {
		Activity main = AppRunner.launchMain();
		LessonActivity lesson = openHotCourse(main, R.id.ll_course_right);
		// A baseline of /create requests already logged; the count must still match it after the
		// login screen opens.
		long asked = BackendServer.log().stream().filter(l -> l.contains("/create")).count();
		((EditText) lesson.findViewById(R.id.edit_message)).setText("0 是整数吗？");
		lesson.findViewById(R.id.btn_answer_send).performClick();
		// With nobody signed in, the send opens the login screen for result instead of creating
		// the question.
		IntentForResult login = shadowOf(lesson).getNextStartedActivityForResult();
		assertEquals(LoginFirstActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(asked, BackendServer.log().stream().filter(l -> l.contains("/create")).count());

		// Logs in with the second account, then returns RESULT_OK to the lesson page, which makes
		// the page send the question typed before.
		AppRunner.login("13800000002", "654321");
		shadowOf(lesson).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		AppRunner.waitUntil("the question sent", 5000, () -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
		// The reopened list of this course holds exactly one row, the new question under the
		// second account's name.
		ListAdapter again = questions(AppRunner.open(lesson.getIntent()), 1);
		assertEquals("小红", rowText(again, 1, R.id.tv_answer_name));
		assertEquals("0 是整数吗？", rowText(again, 1, R.id.tv_answer_content));
	}

	@Test
	public void myQuestionsListsTheQuestionsAndOneOpensItsAnswers() {
		Activity main = AppRunner.launchMain();
		// The more tab's my-questions entry needs a user, so tapping it while signed out starts
		// the login screen.
		main.findViewById(R.id.rl_set).performClick();
		AppRunner.waitUntil("the more tab", 3000, () -> main.findViewById(R.id.layout_my_question) != null);
		main.findViewById(R.id.layout_my_question).performClick();
		assertEquals(LoginFirstActivity.class.getName(), AppRunner.nextStarted(3000).getComponent().getClassName());

		AppRunner.login("13800000001", "123456");
		// The same entry, tapped after login, opens the user's question list.
		main.findViewById(R.id.layout_my_question).performClick();
		MyQuestionActivity mine = AppRunner.open(AppRunner.nextStarted(3000));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
		ListAdapter rows = list.getAdapter();
		// Three questions, plus whatever header and footer views the pull-to-refresh list adds.
		assertEquals(3 + list.getHeaderViewsCount() + list.getFooterViewsCount(), rows.getCount());
		int first = list.getHeaderViewsCount();
		// Each row's answer label is the answer count followed by the str_answer text: 1 for the
		// first question and 3 for the third.
		assertEquals("1" + mine.getString(R.string.str_answer), rowText(rows, first, R.id.tvAnswer));
		assertEquals("3" + mine.getString(R.string.str_answer), rowText(rows, first + 2, R.id.tvAnswer));

		// Tapping the answer label of the middle question opens its answers; the first data row
		// there names the answering teacher.
		rows.getView(first + 1, null, list).findViewById(R.id.tvAnswer).performClick();
		AnswerActivity answers = AppRunner.open(AppRunner.nextStarted(3000));
		ListView answerList = ((PullToRefreshListView) answers.findViewById(R.id.listview_answer)).getRefreshableView();
		assertEquals("数学老师", rowText(answerList.getAdapter(), answerList.getHeaderViewsCount(), R.id.tvTeacher));
	}
}
