/*
 * Holds one topic category cell as an id, an image URL and a title. GridAdapter shows the image
 * and title, and the id stays with the item.
 */
package com.beltetec.conversation;

/**
 * 推荐话题分类格子
 */
public class ConItem {

	private String id;
	private String imageUrl;
	private String title;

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
}
