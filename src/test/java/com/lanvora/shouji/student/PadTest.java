package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.bean.CourseModel;
import com.lanvora.shouji.student.bean.GoodsModel;
import com.lanvora.shouji.student.fragment.CourseFragment;
import com.lanvora.shouji.student.fragment.CourseInfoFragment;
import com.lanvora.shouji.student.activitys.land.LoginFragment;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.fragment.FreeLessonFragment;
import com.lanvora.shouji.student.fragment.NoLoginFragment;
import com.lanvora.shouji.student.fragment.land.DownLoadFragment;
import com.lanvora.shouji.student.fragment.land.HomeFragment;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.fragment.land.MoreSettingsFragment;
import com.lanvora.shouji.student.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadTest {
	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	private static Fragment left(LandMainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void fiveTabsSwapTheLeftPaneAndOnlyTheSetTabOpensTheRightPane() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		assertTrue(left(main) instanceof HomeFragment);
		ListView hot = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);

		main.findViewById(R.id.rl_free).performClick();
		assertTrue(left(main) instanceof FreeLessonFragment);
		main.findViewById(R.id.rl_my).performClick();
		assertTrue(left(main) instanceof NoLoginFragment);
		main.findViewById(R.id.rl_lixian).performClick();
		assertTrue(left(main) instanceof NoLoginFragment);
		assertEquals(View.GONE, main.findViewById(R.id.main_container_right).getVisibility());
		main.findViewById(R.id.rl_set).performClick();
		assertTrue(left(main) instanceof MoreSettingsFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_container_right).getVisibility());
	}

	/** Opens the pad's sign-in flow from the main screen's avatar, as a logged-out user taps it. */
	private static Intent tapAvatar(LandMainActivity main) {
		main.findViewById(R.id.more_set_avatar_iv).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, sent.requestCode);
		assertEquals("1", sent.intent.getStringExtra("0"));
		return sent.intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in from the main screen's avatar on the pad's login page and hands the result back to the main screen. */
	private static void padLogin(LandMainActivity main, boolean tryEmpty) {
		Intent sent = tapAvatar(main);
		TransparentMainActivity trans = AppRunner.open(sent);
		assertTrue(trans.getSupportFragmentManager().findFragmentById(R.id.transp_container) instanceof LoginFragment);
		if (tryEmpty) {
			trans.findViewById(R.id.btn_login).performClick();
			assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		}
		type(trans, R.id.et_phone_num, "13800000001");
		type(trans, R.id.et_password, "123456");
		trans.findViewById(R.id.btn_login).performClick();
		AppRunner.waitUntil("the login", 5000, trans::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
		shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
	}

	@Test
	public void avatarLoginShowsUserAndCountsThenChecksInAndPollsTheUnreadBadge() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		padLogin(main, true);
		AppRunner.waitUntil("the check-in dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) signIn.findViewById(R.id.sign_in_info)).getText().toString().contains("连续1日签到"));

		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("1001", ((TextView) main.findViewById(R.id.more_set_uid_tv)).getText().toString());
		assertEquals("王小明", ((TextView) main.findViewById(R.id.more_set_nickname_tv)).getText().toString());
		// two unread messages and the new-feature mark
		TextView badge = main.findViewById(R.id.main_table_message_num_tv);
		AppRunner.waitUntil("the unread badge", 8000, () -> "3".equals(badge.getText().toString()));
	}

	/** The views under root whose tag is of this type, in layout order. */
	private static List<View> tagged(View root, Class<?> tag) {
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
		lesson.getSupportFragmentManager().executePendingTransactions();
		return lesson.getSupportFragmentManager().findFragmentById(id);
	}

	@Test
	public void freeLessonOpensChaptersWithCoursesAndDetailInTheSecondPaneAndBackReturns() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		main.findViewById(R.id.rl_free).performClick();
		View free = left(main).getView();
		AppRunner.waitUntil("free lessons", 5000, () -> tagged(free, GoodsModel.class).size() > 1);
		tagged(free, GoodsModel.class).get(0).performClick();
		Intent started = AppRunner.nextStarted(5000);
		assertEquals(LandLessonActivity.class.getName(), started.getComponent().getClassName());

		LandLessonActivity lesson = AppRunner.open(started);
		// the first chapter is picked at once: its courses open beside the chapter list
		AppRunner.waitUntil("the courses pane", 5000, () -> pane(lesson, R.id.container2) instanceof CourseFragment
				&& tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).size() > 1);
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.container2).getVisibility());
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.lesson_divider).getVisibility());

		tagged(pane(lesson, R.id.container2).getView(), CourseModel.class).get(1).performClick();
		assertTrue(pane(lesson, R.id.container2) instanceof CourseInfoFragment);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, lesson.findViewById(R.id.container_parent).getVisibility());

		lesson.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(pane(lesson, R.id.container2) instanceof CourseFragment);
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.container_parent).getVisibility());
		assertTrue(!lesson.isFinishing());
	}

	@Test
	public void homeShowsBannersLearnersDynamicsAndHotCoursesInPairsThatOpenTheCourse() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		ListView hot = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_viewGroup)).getChildCount());
		assertEquals(3, ((ViewFlipper) main.findViewById(R.id.flipper)).getChildCount());
		assertTrue(((TextView) main.findViewById(R.id.tv_student_num)).getText().toString().endsWith("人正在学习"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_ib_right).getVisibility());

		// three hot maths courses: two rows, left and right
		ListAdapter rows = hot.getAdapter();
		assertEquals(1 + 2, rows.getCount());
		View first = rows.getView(1, null, hot);
		first.findViewById(R.id.ll_course_left).performClick();
		assertEquals("101", AppRunner.nextStarted(2000).getStringExtra("courseid"));
		first.findViewById(R.id.ll_course_right).performClick();
		Intent second = AppRunner.nextStarted(2000);
		assertEquals("102", second.getStringExtra("courseid"));
		assertEquals("正负数的实际应用", second.getStringExtra("chaptername"));

		LandLessonActivity lesson = AppRunner.open(second);
		assertTrue(pane(lesson, R.id.container) instanceof CourseInfoFragment);
	}

	/** Downloads one hot course from its detail page in the lesson screen, on Wi-Fi. */
	private static void download(View hotCourse) {
		hotCourse.performClick();
		LandLessonActivity lesson = AppRunner.open(AppRunner.nextStarted(2000));
		View button = pane(lesson, R.id.container).getView().findViewById(R.id.course_info_bt_download);
		AppRunner.waitUntil("the course detail", 5000, () -> {
			button.performClick();
			return "已加入离线缓存列表".equals(ShadowToast.getTextOfLatestToast());
		});
		ShadowToast.reset();
	}

	@Test
	public void offlineTabListsTheDownloadsThenPlaysAFinishedOneAndDeletesOnLongPress() {
		BackendServer.setPurchase("1001", "g1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		padLogin(main, false);
		ListView hot = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);
		View row = hot.getAdapter().getView(1, null, hot);
		download(row.findViewById(R.id.ll_course_left));
		download(row.findViewById(R.id.ll_course_right));

		main.findViewById(R.id.rl_lixian).performClick();
		assertTrue(left(main) instanceof DownLoadFragment);
		GridView grid = main.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		AppRunner.waitUntil("both downloads", 20000, () -> DownLoadClientImpl.getInstance().getHistoryCount("1001") == 2);
		grid.performItemClick(null, 0, 0);
		Intent play = AppRunner.nextStarted(2000);
		assertTrue(new java.io.File(play.getStringExtra("videouri")).length() > 0);

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the deletion", 2000, () -> grid.getAdapter().getCount() == 1);
	}
}
