/*
 * Plain holder for one list entry: id, name, address, price, comments, an image URL and three logo
 * strings, plus x and y as doubles. Every getter returns its field as last set. The Strings start
 * null and the doubles start at 0.0.
 */
package com.beltetec.newhouse;

/**
 * 楼盘列表项
 */
public class HouseListItem {

	private String houseId;
	private String houseName;
	private String houseAddress;
	/**
	 * The price is a String, so sorting or comparing by value needs parsing first.
	 */
	private String housePrice;
	private String comments;
	private String imageUrl;
	private String logo1;
	private String logo2;
	private String logo3;
	/**
	 * x and y start at 0.0, so an unset item reads as the point 0,0 rather than as missing.
	 */
	private double x;
	private double y;

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getHousePrice() {
		return housePrice;
	}

	public void setHousePrice(String housePrice) {
		this.housePrice = housePrice;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public String getLogo3() {
		return logo3;
	}

	public void setLogo3(String logo3) {
		this.logo3 = logo3;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
