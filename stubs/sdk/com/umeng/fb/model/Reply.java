// A stand-in for the Umeng feedback SDK's Reply: not the SDK itself; one line of a conversation.
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public final String content;
	public final String type;

	public Reply(String content, String type) {
		this.content = content;
		this.type = type;
	}
}
