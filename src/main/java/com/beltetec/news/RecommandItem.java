/*
 * Plain mutable record for one news list entry, read and written through unchecked getters and
 * setters. Up to three image URLs are held in separate fields. layoutIndex is an int that starts
 * at 0, the first of the row layouts named in the class comment. Of all the fields, only show has
 * no setter.
 */
package com.beltetec.news;

/**
 * 新闻列表项；layoutIndex 选择行布局（0 无图，1 一张图，2 三张图，3 图集）
 */
public class RecommandItem {
	private String id;
	private String title;
	private String descripe;
	private String imageUrl1;
	private String imageUrl2;
	private String imageUrl3;
	/**
	 * setLayoutIndex stores any int, so a value outside 0 to 3 is passed on unchanged to whatever
	 * picks the row layout.
	 */
	private int layoutIndex;
	private String keyword;
	private String labelId;
	private String collectId;
	private boolean show;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescripe() {
		return descripe;
	}

	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	public int getLayoutIndex() {
		return layoutIndex;
	}

	public void setLayoutIndex(int layoutIndex) {
		this.layoutIndex = layoutIndex;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	/**
	 * Nothing sets it, so it stays false.
	 */
	public boolean isShow() {
		return show;
	}
}
