/*
 * A mutable holder for one topic post as a list shows it. Every field starts as null, or 0 for the
 * ints, and changes only through its setter, with no checks or conversions. The share, reply and
 * zam counts are kept as text, so a caller that needs arithmetic must parse them first.
 */
package com.beltetec.conversation;

import java.util.List;

/**
 * 话题帖子
 */
public class TopicRecommendItem {

	private String id;
	private String categoryId;
	private String user;
	private String avatarUrl;
	private String time;
	private String content;
	/**
	 * The share, reply (next line) and zam counts are Strings, not numbers. A null here means the
	 * setter was never called, not a count of zero.
	 */
	private String share_num;
	private String reply_num;
	private String zam_num;
	private String topic_name;
	private String topicImage;
	/**
	 * These are two separate image URLs. Each getter returns only its own field, and neither falls
	 * back to the other when null.
	 */
	private String imageUrl;
	private String imageUrl1;
	/**
	 * setList keeps the caller's list object itself, not a copy. Later changes to that list show
	 * through getList, and the other way round. It stays null until set.
	 */
	private List<String> list;
	/**
	 * The int fields below default to 0 when never set, so an unset value cannot be told apart
	 * from an explicit 0.
	 */
	private int islike;
	private int layoutIndex;
	private int layoutId;
	private int joinTpe;
	private String name;
	private String title;
	private String topic;
	private String myName;
	private String parentName;
	private String paretnContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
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

	public String getShare_num() {
		return share_num;
	}

	public void setShare_num(String share_num) {
		this.share_num = share_num;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public String getZam_num() {
		return zam_num;
	}

	public void setZam_num(String zam_num) {
		this.zam_num = zam_num;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getTopicImage() {
		return topicImage;
	}

	public void setTopicImage(String topicImage) {
		this.topicImage = topicImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	/**
	 * Returns the raw int as stored. This class gives no meaning to particular values, so callers
	 * decide which value counts as liked.
	 */
	public int getIslike() {
		return islike;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public int getLayoutIndex() {
		return layoutIndex;
	}

	public void setLayoutIndex(int layoutIndex) {
		this.layoutIndex = layoutIndex;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public int getJoinTpe() {
		return joinTpe;
	}

	public void setJoinTpe(int joinTpe) {
		this.joinTpe = joinTpe;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParetnContent() {
		return paretnContent;
	}

	public void setParetnContent(String paretnContent) {
		this.paretnContent = paretnContent;
	}
}
