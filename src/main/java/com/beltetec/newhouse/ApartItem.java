/*
 * Plain holder for an image URL and two texts, apartTextTop and apartTextBottom. Each stays null
 * until its setter is called, and nothing is checked or converted.
 */
package com.beltetec.newhouse;

/**
 * 主力户型
 */
public class ApartItem {

	private String imageUrl;
	private String apartTextTop;
	private String apartTextBottom;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getApartTextTop() {
		return apartTextTop;
	}

	public void setApartTextTop(String apartTextTop) {
		this.apartTextTop = apartTextTop;
	}

	public String getApartTextBottom() {
		return apartTextBottom;
	}

	public void setApartTextBottom(String apartTextBottom) {
		this.apartTextBottom = apartTextBottom;
	}
}
