/*
 * Plain holder for one shop entry: id, title, image URL, gold and state as Strings, plus two
 * flags. Getters return the fields unchanged, the Strings start null and the flags start false.
 */
package com.beltetec.my;

/**
 * 金币商城奖品、兑换记录
 */
public class ShopItem {

	private String id;
	private String title;
	private String imageUrl;
	private String gold;
	private String state;
	/**
	 * luckdraw and cash are set independently, so nothing stops both from being true.
	 */
	private boolean luckdraw;
	private boolean cash;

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isLuckdraw() {
		return luckdraw;
	}

	public void setLuckdraw(boolean luckdraw) {
		this.luckdraw = luckdraw;
	}

	public boolean isCash() {
		return cash;
	}

	public void setCash(boolean cash) {
		this.cash = cash;
	}
}
