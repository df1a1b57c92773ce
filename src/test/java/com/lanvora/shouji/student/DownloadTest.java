/*
 * Robolectric tests that drive course downloads end to end against a local backend: starting them
 * from a course page, the dialogs that refuse them, pausing and resuming by HTTP range, records
 * kept per user, cancelling, and playing and deleting from the download tab. Helpers open a hot
 * course by tapping its cell in the home list, check the newest dialog, search view trees, and
 * rebuild the expected file bytes as a mark followed by the video the server sends. The download
 * client is static, so every test clears it before and after. Waits go through settle, which also
 * needs the shared download pool to be idle.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.GoodsModel;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.thread.ThreadPoolFactory;
import com.lanvora.shouji.student.http.download.universal.DownLoadState;
import com.lanvora.shouji.student.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shouji.gexing.framework.utils.Md5Utils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	/**
	 * Base of every URL a record downloads and every expected byte fetch; the server log at the
	 * range check names the host without the scheme.
	 */
	static final String WWW = "http://www.studyapp.example";
	/** What a download writes first: the MD5 of its expiry day (none for these records). */
	static final byte[] MARK = Md5Utils.MD5("").getBytes();

	@BeforeClass
	public static void serve() {
		// Started once before any test of the class, not once per test.
		BackendServer.start();
	}

	/**
	 * Running both before and after means neither a client left by an earlier test nor this test's
	 * own reaches the next one.
	 */
	@Before
	@After
	public void newProcess() {
		// each test is a fresh start of the app: no download client of another test (the client is static)
		DownLoadClientImpl.clearStance();
	}

	/** Taps the home page's hot course of that name and waits for the course page it opens. */
	static LessonActivity openHotCourse(Activity main, String name) {
		// The list fills in asynchronously, so the scan waits up to 5 s until the adapter exists
		// and has at least one group.
		ExpandableListView list = main.findViewById(R.id.lv_home_video);
		AppRunner.waitUntil("hot courses", 5000, () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// With a null convertView the adapter builds a fresh row for each child, and
				// clicks go to that built row's views.
				View row = a.getChildView(g, c, false, null, list);
				// Each child row holds two courses side by side; each pair is the title view to
				// match and the layout whose click opens that course.
				int[][] cells = {{R.id.tv_home_title, R.id.ll_course_left}, {R.id.tv_home_title_2, R.id.ll_course_right}};
				for (int[] cell : cells) {
					if (name.equals(((TextView) row.findViewById(cell[0])).getText().toString())) {
						row.findViewById(cell[1]).performClick();
						// The click starts the course page; its intent is taken within 3 s and the
						// activity is built from it.
						LessonActivity lesson = AppRunner.open(AppRunner.nextStarted(3000));
						TextView title = lesson.findViewById(R.id.course_info_tv_video_name);
						// The course page fills its title later; waiting for a non-empty title
						// lets callers tap its buttons only after its data has arrived.
						AppRunner.waitUntil("the course page", 5000, () -> title.getText().length() > 0);
						return lesson;
					}
				}
			}
		}
		// Reached only when no cell in any row carries the name, so a missing course fails with
		// that name.
		throw new AssertionError("no hot course " + name);
	}

	static Dialog dialog(int message) {
		// Fails unless the newest dialog shows exactly that string resource; the dialog is
		// returned so the caller can press its button1.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message),
				((TextView) d.findViewById(R.id.message)).getText().toString());
		return d;
	}

	/**
	 * Depth-first search in preorder: the view itself is tested first, then each child's subtree
	 * in index order; null when nothing matches.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		// A view that is not a ViewGroup has no children, so the loop condition ends the search
		// there.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the download threads to end, then for the condition. */
	static void settle(String what, BooleanSupplier condition) {
		// Both checks must hold at the same poll, up to 8 s. So a condition that is already true
		// while a pool thread still writes is not accepted.
		AppRunner.waitUntil(what, 8000, () -> ((ThreadPoolExecutor) ThreadPoolFactory.createSingleInstance())
				.getActiveCount() == 0 && condition.getAsBoolean());
	}

	static byte[] fetch(String url) throws IOException {
		// Reads the whole response body; try-with-resources closes the stream even when the read
		// throws.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The server's standard video of a course (its course page names it). */
	static byte[] video(String cid) throws IOException {
		// The course info response is read and thrown away; only the video bytes are returned.
		fetch(WWW + "/mobileStudent/GetCourseInfoByCid?cid=" + cid);
		return fetch(WWW + "/files/video/" + cid + "_sd.mp4");
	}

	static byte[] marked(byte[] data) {
		// For records with no expiry day, which is what bean makes.
		return marked(MARK, data);
	}

	/**
	 * The mark comes first, then the data. A mark of m bytes and a video of n bytes give m + n
	 * bytes, with the video starting at offset m.
	 */
	static byte[] marked(byte[] mark, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(mark);
		out.writeBytes(data);
		return out.toByteArray();
	}

	/** A record made as the course page makes it. */
	static DownLoadBean bean(String uid, String cid) {
		// Each user's downloads go under QGDownLoad/<uid> on external storage; mkdirs is harmless
		// when the folder exists.
		File dir = new File(Environment.getExternalStorageDirectory(), "QGDownLoad/" + uid);
		dir.mkdirs();
		// The second id is the course id with 9 in front. The URL is the same
		// files/video/<cid>_sd.mp4 path that video fetches.
		return new DownLoadBean(uid, "9" + cid, "g1", cid, "2", "七年级", "数学", "课程" + cid,
				WWW + "/files/video/" + cid + "_sd.mp4", "2", "10:00", "", MARK.length, "2", dir.getAbsolutePath(), 0L,
				-1L, 2, "mp4");
	}

	@Test
	public void coursesDownloadFromTheirPagesAndTheTabPlaysAndDeletesThem() throws IOException {
		Activity main = AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		for (String course : new String[] {"认识立体图形", "正负数的实际应用"}) {
			// Each course is opened from the home list, download is tapped, and the mobile-data
			// confirmation is accepted.
			openHotCourse(main, course).findViewById(R.id.btn_download).performClick();
			dialog(R.string.msg_network_confirm).findViewById(R.id.button1).performClick();
		}
		DownLoadClientImpl client = DownLoadClientImpl.getInstance();
		// Both records count as history only after their downloads have finished.
		settle("both downloads", () -> client.getHistoryCount("1001") == 2);
		// a course downloaded already is not queued again
		LessonActivity again = openHotCourse(main, "认识立体图形");
		ShadowToast.reset();
		// Tapping download again on a finished course only shows the toast; the client still holds
		// two records.
		again.findViewById(R.id.btn_download).performClick();
		assertEquals("已缓存", ShadowToast.getTextOfLatestToast());
		assertEquals(2, client.getCount("1001"));

		// rl_lixian switches to the download tab, which builds its list only after the switch.
		main.findViewById(R.id.rl_lixian).performClick();
		AppRunner.waitUntil("the download tab", 3000, () -> main.findViewById(R.id.listView) != null);
		ListView list = main.findViewById(R.id.listView);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("认识立体图形", ((TextView) rows.getView(0, null, list).findViewById(R.id.course_tv_name)).getText());
		assertEquals("正负数的实际应用", ((TextView) rows.getView(1, null, list).findViewById(R.id.course_tv_name)).getText());
		// The client's history index 1 and the tab's first row are the same record: clicking that
		// row plays this file, and deleting it removes this file.
		DownLoadBean b201 = client.getHistoryBeanByIndex(1, "1001");
		File file = new File(b201.getRealPath());
		// Records made by the course page are marked with the MD5 of their own expiry date, not
		// with MARK.
		assertArrayEquals(marked(Md5Utils.MD5(b201.getExpiryDate()).getBytes(), video("201")), Files.readAllBytes(file.toPath()));

		// a finished download plays from its file
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		Intent play = AppRunner.nextStarted(2000);
		assertEquals(file.getAbsolutePath(), play.getStringExtra("videouri"));
		ActivityController<VideoPlayerActivity> player = VideoTest.play(play);
		// A video played from its downloaded file has its download button hidden.
		assertEquals(View.GONE, player.get().findViewById(R.id.player_ib_download).getVisibility());
		player.pause().stop().destroy();

		// a long press deletes one, its file with it
		list.getOnItemLongClickListener().onItemLongClick(list, rows.getView(0, null, list), 0, 0);
		dialog(R.string.delete_tip).findViewById(R.id.button1).performClick();
		// Deletion updates the adapter later, so the test waits for the count to drop.
		AppRunner.waitUntil("the deletion", 3000, () -> rows.getCount() == 1);
		assertFalse(file.exists());
		assertEquals("正负数的实际应用", ((TextView) rows.getView(0, null, list).findViewById(R.id.course_tv_name)).getText());

		// after a restart the tab lists the one left, among the finished ones
		DownLoadClientImpl.clearStance();
		Activity restarted = AppRunner.launch();
		restarted.findViewById(R.id.rl_lixian).performClick();
		AppRunner.waitUntil("the download tab", 3000, () -> restarted.findViewById(R.id.listView) != null);
		ListView after = restarted.findViewById(R.id.listView);
		assertEquals(1, after.getAdapter().getCount());
		assertEquals("正负数的实际应用", ((TextView) after.getAdapter().getView(0, null, after)
				.findViewById(R.id.course_tv_name)).getText());
		assertEquals(1, DownLoadClientImpl.getInstance().getHistoryCount("1001"));
	}

	@Test
	public void downloadIsRefusedLoggedOutUnboughtAndForALimitedFreeCourse() {
		Activity main = AppRunner.launchMain();
		// Logged out, download goes to the sign-in screen. The download tab then shows its sign-in
		// button instead of a list.
		openHotCourse(main, "正数和负数的概念").findViewById(R.id.btn_download).performClick();
		assertEquals(LoginFirstActivity.class.getName(), AppRunner.nextStarted(2000).getComponent().getClassName());
		main.findViewById(R.id.rl_lixian).performClick();
		AppRunner.waitUntil("the login hint", 3000, () -> main.findViewById(R.id.nologin_bt_login) != null);
		main.findViewById(R.id.rl_home).performClick();

		AppRunner.login("13800000002", "654321");
		// The second user has not bought this course, so the dialog has no download behind it.
		openHotCourse(main, "正负数的实际应用").findViewById(R.id.btn_download).performClick();
		dialog(R.string.msg_unbought_cant_down);
		openHotCourse(main, "认识立体图形").findViewById(R.id.btn_download).performClick();
		// The free course asks for mobile-data confirmation first; only after that is it refused
		// as limited.
		dialog(R.string.msg_network_confirm).findViewById(R.id.button1).performClick();
		dialog(R.string.msg_limite_cant_down);
		// Neither refusal left a record for the second user.
		assertEquals(0, DownLoadClientImpl.getInstance().getCount("1002"));
	}

	@Test
	public void pausedDownloadsResumeByRangeAndRecordsStayWithTheirUser() throws IOException {
		// The uid is set directly instead of signing in; the client created next reads only this
		// user's records.
		StudentApplication.getInstance().uid = "1001";
		byte[] v101 = video("101"), v102 = video("102");
		// what a download of 101 paused halfway leaves: its record and the part of the file it wrote
		int cut = v101.length / 2;
		DownLoadBean half = bean("1001", "101");
		// The temp file holds the mark plus the first cut bytes, as a paused download would leave
		// it.
		Files.write(new File(half.getTempPath()).toPath(), marked(Arrays.copyOf(v101, cut)));
		// The start position counts the mark. The range the server logs starts at cut, which shows
		// the mark's length is taken off before the request.
		half.setStartPos(MARK.length + cut);
		half.setEndPos(v101.length);
		half.setStatus(DownLoadState.DOWN_PAUSE);
		half.save();
		// A record for the second user; it must not show among the first user's downloads.
		bean("1002", "101").save();
		DownLoadClientImpl client = DownLoadClientImpl.getInstance();
		assertEquals(1, client.getDownloadCount("1001"));
		assertEquals(0, client.getDownloadCount("1002"));

		DownLoadBean live = bean("1001", "102");
		client.down(live);
		// Paused right after starting; settle waits until the thread has stopped and the state
		// shows the pause.
		client.pause(live);
		settle("the pause", () -> live.getStatus() == DownLoadState.DOWN_PAUSE);
		assertEquals(2, client.getDownloadCount("1001"));

		// a new client (a restart) lists both paused ones; each resumes where it stopped, as a tap on its row does
		DownLoadClientImpl.clearStance();
		DownLoadClientImpl restarted = DownLoadClientImpl.getInstance();
		assertEquals(2, restarted.getDownloadCount("1001"));
		// Which of the two records is first is not checked; both are resumed.
		DownLoadBean first = restarted.getDownloadBeanByIndex(0, "1001"), second = restarted.getDownloadBeanByIndex(1, "1001");
		restarted.down(first);
		restarted.down(second);
		settle("both downloads", () -> restarted.getHistoryCount("1001") == 2);
		// The resumed request asks for the rest of the video and gets 206 Partial Content.
		assertTrue(BackendServer.log().contains("GET www.studyapp.example/files/video/101_sd.mp4 Range bytes=" + cut + "-"
				+ v101.length + " -> 206"));
		// The joined file must match the mark and the whole video byte for byte, with no gap or
		// overlap at the cut.
		assertArrayEquals(marked(v101), Files.readAllBytes(new File(half.getRealPath()).toPath()));
		assertArrayEquals(marked(v102), Files.readAllBytes(new File(live.getRealPath()).toPath()));
		assertFalse(new File(half.getTempPath()).exists());

		DownLoadClientImpl.clearStance();
		assertEquals(2, DownLoadClientImpl.getInstance().getHistoryCount("1001"));
		assertEquals(0, DownLoadClientImpl.getInstance().getDownloadCount("1001"));
		// Switching the uid and making a new client loads only the second user's record, so the
		// first user's history reads zero there.
		StudentApplication.getInstance().uid = "1002";
		DownLoadClientImpl.clearStance();
		assertEquals(1, DownLoadClientImpl.getInstance().getDownloadCount("1002"));
		assertEquals(0, DownLoadClientImpl.getInstance().getHistoryCount("1001"));

		// one whose video the server no longer has fails on resume rather than becoming a finished video
		DownLoadBean gone = bean("1002", "999");
		// Course 999 has no video on the server, so resuming it must end in DOWN_ERROR.
		gone.setStartPos(MARK.length + 100);
		gone.setEndPos(1000);
		DownLoadClientImpl.getInstance().down(gone);
		settle("the failure", () -> gone.getStatus() == DownLoadState.DOWN_ERROR);
		assertFalse(new File(gone.getRealPath()).exists());
	}

	@Test
	public void aDeletedDownloadLeavesNoFileNorRecordEvenWhileItConnects() throws IOException {
		StudentApplication.getInstance().uid = "1001";
		video("101");
		DownLoadClientImpl client = DownLoadClientImpl.getInstance();
		DownLoadBean done = bean("1001", "101");
		// The first record is downloaded to the end and only then cancelled.
		client.down(done);
		settle("the download", () -> client.getHistoryCount("1001") == 1);
		client.cancel(done);
		assertFalse(new File(done.getRealPath()).exists());
		assertEquals(0, client.getHistoryCount("1001"));
		assertEquals(0, client.getCount("1001"));

		DownLoadBean connecting = bean("1001", "101");
		client.down(connecting);
		long end = System.currentTimeMillis() + 3000;
		// Busy-waits up to 3 s until the state leaves DOWN_START; the cancel then lands while the
		// thread is connecting.
		while (connecting.getStatus() == DownLoadState.DOWN_START && System.currentTimeMillis() < end) {
			Thread.onSpinWait(); // till the download thread has connected
		}
		client.cancel(connecting);
		// The condition is always true, so this waits only for the download pool to go idle.
		settle("the download thread", () -> true);
		assertEquals(0, client.getCount("1001"));
		assertFalse(new File(connecting.getRealPath()).exists());
		assertFalse(new File(connecting.getTempPath()).exists());
	}

	@Test
	public void anEditionPickedInTheTitleMenuOpensItsChapters() {
		Activity main = AppRunner.launchMain();
		main.findViewById(R.id.rl_free).performClick();
		// The free tab loads its lessons later; their views carry a GoodsModel tag, which the
		// search looks for.
		AppRunner.waitUntil("free lessons", 5000, () -> find(main.getWindow().getDecorView(),
				v -> v.getTag() instanceof GoodsModel) != null);
		// Of those views, the one whose goods id is g1 is clicked, which opens its course page.
		find(main.getWindow().getDecorView(), v -> v.getTag() instanceof GoodsModel
				&& "g1".equals(((GoodsModel) v.getTag()).getGoodsId())).performClick();
		LessonActivity lesson = AppRunner.open(AppRunner.nextStarted(3000));
		TextView title = lesson.findViewById(R.id.title_tv_text);
		ListView chapters = lesson.findViewById(R.id.chapter_lv_list);
		// The edition in the title is checked only after the chapter list has loaded.
		AppRunner.waitUntil("chapters", 5000, () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > 0);
		assertTrue(title.getText().toString().contains("人教版"));
		title.performClick();
		// Tapping the title opens a popup menu with two editions; choosing the second reloads the
		// page for it and closes the menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.list);
		assertEquals(2, items.getAdapter().getCount());
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		AppRunner.waitUntil("the other edition", 5000, () -> title.getText().toString().contains("北师大版"));
		assertFalse(menu.isShowing());
	}
}
