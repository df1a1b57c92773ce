/*
 * Plays course videos end to end against BackendServer, started once for the class. play() first
 * registers the intent's URIs with ShadowMediaPlayer through media(), then builds
 * VideoPlayerActivity, then moves the clock past the 300 ms preparation delay. pump() runs looper
 * tasks until a condition holds, with a real-time limit. watch() advances Robolectric's system
 * clock a second at a time, which is how playback time and watch seconds build up. The tests check
 * the player's controls, the gates that keep a video from playing, and watch logs sent to the
 * server or kept in preferences and uploaded later by WatchingLogService.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;

import com.ksyun.media.player.KSYVideoView;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.VideoPlayerActivity;
import com.lanvora.shouji.student.bean.WatchingLog;
import com.lanvora.shouji.student.server.BackendServer;
import com.lanvora.shouji.student.services.WatchingLogService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import shouji.gexing.framework.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	/** The course videos' length as the stand-in MediaPlayer plays them: the course's 08:00. */
	static final int LENGTH = 480_000;

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	/** Runs up to that many of the main looper's due tasks (a playing player re-posts its progress update at once). */
	static void run(int tasks) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop stops early when the looper is idle, and otherwise after the given count, so
		// tasks that keep re-posting themselves cannot hold the test.
		for (int i = 0; i < tasks && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Like AppRunner.waitUntil, for while a player plays. */
	static void pump(String what, BooleanSupplier until) {
		// The 5000 ms limit is measured with System.currentTimeMillis, independent of
		// ShadowSystemClock. Between rounds the test sleeps 5 ms so that the app's background
		// threads can progress; an interrupt ends the test as a failure.
		long end = System.currentTimeMillis() + 5000;
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			run(100);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the player play on, a second at a time. */
	static void watch(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// Each second advances the clock, then runs up to 10 due tasks so the player's and the
			// app's timers catch up. For example, watch(5) moves the clock by 5000 ms, which is
			// why the position is expected to be at least 5000 afterwards.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			run(10);
		}
	}

	static void media(String uri) {
		// MediaInfo gives the source LENGTH ms of duration and a 300 ms preparation delay. Without
		// this entry ShadowMediaPlayer has no information for the URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)),
				new ShadowMediaPlayer.MediaInfo(LENGTH, 300));
	}

	/** Opens the player the app started, its videos known to the stand-in MediaPlayer, and lets it load and play. */
	static ActivityController<VideoPlayerActivity> play(Intent intent) {
		// An intent carries either one URI or two lists, one normal and one high quality; only the
		// first entry of each list is registered, since playback is expected to start there.
		if (intent.hasExtra("videouri")) {
			media(intent.getStringExtra("videouri"));
		} else {
			media(intent.getStringArrayListExtra("videourilist").get(0));
			media(intent.getStringArrayListExtra("videourilisthigh").get(0));
		}
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		KSYVideoView video = player.get().findViewById(R.id.video);
		// 400 ms is past the 300 ms preparation delay, so the prepared callback can fire and the
		// view can start.
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		pump("the video to play", video::isPlaying);
		return player;
	}

	static Intent tapVideo(LessonActivity lesson) {
		lesson.findViewById(R.id.course_info_iv_video).performClick();
		// The intent is returned without being opened, so a test can inspect it or pass it to
		// play().
		return AppRunner.nextStarted(3000);
	}

	static String courseInfo(String cid, String uid) throws IOException {
		// The raw JSON from the course info endpoint, decoded as UTF-8; the tests search it for
		// the is_half field as text.
		return new String(DownloadTest.fetch(DownloadTest.WWW + "/mobileStudent/GetCourseInfoByCid?cid=" + cid
				+ "&user_id=" + uid), StandardCharsets.UTF_8);
	}

	@Test
	public void aCourseVideoPlaysWithItsControlsAndTheTimeWatchedReachesTheServer() throws IOException {
		Activity main = AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		LessonActivity lesson = DownloadTest.openHotCourse(main, "认识立体图形");
		// The log size is recorded first, so that only entries written after the tap are searched.
		int before = BackendServer.log().size();
		Intent intent = tapVideo(lesson);
		AppRunner.waitUntil("the start report", 3000, () -> BackendServer.log().subList(before, BackendServer.log().size())
				.stream().anyMatch(l -> l.contains("videoStartMobileStudent")));
		ActivityController<VideoPlayerActivity> controller = play(intent);
		VideoPlayerActivity player = controller.get();
		KSYVideoView video = player.findViewById(R.id.video);
		watch(5);
		assertTrue(video.getCurrentPosition() >= 5000);

		player.findViewById(R.id.video_ib_play).performClick();
		assertFalse(video.isPlaying());
		player.findViewById(R.id.video_ib_play).performClick();
		assertTrue(video.isPlaying());
		long at = video.getCurrentPosition();
		// Forward is expected to jump at least 10 s: from 5000 ms it must reach 15000 or more.
		// Backward must then land before the starting point, so it has to go back further than
		// forward went. Each run(50) lets the seek be handled.
		player.findViewById(R.id.video_ib_forward).performClick();
		run(50);
		assertTrue(video.getCurrentPosition() >= at + 10000);
		player.findViewById(R.id.video_ib_backward).performClick();
		run(50);
		assertTrue(video.getCurrentPosition() < at);

		AudioManager audio = player.getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The key event is passed straight to the activity; it should raise the music stream by
		// exactly one step and move the volume bar to match.
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, ((SeekBar) player.findViewById(R.id.video_palyer_control_volume)).getProgress());

		Button quality = player.findViewById(R.id.video_ib_change);
		assertEquals("标清", quality.getText());
		quality.performClick();
		// The quality choice opens in the most recent popup window, and choosing the high source
		// reloads the video, which needs the 400 ms preparation wait again.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.change_video_source_high).performClick();
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		pump("the high quality video", video::isPlaying);
		assertEquals("高清", quality.getText());

		// past half of the video its seconds are sent; the rest when the player closes
		assertTrue(courseInfo("201", "1001").contains("\"is_half\":\"0\""));
		// 250 more watched seconds exceed 240 s, half of the 480 s in LENGTH.
		watch(250);
		int sent = BackendServer.log().size();
		player.findViewById(R.id.player_ib_exit).performClick();
		assertTrue(player.isFinishing());
		assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("ishalf", false));
		// Running the lifecycle through destroy lets the player's closing code send the rest of
		// the log; the wait below looks only at entries logged after the exit tap.
		controller.pause().stop().destroy();
		AppRunner.waitUntil("the rest of the watch log", 3000, () -> BackendServer.log().subList(sent,
				BackendServer.log().size()).stream().anyMatch(l -> l.contains("addVideoDataMobileStudent")));
		assertTrue(courseInfo("201", "1001").contains("\"is_half\":\"1\""));
	}

	@Test
	public void theVideoDoesNotPlayLoggedOutUnboughtOrWithoutANetwork() {
		Activity main = AppRunner.launchMain();
		// Logged out, tapping the video is expected to start LoginFirstActivity instead of the
		// player.
		assertEquals(LoginFirstActivity.class.getName(),
				tapVideo(DownloadTest.openHotCourse(main, "正数和负数的概念")).getComponent().getClassName());

		AppRunner.login("13800000002", "654321");
		// This account is expected not to own the course: a dialog with the not-bought text
		// appears and no activity is started.
		DownloadTest.openHotCourse(main, "正负数的实际应用").findViewById(R.id.course_info_iv_video).performClick();
		DownloadTest.dialog(R.string.not_bought_hint);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Intent intent = tapVideo(DownloadTest.openHotCourse(main, "Good morning 问候语"));
		// this course comes in one quality, which is its high one too
		assertEquals(intent.getStringArrayListExtra("videourilist"), intent.getStringArrayListExtra("videourilisthigh"));
		// A null active network means no connection, so the player should show the no-network
		// dialog and stay stopped.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		VideoPlayerActivity player = AppRunner.open(intent);
		DownloadTest.dialog(R.string.msg_no_network);
		assertFalse(((KSYVideoView) player.findViewById(R.id.video)).isPlaying());
	}

	@Test
	public void aWatchLogKeptOfflineIsUploadedByTheServiceOnceOnline() {
		Context app = RuntimeEnvironment.getApplication();
		// The preference is set before launch, so the player starts on the high-quality source, as
		// checked below.
		SpUtils.saveToLocal(app, "pref_app", "ishigh", true);
		Activity main = AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		ActivityController<VideoPlayerActivity> player = play(tapVideo(DownloadTest.openHotCourse(main, "认识立体图形")));
		assertEquals("高清", ((Button) player.get().findViewById(R.id.video_ib_change)).getText());
		watch(20);
		// With the server down the upload cannot succeed, so the watch log is expected to be kept
		// in the videowatchinglog preferences under course id 201.
		BackendServer.stop();
		player.get().findViewById(R.id.player_ib_exit).performClick();
		player.pause().stop().destroy();
		SharedPreferences logs = app.getSharedPreferences("videowatchinglog", Context.MODE_PRIVATE);
		AppRunner.waitUntil("the log kept", 5000, () -> logs.contains("201"));
		String seconds = WatchingLog.getFromJson(logs.getString("201", "")).getSeconds();
		// The seconds are a comma-separated list counted up from 1, one entry per watched second.
		assertTrue(seconds.startsWith("1,2,3"));

		// once online, the service the app starts sends it; a log the server refuses stays for the next time
		BackendServer.start();
		// A log for course 999, which the server is expected to refuse with the message checked in
		// its log below; the refused entry must stay in the preferences.
		WatchingLog stale = new WatchingLog();
		stale.setCourseId("999");
		stale.setSubjectId("2");
		stale.setGoodsId("g1");
		stale.setPracticeId("");
		stale.setSeconds("1,2");
		SpUtils.saveToLocal(app, "videowatchinglog", "999", stale.toJsonStr());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WatchingLogService.class.getName(), service.getComponent().getClassName());
		// The service the app asked to start is built by hand from that intent and given one start
		// command with flags 0 and startId 1.
		Robolectric.buildService(WatchingLogService.class, service).create().startCommand(0, 1);
		AppRunner.waitUntil("the upload", 5000, () -> !logs.contains("201")
				&& BackendServer.log().toString().contains("课程不存在"));
		assertTrue(logs.contains("999"));
		// The upload sends a count of seconds rather than the list: a list of 20 entries is sent
		// as "seconds":"20".
		assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("addVideoDataMobileStudent")
				&& l.contains("\"seconds\":\"" + seconds.split(",").length + "\"")));
	}
}
