/*
 * Shows the user's feedback conversation as a list of strings and lets the user add new replies to
 * it. onCreate binds an ArrayAdapter to the replies list. refreshList then copies the
 * conversation's replies into that list, and sync exchanges them with the feedback service. The
 * send button adds the typed text as a user reply, then runs refreshList and sync again. The
 * replies list is shared with the adapter, so it is cleared and refilled in place and never
 * replaced.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：列出与开发者的对话，发送新的反馈
 */
public class FeedBackActivity extends BaseActivity {
	private Conversation conversation;
	private EditText content_et;
	private ArrayAdapter<String> adapter;
	/**
	 * This same object is handed to the adapter, so refreshList must change its contents rather
	 * than assign a new list, or the adapter would keep showing the old one.
	 */
	private List<String> replies = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		initTitleView();
		changeCenterText("意见反馈");
		hideRightButton();

		// Every later add, read and sync in this screen goes through this one conversation object.
		conversation = new FeedbackAgent(this).getDefaultConversation();

		content_et = (EditText) findViewById(R.id.umeng_fb_reply_content);
		ListView listView = (ListView) findViewById(R.id.umeng_fb_reply_list);
		adapter = new ArrayAdapter<String>(this, R.layout.umeng_fb_list_item,
				R.id.umeng_fb_reply_content, replies);
		listView.setAdapter(adapter);
		// The click arrives in this activity's onClick, which passes it to BaseActivity.onClick
		// before checking for the send button.
		findViewById(R.id.umeng_fb_send).setOnClickListener(this);

		// Replies already held by the conversation are listed first, so the list is filled before
		// sync's callbacks arrive.
		refreshList();
		sync();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.umeng_fb_send) {
			String content = content_et.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces shows the prompt and adds
			// nothing.
			if (content.equals("")) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			conversation.addUserReply(content);
			content_et.setText("");
			// The list is refreshed before sync so the new reply shows at once; sync's callbacks
			// redraw it again once the reply is sent.
			refreshList();
			sync();
			Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送未发送的反馈，并取回开发者的回复
	 */
	private void sync() {
		// Both callbacks rebuild the whole list from conversation.getReplyList instead of merging
		// the replyList they are given.
		conversation.sync(new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				refreshList();
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				refreshList();
			}
		});
	}

	/**
	 * 开发者的回复前加"回复："
	 */
	private void refreshList() {
		replies.clear();
		for (Reply reply : conversation.getReplyList()) {
			// For example, a developer reply "ok" is shown as "回复：ok", while a user reply is shown
			// exactly as typed.
			if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
				replies.add("回复：" + reply.content);
			} else {
				replies.add(reply.content);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
