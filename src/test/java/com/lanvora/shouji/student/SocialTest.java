/*
 * Exercises the social screens of the student app against a BackendServer started once for the
 * class. signedIn launches the app, logs in and runs the loading screen, then keeps the main
 * screen's ActivityController on its more tab so a test can pause and resume it. more, tap and
 * tapRow each open the screen a tap starts; list unwraps a pull-to-refresh list and rows counts
 * its data rows. Waits target the data each screen loads, and request counts taken from the server
 * log let the paging test see that a page was asked for.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.MessageListActivity;
import com.lanvora.shouji.student.activitys.loading.LoadingActivity;
import com.lanvora.shouji.student.server.BackendServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user space, praise, visitors, schoolmates, leave messages, messages and parent binding. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Rule from AppRunner.quiet(), applied around each test.
	 */
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		// One server for the whole class, started before any test.
		BackendServer.start();
	}

	/** Starts the app signed in and keeps its main screen's controller (to send it to the back and bring it back). */
	private static ActivityController<MainActivity> signedIn(String tel, String password) {
		// The login happens before LoadingActivity runs, so the main screen that the loading
		// screen starts opens signed in.
		AppRunner.launch();
		AppRunner.login(tel, password);
		// setup drives LoadingActivity through create, start and resume; the intent it then starts
		// is taken within 6000 ms and built into the main screen.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppRunner.nextStarted(6000))
				.setup();
		// Switches to the more tab and idles the main looper, so the tab's rows exist before a
		// test taps them.
		main.get().findViewById(R.id.rl_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a row of the 更多 tab and opens the screen it starts. */
	private static Activity more(ActivityController<MainActivity> main, int row) {
		// Taps a more-tab row and opens what it starts, waiting up to 3000 ms.
		main.get().findViewById(row).performClick();
		return AppRunner.open(AppRunner.nextStarted(3000));
	}

	private static Activity ownSpace() {
		// Always the first test account's own space, reached from the avatar row.
		Activity space = more(signedIn("13800000001", "123456"), R.id.more_set_avatar_rl);
		// A filled uid label marks the space data as loaded.
		AppRunner.waitUntil("the space", 5000, () -> text(space, R.id.user_center_uid_tv).length() > 0);
		return space;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh wrapper holds the actual ListView, which carries the adapter and the
		// item clicks.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The rows of a list's data, headers and footers left out. */
	private static int rows(ListView l) {
		// Headers and footers count as adapter items too: an adapter of 4 items with one header
		// and one footer has 2 data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The replies under the first leave message. */
	private static ListView replies(ListView messages) {
		// Position 1 is the first message below the header; a fresh row view is built on each
		// call, so its nested reply list shows the adapter's current replies.
		return messages.getAdapter().getView(1, null, messages).findViewById(R.id.reply_list);
	}

	private static Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return AppRunner.open(AppRunner.nextStarted(3000));
	}

	private static Activity tapRow(ListView l, int position) {
		// Clicks with no view and with the position as the id, then opens the screen the click
		// started.
		l.performItemClick(null, position, position);
		return AppRunner.open(AppRunner.nextStarted(3000));
	}

	@Test
	public void visitorsOpenTheirSpaceWhichIsPraisedOnce() {
		Activity space = ownSpace();
		// The name, then the visitor and schoolmate counts, each count on the second line of its
		// label.
		assertEquals("王小明|访客\n(2)|校友\n(2)", text(space, R.id.user_center_name_tv) + "|"
				+ text(space, R.id.user_center_visit_tv) + "|" + text(space, R.id.user_center_xiaoyou_tv));
		// Praising one's own space is refused with a toast.
		space.findViewById(R.id.user_center_zan_tv).performClick();
		assertEquals("不能给自己点赞哦", ShadowToast.getTextOfLatestToast());
		// under the two header rows, the course watched opens in the lesson screen
		ListView watched = list(space, R.id.activity_user_info_new_listview);
		assertTrue(AppRunner.row(watched, 2).endsWith("[七年级数学][正数和负数的概念]"));
		// Position 2 is the first course row below the two headers; the lesson screen is started
		// with course id 101.
		watched.performItemClick(null, 2, 2);
		assertEquals("101", AppRunner.nextStarted(3000).getStringExtra("courseid"));

		Activity visitors = tap(space, R.id.user_center_visit_tv);
		ListView l = list(visitors, R.id.cousre_visit_list_listview);
		// Two visitor rows once loaded, and the title repeats the count.
		AppRunner.waitUntil("the visitors", 5000, () -> rows(l) == 2);
		assertEquals("访客( 2 )", text(visitors, R.id.title_tv_text));
		assertTrue(AppRunner.row(l, 1).startsWith("[李小红][海淀实验中学]"));
		assertTrue(AppRunner.row(l, 2).startsWith("[赵小刚][海淀实验中学]"));

		// Row 1 is the first visitor; her space opens with zero praise.
		Activity other = tapRow(l, 1);
		TextView zan = other.findViewById(R.id.user_center_zan_tv);
		AppRunner.waitUntil("her space", 5000, () -> text(other, R.id.user_center_uid_tv).length() > 0);
		// opening her space was her first visit
		assertEquals("李小红|0|访客\n(1)", text(other, R.id.user_center_name_tv) + "|" + zan.getText() + "|"
				+ text(other, R.id.user_center_visit_tv));
		zan.performClick();
		// The first praise raises the count from 0 to 1 and shows a toast.
		AppRunner.waitUntil("the praise", 5000, () -> "1".contentEquals(zan.getText()));
		assertEquals("赞＋1", ShadowToast.getTextOfLatestToast());
		zan.performClick();
		// The second tap is refused with a message, and the count stays at 1.
		AppRunner.waitUntil("the second praise refused", 5000, () -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", zan.getText().toString());
	}

	@Test
	public void schoolmatesAreListedAndTheirCountComesBack() {
		Activity space = ownSpace();
		space.findViewById(R.id.user_center_xiaoyou_tv).performClick();
		// Kept so the schoolmates screen's result can be returned against the intent that started
		// it.
		Intent open = AppRunner.nextStarted(3000);
		Activity mates = AppRunner.open(open);
		ListView l = list(mates, R.id.cousre_visit_list_listview);
		AppRunner.waitUntil("the schoolmates", 5000, () -> rows(l) == 2);
		assertEquals("校友( 2 )", text(mates, R.id.title_tv_text));
		// The same two students as the visitors, in the other order.
		assertTrue(AppRunner.row(l, 1).startsWith("[赵小刚][海淀实验中学]"));
		assertTrue(AppRunner.row(l, 2).startsWith("[李小红][海淀实验中学]"));
		l.performItemClick(null, 2, 2);
		// Tapping the second row opens that schoolmate's space, passing uid 1002.
		assertEquals("1002", AppRunner.nextStarted(3000).getStringExtra("uid"));

		// The back button finishes the screen with a result; passing its code and intent back to
		// the space acts out the return, after which the schoolmate count still reads 2.
		mates.findViewById(R.id.title_ib_left).performClick();
		shadowOf(space).receiveResult(open, shadowOf(mates).getResultCode(), shadowOf(mates).getResultIntent());
		assertEquals("校友\n(2)", text(space, R.id.user_center_xiaoyou_tv));
	}

	@Test
	public void leaveMessagesShowTheirRepliesAndTakeANewReply() {
		Activity board = tap(ownSpace(), R.id.user_center_liuyan_tv);
		ListView l = list(board, R.id.msgs);
		// The own board holds one message, which has one reply.
		AppRunner.waitUntil("the messages", 5000, () -> rows(l) == 1);
		assertEquals("[李小红][回复][一起加油学数学！][2024-05-04 18:00]", AppRunner.row(l, 1));
		assertEquals("[王小明：好呀，一起加油！]", AppRunner.row(replies(l), 0));
		EditText input = board.findViewById(R.id.leave_message);
		// On one's own board the box starts with a hint that one cannot leave a message to
		// oneself.
		assertEquals("不能给自己留言哦", input.getHint().toString());

		// Tapping a message's reply area makes the next send a reply to its author, and the hint
		// names that author.
		l.getAdapter().getView(1, null, l).findViewById(R.id.reply_ll).performClick();
		assertEquals("回复李小红", input.getHint().toString());
		input.setText("明天见");
		board.findViewById(R.id.commit).performClick();
		// The reply becomes the second entry in the first message's reply list, and the box is
		// emptied.
		AppRunner.waitUntil("the reply", 5000, () -> replies(l).getCount() == 2);
		assertEquals("[王小明：明天见]", AppRunner.row(replies(l), 1));
		assertEquals(0, input.length());
	}

	@Test
	public void leaveMessageWithFacesIsPublishedOnce() {
		Activity visitors = tap(ownSpace(), R.id.user_center_visit_tv);
		ListView people = list(visitors, R.id.cousre_visit_list_listview);
		AppRunner.waitUntil("the visitors", 5000, () -> rows(people) > 0);
		// Reaches another student's space through the visitors list, so that a new message can be
		// left on her board.
		Activity space = tapRow(people, 1);
		AppRunner.waitUntil("the space", 5000, () -> "李小红".equals(text(space, R.id.user_center_name_tv)));
		Activity board = tap(space, R.id.user_center_liuyan_tv);
		ListView l = list(board, R.id.msgs);
		EditText input = board.findViewById(R.id.leave_message);
		assertEquals("给李小红留言", input.getHint().toString());
		// An empty commit sends nothing and turns the hint into an empty-message warning.
		board.findViewById(R.id.commit).performClick();
		assertEquals("留言不能为空", input.getHint().toString());

		board.findViewById(R.id.btn_face_img).performClick();
		View faces = board.findViewById(R.id.ll_face_page);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Lets the face pager lay out its first page, so child 0 is the first grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView first = (GridView) ((ViewGroup) faces.findViewById(R.id.faceViewpager)).getChildAt(0);
		first.performItemClick(null, 0, 0);
		// After face 0 goes in, a single delete empties the box, so a face is removed as one unit.
		faces.findViewById(R.id.main_del_face).performClick();
		assertEquals(0, input.length());
		first.performItemClick(null, 1, 1);
		input.append("你好");
		// A face sits in the box as its bracketed code, here face 1 followed by the typed text.
		assertEquals("[face002]你好", input.getText().toString());
		board.findViewById(R.id.commit).performClick();
		// The second commit, made while the first is still sending, is refused with a wait toast,
		// and the list ends up with a single message.
		board.findViewById(R.id.commit).performClick();
		assertEquals("正在发送，请稍候", ShadowToast.getTextOfLatestToast());
		AppRunner.waitUntil("the message", 5000, () -> rows(l) == 1);
		// the face is drawn as a picture in the text
		assertTrue(AppRunner.row(l, 1), AppRunner.row(l, 1).startsWith("[王小明][回复][\uFFFC你好]"));
		// Sending closes the face panel.
		assertEquals(View.GONE, faces.getVisibility());
	}

	@Test
	public void readingMessagesLowersTheUnreadCount() {
		ActivityController<MainActivity> main = signedIn("13800000001", "123456");
		TextView badge = main.get().findViewById(R.id.main_table_message_num_tv);
		// The badge appears once the unread count has loaded.
		AppRunner.waitUntil("the unread count", 5000, () -> badge.getVisibility() == View.VISIBLE);
		// 2 unread, or 1 when the bind request was read before
		int unread = Integer.parseInt(badge.getText().toString());

		main.get().findViewById(R.id.more_set_message_rl).performClick();
		// Pauses the main screen as leaving it would, so that its later resume can reload the
		// count.
		main.pause();
		// Built with its own controller so the list screen can itself be paused and resumed.
		ActivityController<MessageListActivity> messages = Robolectric.buildActivity(MessageListActivity.class,
				AppRunner.nextStarted(3000)).setup();
		ListView l = list(messages.get(), R.id.message_list_listview);
		AppRunner.waitUntil("the messages", 5000, () -> rows(l) == 3);
		assertTrue(AppRunner.row(l, 3).endsWith("[欢迎来到同步课堂，完善资料后可以找到同校同学。]"));
		// Row 3, the welcome message, carries the new marker while it is unread.
		assertEquals(View.VISIBLE, l.getAdapter().getView(3, null, l).findViewById(R.id.message_item_new_iv).getVisibility());

		Activity info = tapRow(l, 3);
		AppRunner.waitUntil("the message", 5000, () -> text(info, R.id.message_info_content_tv).length() > 0);
		assertEquals("我的消息|欢迎来到同步课堂，完善资料后可以找到同校同学。|2024-05-01 08:00", text(info, R.id.title_tv_text) + "|"
				+ text(info, R.id.message_info_content_tv) + "|" + text(info, R.id.message_info_time_tv));
		// Pausing and resuming the list makes it reload, and the message just read loses its
		// marker.
		messages.pause().resume();
		AppRunner.waitUntil("the list reloaded", 5000, () -> rows(l) == 3 && l.getAdapter().getView(3, null, l)
				.findViewById(R.id.message_item_new_iv).getVisibility() == View.GONE);
		main.resume();
		// Resuming the main screen lowers the badge by one: 2 becomes 1, and 1 hides the badge.
		AppRunner.waitUntil("the count lowered", 5000, () -> unread == 2 ? "1".contentEquals(badge.getText())
				: badge.getVisibility() == View.GONE);
	}

	private static long pages() {
		// Counts logged requests for message-list pages; a pull is confirmed when this count
		// grows.
		return BackendServer.log().stream().filter(s -> s.contains("/GetStudentMobileMessageUserList")).count();
	}

	@Test
	public void messageListPullsNoEmptyPageAndRefreshesWithoutDoubles() {
		ActivityController<MainActivity> main = signedIn("13800000001", "123456");
		Activity messages = more(main, R.id.more_set_message_rl);
		PullToRefreshListView view = messages.findViewById(R.id.message_list_listview);
		ListView l = view.getRefreshableView();
		AppRunner.waitUntil("the messages", 5000, () -> rows(l) == 3);
		// true pulls from the end for the next page, false pulls from the top for a refresh.
		for (boolean fromEnd : new boolean[] {true, false}) {
			long asked = pages();
			AppRunner.pull(view, fromEnd);
			// The wait ends once a new page request is logged and the list has left its refreshing
			// state.
			AppRunner.waitUntil("a page", 5000, () -> pages() > asked && !view.isRefreshing());
			// the empty second page adds nothing, the refresh replaces the list
			assertEquals(3, rows(l));
		}
		// The bind request is still the top row after the refresh.
		assertTrue(AppRunner.row(l, 1).endsWith("[妈妈（13900000002）请求与你绑定家长关系。]"));
	}

	@Test
	public void bindRequestAgreedAddsTheParent() {
		ActivityController<MainActivity> main = signedIn("13800000001", "123456");
		ListView l = list(more(main, R.id.more_set_message_rl), R.id.message_list_listview);
		AppRunner.waitUntil("the messages", 5000, () -> rows(l) == 3);
		// Row 1 is the bind request; its agree and refuse buttons appear once it has loaded.
		Activity info = tapRow(l, 1);
		TextView state = info.findViewById(R.id.message_info_agree_or_refuse_tv);
		AppRunner.waitUntil("the request", 5000, () -> info.findViewById(R.id.message_info_bt_ll).getVisibility() == View.VISIBLE);
		assertEquals("绑定申请", text(info, R.id.title_tv_text));
		info.findViewById(R.id.message_info_agree_bt).performClick();
		// The answer appears in the state label along with a success toast, and the buttons are
		// hidden.
		AppRunner.waitUntil("the answer", 5000, () -> state.getVisibility() == View.VISIBLE);
		assertEquals("  已同意|请求成功", state.getText() + "|" + ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.message_info_bt_ll).getVisibility());

		// the answer is kept: the request opened again shows it
		Activity again = tapRow(l, 1);
		TextView kept = again.findViewById(R.id.message_info_agree_or_refuse_tv);
		// Opening the request again shows the stored answer in the state label.
		AppRunner.waitUntil("the answered request", 5000, () -> kept.getVisibility() == View.VISIBLE);
		assertEquals("  已同意", kept.getText().toString());

		ListView parents = more(main, R.id.more_set_bind_rl).findViewById(R.id.bind_list_listview);
		// The parent list, read at positions 0 and 1, holds the parent already bound and the one
		// just agreed to.
		AppRunner.waitUntil("the parents", 5000, () -> parents.getAdapter().getCount() == 2);
		assertEquals("[爸爸 (13900000001)]|[妈妈 (13900000002)]", AppRunner.row(parents, 0) + "|" + AppRunner.row(parents, 1));
	}

	@Test
	public void bindRequestRefusedLeavesNoParent() {
		// The second account has one message, a bind request still waiting for an answer.
		ActivityController<MainActivity> main = signedIn("13800000002", "654321");
		ListView l = list(more(main, R.id.more_set_message_rl), R.id.message_list_listview);
		AppRunner.waitUntil("the messages", 5000, () -> rows(l) == 1);
		Activity info = tapRow(l, 1);
		TextView state = info.findViewById(R.id.message_info_agree_or_refuse_tv);
		AppRunner.waitUntil("the request", 5000, () -> info.findViewById(R.id.message_info_bt_ll).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.message_info_refuse_bt).performClick();
		AppRunner.waitUntil("the answer", 5000, () -> state.getVisibility() == View.VISIBLE);
		assertEquals("  已拒绝", state.getText().toString());
		// the request is answered: agreeing now is refused by the server
		info.findViewById(R.id.message_info_agree_bt).performClick();
		AppRunner.waitUntil("the late agreement", 5000, () -> "没有待处理的绑定请求".equals(ShadowToast.getTextOfLatestToast()));

		Activity parents = more(main, R.id.more_set_bind_rl);
		// With no parent bound, the screen shows its empty-state layout and hides the list.
		AppRunner.waitUntil("no parents", 5000, () -> parents.findViewById(R.id.bind_list_ll_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, parents.findViewById(R.id.bind_list_listview).getVisibility());
	}
}
