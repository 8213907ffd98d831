/*
 * Plain mutable record for one channel, filled and read only through getters and setters that
 * store values as given, with no checks. The numeric-looking dingyueNum and score are Strings, so
 * callers parse or format them themselves, while id is an int. The three booleans sub, judgment
 * and attention are independent of one another and start false.
 */
package com.beltetec.news;

/**
 * 频道
 */
public class ChannelItem {
	private int id;
	private String channelName;
	private String dingyueNum;
	private String imageUrl;
	private String score;
	private boolean sub;
	private boolean judgment;
	private boolean attention;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getDingyueNum() {
		return dingyueNum;
	}

	public void setDingyueNum(String dingyueNum) {
		this.dingyueNum = dingyueNum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isSub() {
		return sub;
	}

	public void setSub(boolean sub) {
		this.sub = sub;
	}

	public boolean isJudgment() {
		return judgment;
	}

	public void setJudgment(boolean judgment) {
		this.judgment = judgment;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}
}
