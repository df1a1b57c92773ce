/*
 * Checks the settings reached from the main screen's more tab, against the local BackendServer.
 * moreTab opens that tab signed out, and open taps an entry and brings up the activity it starts.
 * The tests cover video quality, Wi-Fi-only update checks, cache clearing, the QR card, invitation
 * sharing, feedback and the about page. Stored settings are checked by opening a fresh activity
 * and reading them back, and the QR card by decoding its bitmap with ZXing.
 */
package com.lanvora.shouji.student;

import static com.lanvora.shouji.student.CoinsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.SettingActivity;
import com.lanvora.shouji.student.activitys.SettingInvisitActivity;
import com.lanvora.shouji.student.activitys.ZxingActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.server.BackendServer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shouji.gexing.framework.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		// Started once for the class; the settings screens that load data or send requests reach
		// it.
		BackendServer.start();
	}

	/** The main screen's "more" tab, nobody logged in. */
	private static Activity moreTab() {
		Activity main = AppRunner.launchMain();
		main.findViewById(R.id.rl_set).performClick();
		// The tab's rows are looked up after the click, so the wait lasts until the settings row
		// can be found.
		AppRunner.waitUntil("the more tab", 3000, () -> main.findViewById(R.id.more_set_setting_rl) != null);
		return main;
	}

	private static Activity open(Activity from, int entry) {
		from.findViewById(entry).performClick();
		// Returns the activity that the tap started, waiting up to 3000 ms for it to start.
		return AppRunner.open(AppRunner.nextStarted(3000));
	}

	@Test
	public void videoQualityAndWifiOnlyAreKeptAndTheUpdateCheckFindsNoUpdate() {
		// The defaults of a fresh start: standard quality, Wi-Fi only selected, and the version
		// label.
		SettingActivity set = (SettingActivity) open(moreTab(), R.id.more_set_setting_rl);
		assertEquals("标清", text(set, R.id.video_source_tv));
		assertTrue(set.findViewById(R.id.wifi_tv).isSelected());
		// Kept so that the update-check waits below can tell when the label has been restored.
		String version = text(set, R.id.set_version_tv);
		assertEquals("[当前版本：V1.0]", version);

		set.findViewById(R.id.more_video_source_rl).performClick();
		// The quality dialog lists standard first and high second; clicking item 1 changes the
		// label and stores the flag.
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("高清", sources.getListView().getAdapter().getItem(1));
		shadowOf(sources).clickOnItem(1);
		assertEquals("高清", text(set, R.id.video_source_tv));
		// the key the player and the course download read
		assertTrue(SpUtils.getFromLocal(set, "pref_app", "ishigh", false));

		// Wi-Fi only (the default) on a mobile network: the check is not made.
		set.findViewById(R.id.more_set_updata_version_rl).performClick();
		// While the check runs, the version label shows a checking message; it goes back to the
		// saved version once the answer comes.
		assertEquals("正在检测新版本...", text(set, R.id.set_version_tv));
		AppRunner.waitUntil("the update answer", 2000, () -> text(set, R.id.set_version_tv).equals(version));
		assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());

		// switched off, the check is made at once, and the screen opened again keeps both settings
		set.findViewById(R.id.wifi_tv).performClick();
		assertFalse(set.findViewById(R.id.wifi_tv).isSelected());
		set.findViewById(R.id.more_set_updata_version_rl).performClick();
		AppRunner.waitUntil("the update answer", 2000, () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(version, text(set, R.id.set_version_tv));
		// A new SettingActivity reads both settings back from storage, which shows the changes
		// outlived the first screen.
		SettingActivity again = AppRunner.open(new Intent(set, SettingActivity.class));
		assertEquals("高清", text(again, R.id.video_source_tv));
		assertFalse(again.findViewById(R.id.wifi_tv).isSelected());

		// The entries that need a user open the login screen first.
		again.findViewById(R.id.more_set_zxing_rl).performClick();
		assertEquals(LoginFirstActivity.class.getName(),
				shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
		again.findViewById(R.id.more_set_info_rl).performClick();
		assertEquals(10, shadowOf(again).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void clearingTheCacheDeletesCachedFilesAndKeepsNomedia() throws Exception {
		Activity set = open(moreTab(), R.id.more_set_setting_rl);
		// Universal Image Loader's cache directory for this context; the files made here stand for
		// cached images and a nested volley cache.
		File cache = StorageUtils.getCacheDirectory(set);
		new File(cache, ".nomedia").createNewFile();
		new File(cache, "img1").createNewFile();
		new File(cache, "img2").createNewFile();
		File volley = new File(cache, "volley");
		volley.mkdirs();
		new File(volley, "entry").createNewFile();

		set.findViewById(R.id.more_set_clear_rl).performClick();
		// The clear row asks for confirmation first; button1 is the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRunner.waitUntil("the cache cleared", 5000, () -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing empties the directory tree, including the nested volley entry, but leaves the
		// .nomedia marker in place.
		assertTrue(new File(cache, ".nomedia").exists());
		assertFalse(new File(cache, "img1").exists());
		assertFalse(new File(cache, "img2").exists());
		assertFalse(new File(volley, "entry").exists());
	}

	@Test
	public void qrCardCarriesTheUsersNumber() throws Exception {
		Activity main = AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		main.findViewById(R.id.rl_set).performClick();
		// After the more tab opens while signed in, the wait lasts until StudentApplication holds
		// the user info; the card's name and number are asserted, so it is opened only then.
		AppRunner.waitUntil("the user info", 5000, () -> StudentApplication.getInstance().userinfo != null);
		Activity set = open(main, R.id.more_set_setting_rl);
		ZxingActivity card = (ZxingActivity) open(set, R.id.more_set_zxing_rl);
		assertEquals("王小明", text(card, R.id.zxing_nickname_tv));
		assertEquals("青果号：1001", text(card, R.id.zxing_uid_tv));
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.zxing_iv)).getDrawable()).getBitmap();
		// getPixels fills the array row by row with a stride equal to the width, which is the
		// layout RGBLuminanceSource reads.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The code is drawn 60 pixels narrower than the screen width.
		assertEquals(card.getResources().getDisplayMetrics().widthPixels - 60, qr.getWidth());
		// Decoding the drawn bitmap proves that the code carries the user's number, 1001, and not
		// just that some image is shown.
		assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
	}

	@Test
	public void inviteSharesTheUsersKey() {
		AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		// Opened straight from the application context; only a signed-in user is needed.
		Activity invite = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), SettingInvisitActivity.class));
		// One of five invites is used, so the hint asks for 5 - 1 = 4 more.
		assertEquals("1/5", text(invite, R.id.set_invisit_num_text));
		assertEquals("再邀请4位好友注册，即可免费学习一门课程", text(invite, R.id.set_invisit_text));
		invite.findViewById(R.id.set_invisit_bt).performClick();
		// The started intent wraps the ACTION_SEND intent in its EXTRA_INTENT extra, and that
		// inner intent holds the text with the invite code.
		Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("我在这里跟着老师学同步课程，一起来学习吧！ 邀请码：81001", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackKeepsTheConversation() {
		Activity main = moreTab();
		Activity feedback = open(main, R.id.more_set_feedback_rl);
		ListView list = feedback.findViewById(R.id.umeng_fb_reply_list);
		// A baseline, because the conversation may already hold rows; the reopened list must grow
		// by exactly the two messages sent.
		int before = list.getAdapter().getCount();
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		// Empty content only shows a prompt.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		EditText content = feedback.findViewById(R.id.umeng_fb_reply_content);
		content.setText("视频有点卡");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// A sent message clears the box.
		assertEquals("", content.getText().toString());
		content.setText("希望多些英语课");
		feedback.findViewById(R.id.umeng_fb_send).performClick();

		// A new feedback screen lists the two messages in the order they were sent, right after
		// the earlier rows.
		ListView reopened = open(main, R.id.more_set_feedback_rl).findViewById(R.id.umeng_fb_reply_list);
		assertEquals(before + 2, reopened.getAdapter().getCount());
		assertArrayEquals(new Object[] {"视频有点卡", "希望多些英语课"}, new Object[] {
				reopened.getAdapter().getItem(before), reopened.getAdapter().getItem(before + 1)});
	}

	@Test
	public void aboutShowsTheBundledText() {
		Activity about = open(moreTab(), R.id.more_set_about_rl);
		assertEquals("关于我们", text(about, R.id.title_tv_text));
		// The check only looks for the customer-service phone label inside the bundled about text.
		assertTrue(text(about, R.id.about_us_text).contains("客服电话"));
	}
}
