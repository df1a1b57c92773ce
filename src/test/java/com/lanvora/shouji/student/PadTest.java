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
import android.widget.ListView;

import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.LoginFragment;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.fragment.FreeLessonFragment;
import com.lanvora.shouji.student.fragment.NoLoginFragment;
import com.lanvora.shouji.student.fragment.land.HomeFragment;
import com.lanvora.shouji.student.fragment.land.MoreSettingsFragment;
import com.lanvora.shouji.student.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void avatarLoginShowsUserAndCountsThenChecksInAndPollsTheUnreadBadge() {
		LandMainActivity main = (LandMainActivity) AppRunner.launchMain();
		Intent sent = tapAvatar(main);
		TransparentMainActivity trans = AppRunner.open(sent);
		assertTrue(trans.getSupportFragmentManager().findFragmentById(R.id.transp_container) instanceof LoginFragment);
		trans.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(trans, R.id.et_phone_num, "13800000001");
		type(trans, R.id.et_password, "123456");
		trans.findViewById(R.id.btn_login).performClick();
		AppRunner.waitUntil("the login", 5000, trans::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());

		shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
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
}
