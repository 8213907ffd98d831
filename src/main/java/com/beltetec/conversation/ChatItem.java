/*
 * Holds one chat message as plain mutable fields, each with a getter and setter. Nothing here
 * checks or converts values, so the meaning of itemType, fileType, recordTime and heared is up to
 * the code that fills and reads them.
 */
package com.beltetec.conversation;

/**
 * 聊天消息
 */
public class ChatItem {

	/**
	 * Two setters write this field: setId(long) and setId(int). An int argument picks the int
	 * overload, which widens to long, so both store the same number.
	 */
	private long id;
	private String username;
	private String avatar;
	private String time;
	private String content;
	private String fileType;
	private int itemType;
	private String filePath;
	private long recordTime;
	/**
	 * Stored as an int, not a boolean; this class gives no meaning to its values.
	 */
	private int heared;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public int getHeared() {
		return heared;
	}

	public void setHeared(int heared) {
		this.heared = heared;
	}
}
