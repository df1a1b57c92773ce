// A stand-in for the Umeng feedback SDK's FeedbackAgent: not the SDK itself. There is no feedback
// service here: the conversation is kept in memory, and no developer reply ever comes back.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	/** Fetches the developer's replies to earlier feedback: none here. */
	public void sync() {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}
}
