/*
 * Settings for one tab, filled by SkinUtil.parse from the children of a tab element and added to
 * the TabBar list when that element closes. Colors stay as text for the caller to convert, and
 * textSize is the only number.
 */
package com.fenmefen.jrmobile.model;

/**
 * 一个Tab: 打开的类、图标名(选中时加 _press)、名字、背景颜色和文字颜色、文字大小(sp)
 */
public class Tab {

	private String type;
	private String file;
	private String icon;
	private String name;
	private String color;
	private String selectColor;
	private String textColor;
	private String textColorSelect;
	/**
	 * Parsed with Integer.parseInt, so it stays 0 when the skin has no text_size element.
	 */
	private int textSize;

	public void setType(String type) {
		this.type = type;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSelectColor() {
		return selectColor;
	}

	public void setSelectColor(String selectColor) {
		this.selectColor = selectColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getTextColorSelect() {
		return textColorSelect;
	}

	public void setTextColorSelect(String textColorSelect) {
		this.textColorSelect = textColorSelect;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
