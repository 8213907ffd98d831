/*
 * Holds one group chat entry of the topic message list: avatar, group name, latest content, time
 * text and a new-message flag.
 */
package com.beltetec.conversation;

/**
 * 话题消息里的群聊条目
 */
public class RecommendMessageItem {

	private String gruopAvatar;
	private String groupName;
	private String content;
	private String time;
	/**
	 * False until setNewMessage(true) is called.
	 */
	private boolean newMessage;

	public String getGruopAvatar() {
		return gruopAvatar;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isNewMessage() {
		return newMessage;
	}

	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}
}
