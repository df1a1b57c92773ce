/*
 * Runs the framework helpers under Robolectric with concrete inputs. It covers phone-number
 * checks, relative time labels against a fixed simulated clock, the screen diagonal under two
 * device configurations, SharedPreferences round trips, and QGAlertDialog buttons on a live
 * activity. Each test stands alone: the time test moves the clock, the screen test swaps
 * qualifiers, and the dialog test reads each shown dialog back through ShadowDialog.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.AboutUsActivity;
import com.lanvora.shouji.student.view.QGAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.TelUtil;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.framework.utils.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilsTest {

	@Test
	public void telUtilAcceptsElevenDigitMobileNumbersOnly() {
		for (String tel : new String[] {"13800000001", "19912345678"}) {
			assertTrue(tel, TelUtil.isTel(tel));
		}
		// Rejected in turn: null, empty, ten and twelve digits, a leading 2, a trailing letter,
		// inner spaces and a +86 prefix.
		for (String tel : new String[] {null, "", "1380000000", "138000000011", "23800000001", "1380000000a",
				"138 0000 001", "+8613800000001"}) {
			assertFalse(tel, TelUtil.isTel(tel));
		}
	}

	/** The lists' times, against a clock set to 2025-01-03 12:00 (the week before crosses the year). */
	@Test
	@Config(instrumentedPackages = "shouji.gexing.framework.utils")
	public void timeUtilsShowsEachBucketUpToItsEdge() {
		long now = at(3, 12, 0, 0);
		// The call returns true only if the simulated clock was set, and every label below depends
		// on it; the Config above instruments the utils package so its clock reads follow this
		// time.
		assertTrue(SystemClock.setCurrentTimeMillis(now));
		long s = 1000, min = 60 * s;
		// At 59 seconds the label is still the first bucket; the next line shows the minute bucket
		// starts at exactly 60 seconds.
		assertShown("刚刚", now - 59 * s);
		assertShown("1分钟前", now - min);
		// One second short of an hour truncates to 59 minutes, and the full hour on the next line
		// flips to hours.
		assertShown("59分钟前", now - 60 * min + s);
		assertShown("1小时前", now - 60 * min);
		// Midnight today is 12 hours back and still counted in hours, while one second earlier
		// already reads as yesterday.
		assertShown("12小时前", at(3, 0, 0, 0));
		assertShown("昨天", at(2, 23, 59, 59));
		assertShown("昨天", at(2, 0, 0, 0));
		// The last second of the day before yesterday becomes 2 days, so days are counted by
		// calendar date, not by 24-hour spans.
		assertShown("2天前", at(1, 23, 59, 59));
		// Day -3 of January rolls back to the 28th of December, six calendar days before the 3rd,
		// the last relative label.
		assertShown("6天前", at(-3, 0, 0, 0));
		// One more day back, the given pattern takes over and prints the previous year.
		assertShown("2024-12-27", at(-4, 23, 59, 59));
	}

	/**
	 * GregorianCalendar is lenient by default, so a day of 0 or below counts back into the
	 * previous December instead of failing; times are in the default time zone.
	 */
	private static long at(int januaryDay, int hour, int minute, int second) {
		return new GregorianCalendar(2025, Calendar.JANUARY, januaryDay, hour, minute, second).getTimeInMillis();
	}

	private static void assertShown(String expected, long time) {
		assertEquals(expected, TimeUtils.getShowTimeString2(RuntimeEnvironment.getApplication(), new Date(time),
				"yyyy-MM-dd"));
	}

	/** LoadingActivity makes the app a pad above 6 inches: the diagonal comes from the physical dpi. */
	@Test
	public void getScreenTellsADensePhoneFromAPad() {
		// 411 by 731 dp at xxhdpi is about 1233 by 2193 pixels; if the physical dpi is 480, that
		// is roughly 2.6 by 4.6 inches, a diagonal near 5.2.
		RuntimeEnvironment.setQualifiers("w411dp-h731dp-xxhdpi");
		double phone = UiUtils.getScreen(RuntimeEnvironment.getApplication());
		assertTrue("phone " + phone, phone > 5 && phone < 6);
		// 1280 by 800 dp at mdpi is 8 by 5 inches at 160 dpi, a diagonal near 9.4.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		double pad = UiUtils.getScreen(RuntimeEnvironment.getApplication());
		assertTrue("pad " + pad, pad > 9 && pad < 10);
	}

	@Test
	public void spUtilsKeepsEachTypeByFileAndKey() {
		Context c = RuntimeEnvironment.getApplication();
		SpUtils.saveToLocal(c, "usermsg", "uid", "1001");
		SpUtils.saveToLocal(c, "pref_app", "ishigh", true);
		SpUtils.saveToLocal(c, "lastwatch", "c1", 42000);
		SpUtils.saveToLocal(c, "isFirst", false);
		assertEquals("1001", SpUtils.getFromLocal(c, "usermsg", "uid", ""));
		assertTrue(SpUtils.getFromLocal(c, "pref_app", "ishigh", false));
		assertEquals(42000, (int) SpUtils.getFromLocal(c, "lastwatch", "c1", -1));
		// A key never written returns the supplied default.
		assertEquals(-1, (int) SpUtils.getFromLocal(c, "lastwatch", "c2", -1));
		// the file-less form (LoadingActivity) and the null file (the Wi-Fi setting) share the default file
		assertFalse(SpUtils.getFromLocal(c, null, "isFirst", true));
		assertFalse(SpUtils.getFromLocal(c, "isFirst", true));

		SpUtils.deleteLocalValue(c, "lastwatch", "c1");
		assertEquals(-1, (int) SpUtils.getFromLocal(c, "lastwatch", "c1", -1));
		// clearSp takes the file name first and empties that whole file; the pref_app read after
		// it shows other files keep their values.
		SpUtils.clearSp("usermsg", c);
		assertEquals("", SpUtils.getFromLocal(c, "usermsg", "uid", ""));
		assertTrue(SpUtils.getFromLocal(c, "pref_app", "ishigh", false));
	}

	/** Built as the settings and download screens build it; each button calls its listener and closes. */
	@Test
	public void alertDialogButtonsReachTheirListeners() {
		Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
		List<String> calls = new ArrayList<>();

		// The cancel button gets a null listener, so only the ok click can be recorded here.
		Dialog dialog = show(new QGAlertDialog(activity).setTitle("退出登录").setMessage("确认退出当前账号？")
				.setOkButton("确认", () -> calls.add("ok")).setCancelButton("取消", null));
		assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		Button ok = dialog.findViewById(R.id.button1);
		assertEquals("确认", ok.getText().toString());
		// The click runs the listener and dismisses the dialog, as the next two checks show.
		ok.performClick();
		assertEquals("[ok]", calls.toString());
		assertFalse(dialog.isShowing());

		dialog = show(new QGAlertDialog(activity).setMessage("删除？").setOkButton("确定", () -> calls.add("ok2"))
				.setCancelButton("取消", () -> calls.add("cancel"))
				.setOnDismissListener(d -> calls.add("dismissed")));
		dialog.findViewById(R.id.button2).performClick();
		// The dismiss listener is delivered through a main-looper message, so the looper must run
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel runs before the dismiss listener; the earlier ok entry stays because calls is
		// shared by all the dialogs.
		assertEquals("[ok, cancel, dismissed]", calls.toString());
		assertFalse(dialog.isShowing());

		// the close icon only closes
		dialog = show(new QGAlertDialog(activity).setOkButton("确定", () -> calls.add("ok3"))
				.setCancelButton("取消", () -> calls.add("cancel3")));
		// Neither ok3 nor cancel3 reaches calls, as the list checked after the next dialog proves.
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());

		// one button
		dialog = show(new QGAlertDialog(activity).setMessage("已是最新版本").setOkButton(R.string.ok_tip,
				() -> calls.add("single")));
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("[ok, cancel, dismissed, single]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	/**
	 * Shows the builder, then takes the Dialog it opened from ShadowDialog as the latest one and
	 * asserts it is showing before any button is pressed.
	 */
	private static Dialog show(QGAlertDialog builder) {
		builder.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
