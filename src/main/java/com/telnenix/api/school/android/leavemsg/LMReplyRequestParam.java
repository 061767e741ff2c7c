package com.telnenix.api.school.android.leavemsg;

import com.telnenix.api.school.android.ClientParameters;

/** guestbook.addComment 的参数：在 userId 的留言板上回复 toId 的留言 leaveMessageId。 */
public class LMReplyRequestParam {

	private final ClientParameters params = new ClientParameters();

	public LMReplyRequestParam(long userId, long toId, long leaveMessageId, String content) {
		params.add("user_id", String.valueOf(userId));
		params.add("to_id", String.valueOf(toId));
		params.add("guestbook_id", String.valueOf(leaveMessageId));
		params.add("content", content);
	}

	public ClientParameters getParams() {
		return params;
	}
}
