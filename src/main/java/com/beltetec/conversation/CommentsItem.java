/*
 * Holds one entry for the message, comment and like lists as plain mutable fields with a getter
 * and setter each. MyCommentsAdapter reads avatarUrl, name, time, content, tag, imageUrl and title
 * to draw a row. The other fields are kept only for the code that fills or reads these items, and
 * nothing here checks or derives any value.
 */
package com.beltetec.conversation;

import java.util.List;

/**
 * 消息、评论和赞的条目
 */
public class CommentsItem {

	private String avatarUrl;
	private String name;
	private String time;
	private String content;
	/**
	 * MyCommentsAdapter hides the title view when this is null and shows it otherwise.
	 */
	private String title;
	/**
	 * A null value hides the image in MyCommentsAdapter; an empty string keeps it visible and
	 * shows the empty-URL placeholder.
	 */
	private String imageUrl;
	/**
	 * MyCommentsAdapter treats the value "zam", compared without regard to case, as a like; any
	 * other value, including null, is shown as a comment.
	 */
	private String tag;
	private int msgTypeId;
	/**
	 * The int fields default to 0 until set.
	 */
	private int newsType;
	private String baseId;
	private String replyId;
	private String toUserId;
	private String categoryId;
	private String categoryThumb;
	private int coverType;
	private String topicName;
	private String oneImageUrl;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getList.
	 */
	private List<String> list;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getMsgTypeId() {
		return msgTypeId;
	}

	public void setMsgTypeId(int msgTypeId) {
		this.msgTypeId = msgTypeId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryThumb() {
		return categoryThumb;
	}

	public void setCategoryThumb(String categoryThumb) {
		this.categoryThumb = categoryThumb;
	}

	public int getCoverType() {
		return coverType;
	}

	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getOneImageUrl() {
		return oneImageUrl;
	}

	public void setOneImageUrl(String oneImageUrl) {
		this.oneImageUrl = oneImageUrl;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
