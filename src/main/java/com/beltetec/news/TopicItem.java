/*
 * Plain mutable record for one topic. All five values are Strings, and SelectTopicAdapter puts
 * money and peopleCount straight into its rows without parsing them.
 */
package com.beltetec.news;

/**
 * 选题
 */
public class TopicItem {
	private String id;
	private String imageUrl;
	private String title;
	private String money;
	private String peopleCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(String peopleCount) {
		this.peopleCount = peopleCount;
	}
}
