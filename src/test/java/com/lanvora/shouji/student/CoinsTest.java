/*
 * Drives the app's coin screens end to end against the test backend, which BackendServer starts
 * once per class while the quiet rule cancels leftover requests after each test. Each test
 * launches the app, logs in, opens a screen by tapping, and follows the intent the app starts. It
 * then waits on the main looper for the backend's answers before reading the lists and texts.
 * Backend requests are checked by remembering the size of BackendServer's request log and later
 * scanning only the lines added after that mark. Screen results are fed back with receiveResult,
 * because the framework delivers nothing back by itself.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.activitys.JumpUrlActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.WatchJFHQGLActivity;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.activitys.currency.MyFruitsCurrencyActivity;
import com.lanvora.shouji.student.activitys.currency.WPAActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.server.BackendServer;
import com.tencent.android.tpush.XGPushManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shouji.gexing.framework.utils.ContextUtils;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	/**
	 * Starts the backend once for the whole class, before the app makes its first request.
	 */
	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	/** The main screen's "more" tab, with a user logged in. */
	static Activity moreTab(String tel, String password) {
		// Logging in opens its own login screen on top of the main activity, so the main activity
		// stays the one whose tabs are tapped afterwards.
		Activity main = AppRunner.launchMain();
		AppRunner.login(tel, password);
		main.findViewById(R.id.rl_set).performClick();
		// The tab's views are attached after the click returns, so the test waits until the
		// settings row can be found.
		AppRunner.waitUntil("the more tab", 3000, () -> main.findViewById(R.id.more_set_setting_rl) != null);
		return main;
	}

	/** A text of row `row` (after the list's header) as the list draws it. */
	static String row(ListView list, int row, int id) {
		// Adapter positions count the header rows, so row 0 is the first data row. With one
		// header, row 1 reads adapter position 2.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int rows(ListView list) {
		// Counts only data rows. For example, 3 adapter items with 1 header and 1 footer give 1
		// row, and a list with no adapter yet gives 0, so waits can poll it before the first
		// answer arrives.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether the backend was asked for a path containing `part` since the log held `mark` lines. */
	static boolean askedSince(int mark, String part) {
		// `mark` must not exceed the log's current size, or subList throws. It is normally a size
		// read earlier, so only requests made since then are scanned.
		List<String> log = BackendServer.log();
		return log.subList(mark, log.size()).stream().anyMatch(l -> l.contains(part));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myCoinsShowsBalanceAndRecordsAndAnUnpaidRechargeAddsNoCoins() throws Exception {
		// The more tab's two entries show the coin balance (21) and a second figure (350) before
		// any screen is opened.
		Activity main = moreTab("13800000001", "123456");
		assertEquals("[我的果币][ 21]", AppRunner.texts(main.findViewById(R.id.my_fruit_message_rl)));
		assertEquals("[兑换青果币][ 350]", AppRunner.texts(main.findViewById(R.id.exchangeMyFruit_rl)));
		main.findViewById(R.id.my_fruit_message_rl).performClick();
		MyFruitsCurrencyActivity coins = AppRunner.open(AppRunner.nextStarted(3000));
		ListView list = coins.findViewById(R.id.listview);
		// The recharge tab is shown first. Its one record arrives from the backend after the
		// screen opens, so the test waits for exactly one data row.
		AppRunner.waitUntil("recharge records", 5000, () -> rows(list) == 1);
		assertEquals("21", text(coins, R.id.fruit_number));
		assertEquals("R20240501001", row(list, 0, R.id.tvOrderId));
		assertEquals("20个青果币", row(list, 0, R.id.tvfruitsCount));

		// Switching tabs reloads the same ListView with another record type, so each wait checks
		// for the new type's row count rather than for a new list.
		coins.findViewById(R.id.tvconsume).performClick();
		AppRunner.waitUntil("buy records", 5000, () -> rows(list) == 2);
		assertEquals("B20240503001", row(list, 0, R.id.tvOrderId));
		assertEquals("认识立体图形", row(list, 0, R.id.tvBuy));
		assertEquals("5个青果币", row(list, 0, R.id.tvConsume));
		assertEquals("七年级数学(北师大版同步课程)", row(list, 0, R.id.tvBuyContent));
		assertEquals("七年级上册", row(list, 1, R.id.tvBuy));
		assertEquals("30个青果币", row(list, 1, R.id.tvConsume));

		coins.findViewById(R.id.tvexchange).performClick();
		AppRunner.waitUntil("exchange records", 5000, () -> rows(list) == 1);
		assertEquals("1个青果币", row(list, 0, R.id.tvNumber));

		// Recharging opens the pay page with the login cookie; the page makes an order that stays unpaid.
		// Coming back, from any tab, shows the recharge records again.
		coins.findViewById(R.id.recharge).performClick();
		// The pay page is started for a result, so it is read from the coin activity's
		// started-for-result queue, not from the application's queue that nextStarted polls.
		Intent pay = shadowOf(coins).getNextStartedActivityForResult().intent;
		WebViewActivity page = AppRunner.open(pay);
		// The web view's shadow only records the URL it was asked to load; it does not fetch it.
		// The test therefore fetches the page itself with the cookie the app set, to make the
		// backend create the order.
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://m.coinshop.example/apppay/recharge", url);
		String cookie = CookieManager.getInstance().getCookie(url);
		assertTrue(cookie, cookie.contains("mobilecookie=" + StudentApplication.getInstance().mobilecookie));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			// The backend answers E_SUCCESS for the cookie, so an order now exists even though it
			// is never paid.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("E_SUCCESS"));
		}
		page.findViewById(R.id.title_ib_left).performClick();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The log size is taken before the result is delivered, so the reload check below only
		// sees requests caused by returning from the pay page.
		int asked = BackendServer.log().size();
		shadowOf(coins).receiveResult(pay, Activity.RESULT_OK, null);
		AppRunner.waitUntil("the records reloaded", 5000, () -> askedSince(asked, "/GetRechargeListByOrderid"));
		AppRunner.waitUntil("the reloaded list", 3000, () -> rows(list) == 1);
		assertEquals("R20240501001", row(list, 0, R.id.tvOrderId));
		// The balance is still 21 after the reload, which shows that the unpaid order added no
		// coins.
		assertEquals("21", text(coins, R.id.fruit_number));
	}

	@Test
	public void exchangePointsForCoinsWithinTheDailyAllowance() {
		Activity main = moreTab("13800000002", "654321");
		main.findViewById(R.id.exchangeMyFruit_rl).performClick();
		Activity ex = AppRunner.open(AppRunner.nextStarted(3000));
		AppRunner.waitUntil("the exchange info", 5000, () -> text(ex, R.id.myfruit_info).length() > 0);
		// This user has 120 points and may exchange 1 coin today. At 100 points per coin, the
		// exchange below leaves 120 − 100 = 20 points.
		assertEquals("您当前拥有120积分，今日可兑换1个青果币。", text(ex, R.id.myfruit_info));
		assertEquals("（兑换比例：100青果积分=1青果币）", text(ex, R.id.note));

		// Taken before the rejected inputs, so the later check covers every request made while
		// they were typed and tapped.
		int mark = BackendServer.log().size();
		EditText number = ex.findViewById(R.id.exchange_num);
		number.setText("abc");
		ex.findViewById(R.id.exchange_action).performClick();
		// Non-numeric input is rejected with a toast when the button is tapped.
		assertEquals("请正确输入您要兑换的青果币数值!", ShadowToast.getTextOfLatestToast());
		number.setText("11");
		// No click comes before this check: setting "11" alone raises the toast about the daily
		// maximum of 10, so the amount is checked while it is typed.
		assertEquals("您每天最多可兑换的青果币是10", ShadowToast.getTextOfLatestToast());
		number.setText("2");
		ex.findViewById(R.id.exchange_action).performClick();
		// 2 is under the daily maximum of 10 but over today's remaining allowance of 1, so the tap
		// is refused with a toast.
		assertEquals("您今天还可兑换的青果币是1", ShadowToast.getTextOfLatestToast());
		assertFalse(askedSince(mark, "/exchangeQgCoin "));

		number.setText("1");
		ex.findViewById(R.id.exchange_action).performClick();
		AppRunner.waitUntil("the exchange", 5000, () -> ex.findViewById(R.id.exchange_success).getVisibility() == View.VISIBLE);
		// After the exchange, both figures have moved: 120 − 100 = 20 points are left, and today's
		// allowance has dropped from 1 to 0.
		assertEquals("您当前拥有20积分，今日可兑换0个青果币。", text(ex, R.id.myfruit_info));
		// The logged-in user's model now holds the new coin count, so other screens read 1 without
		// asking the backend again.
		assertEquals("1", StudentApplication.getInstance().userModel.getQgcoin());
		// the allowance left after the exchange holds for the next one
		mark = BackendServer.log().size();
		// With 0 left today, a second tap is refused on the client side using the allowance the
		// last answer brought back.
		ex.findViewById(R.id.exchange_action).performClick();
		assertEquals("您今天还可兑换的青果币是0", ShadowToast.getTextOfLatestToast());
		assertFalse(askedSince(mark, "/exchangeQgCoin "));

		// The exchange shows in the records, and the balance follows.
		main.findViewById(R.id.my_fruit_message_rl).performClick();
		Activity coins = AppRunner.open(AppRunner.nextStarted(3000));
		ListView list = coins.findViewById(R.id.listview);
		AppRunner.waitUntil("the balance", 5000, () -> text(coins, R.id.fruit_number).equals("1"));
		// This user has no recharge records, so the recharge tab shows only its no-result footer.
		assertEquals("no recharges: the no-result footer", 1, list.getFooterViewsCount());
		coins.findViewById(R.id.tvexchange).performClick();
		// 100 rows is one full page. Row 0 is the exchange just made, and row 1 is the most recent
		// record from before it.
		AppRunner.waitUntil("a page of exchange records", 5000, () -> rows(list) == 100);
		assertEquals("1个青果币", row(list, 0, R.id.tvNumber));
		assertEquals("the newest before it", "E20240410002", row(list, 1, R.id.tvOrderId));
		// past a full page, the list's end loads the next one
		list.setSelection(list.getCount() - 1);
		AppRunner.waitUntil("the list's end shown", 3000, () -> list.getLastVisiblePosition() == list.getCount() - 1);
		((MyFruitsCurrencyActivity) coins).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings 2 more records: 100 + 2 = 102 rows, and row 101 is the last one.
		AppRunner.waitUntil("the next page", 5000, () -> rows(list) == 102);
		assertEquals("E20240101002", row(list, 101, R.id.tvOrderId));

		// The points guide: its page loads under a loading mark that goes when the page has finished.
		ex.findViewById(R.id.jifengonglue).performClick();
		WatchJFHQGLActivity guide = AppRunner.open(AppRunner.nextStarted(3000));
		WebView web = guide.findViewById(R.id.webView_jifen);
		assertEquals("http://www.studyapp.example/mobileStudent/qgnumList", shadowOf(web).getLastLoadedUrl());
		ViewGroup container = guide.findViewById(R.id.container);
		assertTrue(container.findViewById(R.id.loading) != null);
		// The shadow web view never calls its client by itself, so the page's finish is reported
		// by hand. That is what removes the loading view from the container.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		AppRunner.waitUntil("the loading mark to go", 2000, () -> container.findViewById(R.id.loading) == null);
	}

	@Test
	public void jumpPageGoesBackToTheMainScreenUnlessItIsThePointsDescription() {
		// This screen is opened directly with a URL extra, after a normal launch and login.
		AppRunner.launchMain();
		AppRunner.login("13800000001", "123456");
		String url = "http://www.studyapp.example/mobileStudent/activity";
		JumpUrlActivity page = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), JumpUrlActivity.class)
				.putExtra("url", url));
		WebView web = page.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The title's right button is hidden on this page.
		assertEquals(View.GONE, page.findViewById(R.id.title_ib_right).getVisibility());
		ViewGroup container = page.findViewById(R.id.container);
		// Reports the page as finished, so the loading view is removed before back is tapped.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		AppRunner.waitUntil("the loading mark to go", 2000, () -> container.findViewById(R.id.loading) == null);
		page.findViewById(R.id.title_ib_left).performClick();
		// For an ordinary URL, back starts the main activity as well as finishing the page.
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(1000).getComponent().getClassName());
		assertTrue(page.isFinishing());

		JumpUrlActivity desc = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), JumpUrlActivity.class)
				.putExtra("url", "http://www.school.example/mobileStudent/scoreDesc"));
		desc.findViewById(R.id.title_ib_left).performClick();
		assertTrue(desc.isFinishing());
		// getNextStartedActivity returns null here, so back started no activity for this page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void supportChatOpensQQOrSaysItCouldNot() {
		AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), WPAActivity.class));
		// With nothing able to handle the chat intent, the screen shows an error toast instead of
		// starting anything.
		assertEquals("start WPA conversation failed. error:-1", ShadowToast.getTextOfLatestToast());

		// Built the same way WPAActivity builds its chat intent, from its QQ number, so the
		// package manager matches this exact intent when the app asks for a handler.
		Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + WPAActivity.QQ
				+ "&version=1"));
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
		// Registers an activity that can handle the chat intent, so the second open finds a
		// handler.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(chat, qq);
		// Clears the first open's toast, so the null check below sees only toasts from the second
		// open.
		ShadowToast.reset();
		Activity wpa = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), WPAActivity.class));
		// Once a handler exists, the screen starts the chat intent with the same data URI and
		// shows no toast.
		assertEquals(chat.getData(), shadowOf(wpa).getNextStartedActivity().getData());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushRegistersTheLoggedInUserWithTagsAndLogoutClearsIt() {
		Activity main = moreTab("13800000001", "123456");
		// Logging in registers the user with the push manager under account "1001", with a grade
		// tag and the app's version name among its tags.
		assertEquals("1001", XGPushManager.account());
		assertTrue(XGPushManager.tags().toString(), XGPushManager.tags().contains("grade_7"));
		assertTrue(XGPushManager.tags().contains(ContextUtils.getVersionName(RuntimeEnvironment.getApplication())));

		main.findViewById(R.id.set_exit_login_bt).performClick();
		// Logging out asks for confirmation in a dialog; its button1 confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Logout finishes only after the backend answers, so the test waits until the push account
		// is cleared, then checks that tags and login state are cleared too.
		AppRunner.waitUntil("the logout", 5000, () -> XGPushManager.account() == null);
		assertTrue(XGPushManager.tags().isEmpty());
		assertFalse(StudentApplication.getInstance().islogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_tv).getVisibility());
	}
}
