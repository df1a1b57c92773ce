// A stand-in for the Umeng feedback SDK's Conversation: not the SDK itself. The user's replies are
// kept in memory; sync hands them back as sent, and no developer reply arrives.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();

	public void addUserReply(String content) {
		Reply reply = new Reply(content, Reply.TYPE_USER_REPLY);
		replies.add(reply);
		unsent.add(reply);
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		listener.onSendUserReply(sent);
	}
}
