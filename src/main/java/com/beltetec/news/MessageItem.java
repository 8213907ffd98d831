/*
 * Plain mutable record for one comment and the reply data attached to it, set and read only
 * through unchecked getters and setters. All text, including message_time and message_zam, is kept
 * as a String, while reply is a boolean and zam an int, starting at false and 0.
 */
package com.beltetec.news;

/**
 * 评论
 */
public class MessageItem {
	private String name;
	private String avatarUrl;
	private String message;
	private String message_time;
	private String message_zam;
	private String replyId;
	private String toUserId;
	private String reply_name;
	private String reply_content;
	private boolean reply;
	/**
	 * 1 = 已赞
	 */
	private int zam;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_time() {
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public String getMessage_zam() {
		return message_zam;
	}

	public void setMessage_zam(String message_zam) {
		this.message_zam = message_zam;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public boolean isReply() {
		return reply;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	/**
	 * Despite the is prefix, this returns the int zam, so callers compare it with 1 rather than
	 * test it as a boolean.
	 */
	public int isZam() {
		return zam;
	}

	public void setZam(int zam) {
		this.zam = zam;
	}
}
