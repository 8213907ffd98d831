/*
 * Plain mutable record for one label, whose getters and setters store values unchecked. Text
 * values, including id, score and subscribeCount, are Strings. isSub is an int, not a boolean, and
 * starts at 0. mapx and mapy are doubles that stay 0.0 until set.
 */
package com.beltetec.news;

/**
 * 标签：订阅的频道，也用作搜索结果
 */
public class LabelItem {
	private String id;
	private String name;
	private String score;
	private String subscribeCount;
	private String channelImage;
	private int isSub;
	private double mapx;
	private double mapy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSubscribeCount() {
		return subscribeCount;
	}

	public void setSubscribeCount(String subscribeCount) {
		this.subscribeCount = subscribeCount;
	}

	public String getChannelImage() {
		return channelImage;
	}

	public void setChannelImage(String channelImage) {
		this.channelImage = channelImage;
	}

	public int getIsSub() {
		return isSub;
	}

	public void setIsSub(int isSub) {
		this.isSub = isSub;
	}

	public double getMapx() {
		return mapx;
	}

	public void setMapx(double mapx) {
		this.mapx = mapx;
	}

	public double getMapy() {
		return mapy;
	}

	public void setMapy(double mapy) {
		this.mapy = mapy;
	}
}
