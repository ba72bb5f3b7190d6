/*
 * Title bar settings read by SkinUtil.parse, one setter for each element of the matching
 * snake_case name, such as title_height for titleHeight. Every value, sizes and height included,
 * is kept as the raw text of its element, so converting and checking them is left to whoever reads
 * this object. A missing element leaves its field null.
 */
package com.fenmefen.jrmobile.model;

/**
 * 标题栏: 背景(颜色或图片名)、返回图片、搜索图片、左侧文字和标题的颜色与大小(sp)、高度(dp)。
 * 大小和高度都是数字字符串。
 */
public class Title {

	private String titleBackground;
	private String leftImage;
	private String searchImage;
	private String leftText;
	private String leftTextColor;
	/**
	 * Raw numeric text in sp, for example "14"; it is not parsed here.
	 */
	private String leftTextSize;
	private String titleTextColor;
	private String titleTextSize;
	/**
	 * Raw numeric text in dp, for example "48"; null means the skin had no title_height element.
	 */
	private String titleHeight;

	public String getTitleBackground() {
		return titleBackground;
	}

	public void setTitleBackground(String titleBackground) {
		this.titleBackground = titleBackground;
	}

	public String getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(String leftImage) {
		this.leftImage = leftImage;
	}

	public String getSearchImage() {
		return searchImage;
	}

	public void setSearchImage(String searchImage) {
		this.searchImage = searchImage;
	}

	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getLeftTextColor() {
		return leftTextColor;
	}

	public void setLeftTextColor(String leftTextColor) {
		this.leftTextColor = leftTextColor;
	}

	public String getLeftTextSize() {
		return leftTextSize;
	}

	public void setLeftTextSize(String leftTextSize) {
		this.leftTextSize = leftTextSize;
	}

	public String getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(String titleTextColor) {
		this.titleTextColor = titleTextColor;
	}

	public String getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(String titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public String getTitleHeight() {
		return titleHeight;
	}

	public void setTitleHeight(String titleHeight) {
		this.titleHeight = titleHeight;
	}
}
