/*
 * Plain holder for an id, image URL, title and description. Each is a String that stays null until
 * its setter is called, and there is no other logic.
 */
package com.beltetec.my;

/**
 * 我管理的话题
 */
public class AdItem {

	private String id;
	private String imageUrl;
	private String title;
	private String describe;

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

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
