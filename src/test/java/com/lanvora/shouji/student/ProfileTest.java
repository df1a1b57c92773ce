/*
 * Robolectric tests of the user-info screens reached from the main screen, run against
 * BackendServer, started once for the class and shared by its tests. openMyInfo logs in, walks
 * from the more tab to the own space and its edit button, and builds UserInfoActivity with an
 * ActivityController. It then waits until the birthday label is filled, which marks the profile as
 * loaded. Edit screens such as UserinfoUpdateActivity and the grade list are opened from the
 * intents their clicks started, and their results are passed back by hand with receiveResult.
 * Saved values are checked both in the labels and in StudentApplication's userinfo.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.UserInfoActivity;
import com.lanvora.shouji.student.activitys.UserinfoUpdateActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.server.BackendServer;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My info: the profile shown and edited, the avatar uploaded, the invite key checked. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		// Started once before all tests in the class, unlike PadTest, which starts it before each
		// test.
		BackendServer.start();
	}

	/** Logs in, opens 更多 → the own space → 编辑, and waits for the profile to show. */
	private static ActivityController<UserInfoActivity> openMyInfo() {
		// The main screen is launched, the login made, and the main screen launched again; only
		// the one launched after the login is used.
		AppRunner.launch();
		AppRunner.login("13800000001", "123456");
		Activity main = AppRunner.launch();
		main.findViewById(R.id.rl_set).performClick();
		// The more tab's view may not be built at once after the click, so the avatar row is
		// waited for before it is tapped.
		AppRunner.waitUntil("the more tab", 3000, () -> main.findViewById(R.id.more_set_avatar_rl) != null);
		main.findViewById(R.id.more_set_avatar_rl).performClick();
		Activity space = AppRunner.open(AppRunner.nextStarted(3000));
		space.findViewById(R.id.title_ib_right).performClick();
		// The edit screen is built from the intent the space's edit button started, and setup runs
		// it through create, start and resume so its views exist.
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
				AppRunner.nextStarted(3000)).setup();
		AppRunner.waitUntil("the profile", 5000, () -> text(c.get(), R.id.userinfo_birth_tv).length() > 0);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static UserInfoModel me() {
		return StudentApplication.getInstance().userinfo;
	}

	/** A picture on the phone: one the server served. */
	private static byte[] picture() throws IOException {
		// The bytes are an image the local server serves, so the avatar tests can compare an
		// upload with a known picture; readAllBytes needs Java 9 or later.
		try (InputStream in = new URL("http://www.studyapp.example/files/img/banner1.png").openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The toast follows an answer from the server, so the latest toast is polled for up to 5000
	 * ms.
	 */
	private static void waitForToast(String text) {
		AppRunner.waitUntil(text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myInfoShowsTheProfileAndSavesEachEdit() {
		UserInfoActivity info = openMyInfo().get();
		assertEquals("王小明", text(info, R.id.userinfo_realname_tv));
		assertEquals("男", text(info, R.id.userinfo_sex_tv));
		assertEquals("2006-03-12", text(info, R.id.userinfo_birth_tv));
		assertEquals("海淀实验中学", text(info, R.id.userinfo_school_tv));
		assertEquals("北京市-北京市辖区-海淀区", text(info, R.id.userinfo_address_tv));

		info.findViewById(R.id.userinfo_realname_rl).performClick();
		Intent edit = AppRunner.nextStarted(3000);
		Activity update = AppRunner.open(edit);
		EditText name = update.findViewById(R.id.userinfo_update_et);
		assertEquals("王小明", name.getText().toString());
		// A Latin name is refused with the Chinese-only toast; the Chinese name is then accepted
		// and the edit screen finishes itself.
		name.setText("Tom");
		update.findViewById(R.id.userinfo_update_bt).performClick();
		assertEquals("真实姓名只能是中文", ShadowToast.getTextOfLatestToast());
		name.setText("张三丰");
		update.findViewById(R.id.userinfo_update_bt).performClick();
		AppRunner.waitUntil("the real name saved", 5000, update::isFinishing);
		// The edit screen's own result code and data are handed back to the profile screen, which
		// then shows the new real name.
		shadowOf(info).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertEquals("张三丰", text(info, R.id.userinfo_realname_tv));

		info.findViewById(R.id.userinfo_gread_rl).performClick();
		Activity grades = AppRunner.open(AppRunner.nextStarted(3000));
		ListView list = grades.findViewById(R.id.gread_list_listview);
		// Three grades load; item 1 is picked and the title's right button saves it.
		AppRunner.waitUntil("the grades", 5000, () -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		grades.findViewById(R.id.title_bt_right).performClick();
		AppRunner.waitUntil("the grade saved", 5000, grades::isFinishing);
		// After the save the push tags must hold grade_8 and no longer grade_7, and the tag set is
		// the failure message.
		assertTrue(XGPushManager.tags().toString(), XGPushManager.tags().contains("grade_8") && !XGPushManager.tags().contains("grade_7"));
		// confirming again without picking one keeps the grade's name
		info.findViewById(R.id.userinfo_gread_rl).performClick();
		Activity again = AppRunner.open(AppRunner.nextStarted(3000));
		ListView shown = again.findViewById(R.id.gread_list_listview);
		AppRunner.waitUntil("the grades again", 5000, () -> shown.getAdapter().getCount() == 3);
		again.findViewById(R.id.title_bt_right).performClick();
		AppRunner.waitUntil("the grade confirmed", 5000, again::isFinishing);
		assertEquals("八年级", me().getGrade_name());

		info.findViewById(R.id.userinfo_sex_rl).performClick();
		// The sex dialog opens with the boy option checked; tapping the girl option closes it at
		// once and updates the label.
		AlertDialog sex = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) sex.findViewById(R.id.dialog_sex_boy)).isChecked());
		sex.findViewById(R.id.dialog_sex_girl).performClick();
		assertFalse(sex.isShowing());
		assertEquals("女", text(info, R.id.userinfo_sex_tv));

		info.findViewById(R.id.userinfo_birth_rl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.findViewById(R.id.datePicker);
		// the picker starts at the birthday shown
		assertEquals("2006-2-12", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		// Month 0 is January, so confirming 2005, 0, 9 shows 2005-01-09.
		picker.updateDate(2005, 0, 9);
		dialog.findViewById(R.id.date_picker_ok).performClick();
		assertEquals("2005-01-09", text(info, R.id.userinfo_birth_tv));

		// every edit is kept by the server: the reload after each one shows them all
		AppRunner.waitUntil("the edits reloaded", 5000, () -> "20050109".equals(me().getBirth()));
		// Gender 2 goes with the name 女 and grade 8 with 八年级; the real name, sex and grade edits
		// must all be in the reloaded model together.
		assertEquals("张三丰|2|女|8|八年级", me().getRealname() + "|" + me().getGender() + "|" + me().getSex_name() + "|"
				+ me().getGrade() + "|" + me().getGrade_name());
		AppRunner.waitUntil("the labels", 5000, () -> text(info, R.id.userinfo_gread_tv).equals("八年级")
				&& text(info, R.id.userinfo_birth_tv).equals("2005-01-09"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndSaved() throws IOException {
		UserInfoActivity info = openMyInfo().get();
		info.findViewById(R.id.userinfo_avatar_rl).performClick();
		// Item 1 of the avatar dialog is the gallery, which starts an ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppRunner.nextStarted(3000);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = File.createTempFile("picked", ".png");
		Files.write(picked.toPath(), picture());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent crop = AppRunner.nextStarted(3000);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request takes the picked file's URI as its data and names its own output file
		// through EXTRA_OUTPUT, where the test writes the cropped picture.
		assertEquals(Uri.fromFile(picked), crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(cropped.getPath()).toPath(), picture());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

		String prefix = "http://upload.studyapp.example/files/avatar/1001_";
		AppRunner.waitUntil("the new avatar", 8000, () -> me().getUserimg().startsWith(prefix));
		// The uploaded avatar is fetched back and must match the picture byte for byte.
		try (InputStream in = new URL(me().getUserimg()).openStream()) {
			assertArrayEquals(picture(), in.readAllBytes());
		}
	}

	@Test
	public void failedAvatarUploadIsToldAndDropsThePicture() throws IOException {
		UserInfoActivity info = openMyInfo().get();
		String before = me().getUserimg();
		info.findViewById(R.id.userinfo_avatar_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 is the camera; with no external storage mounted it is refused with the no-SD-card
		// toast, and mounting the storage lets it start ACTION_IMAGE_CAPTURE.
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.userinfo_avatar_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = AppRunner.nextStarted(3000);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT file, so the test puts the picture there and
		// returns null data.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(shot.getPath()).toPath(), picture());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

		// the cropper leaves an empty file: the server answers it got no picture
		Intent crop = AppRunner.nextStarted(3000);
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// createNewFile returns true only if the file did not exist, so the crop output starts
		// absent and is left empty.
		assertTrue(cropped.createNewFile());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("上传图片失败");
		// After the failed upload the empty crop file is deleted and the user's avatar stays as it
		// was.
		assertFalse(cropped.exists());
		assertEquals(before, me().getUserimg());
	}

	@Test
	public void inviteKeyIsCheckedByTheServer() {
		AppRunner.launch();
		AppRunner.login("13800000001", "123456");
		Activity key = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), UserinfoUpdateActivity.class)
				.putExtra("fromid", 13));
		assertEquals("输入邀请码", text(key, R.id.title_tv_text));
		EditText et = key.findViewById(R.id.userinfo_update_et);
		key.findViewById(R.id.userinfo_update_bt).performClick();
		// An empty key is refused with the cannot-be-empty toast before anything else is checked.
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		// an unknown key and the user's own key are both refused
		for (String wrong : new String[] {"89999", "81001"}) {
			// Both wrong keys give the same toast, so it is cleared each round; otherwise the
			// second wait would end on the first key's toast.
			ShadowToast.reset();
			et.setText(wrong);
			key.findViewById(R.id.userinfo_update_bt).performClick();
			waitForToast("邀请码不存在");
			assertFalse(key.isFinishing());
		}
		et.setText("81002");
		key.findViewById(R.id.userinfo_update_bt).performClick();
		// 81002 is accepted: the screen finishes with RESULT_OK and returns the key in the text
		// extra.
		AppRunner.waitUntil("the key accepted", 5000, key::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(key).getResultCode());
		assertEquals("81002", shadowOf(key).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void nameFieldsKeepTheirLengthAndRealNameRules() {
		AppRunner.launch();
		Intent realName = new Intent(RuntimeEnvironment.getApplication(), UserinfoUpdateActivity.class)
				.putExtra("fromid", 0).putExtra("uid", "1001").putExtra("text", "王小明");
		Activity update = AppRunner.open(realName);
		EditText et = update.findViewById(R.id.userinfo_update_et);
		// The counter shows the length against a maximum of five: the three characters of 王小明 give
		// 3/5.
		assertEquals("仅限中文    3/5", text(update, R.id.userinfo_update_tv));
		et.setText("张");
		update.findViewById(R.id.userinfo_update_bt).performClick();
		// One character is refused, as at least two are needed.
		assertEquals("至少输入2个汉字", ShadowToast.getTextOfLatestToast());
		et.setText("张三丰李四王");
		// Six characters are cut to the first five by the field, and the counter reads 5/5.
		assertEquals("张三丰李四", et.getText().toString());
		assertEquals("仅限中文    5/5", text(update, R.id.userinfo_update_tv));
		// The delete icon empties the field, and an empty name is refused.
		update.findViewById(R.id.userinfo_update_delete_iv).performClick();
		update.findViewById(R.id.userinfo_update_bt).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

		// a nickname counts a Latin letter as half a character
		Activity nick = AppRunner.open(new Intent(realName).putExtra("fromid", 1).putExtra("text", "小明"));
		EditText nickname = nick.findViewById(R.id.userinfo_update_et);
		nickname.setText("abcdefghijklmnopqr");
		// 18 Latin letters are cut to 16, which at half a character each make 8 of a limit of 8.
		assertEquals("abcdefghijklmnop", nickname.getText().toString());
		assertEquals("8/8", text(nick, R.id.userinfo_update_tv));
	}
}
