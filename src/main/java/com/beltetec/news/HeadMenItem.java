/*
 * Plain mutable record for one author entry; every value, even id, rank and readNum, is a String,
 * and the getters and setters store and return it unchanged, null included, with no parsing.
 */
package com.beltetec.news;

/**
 * 头条客（自媒体作者）
 */
public class HeadMenItem {
	private String id;
	private String avatar;
	private String name;
	private String article;
	private String rank;
	private String readNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}
}
