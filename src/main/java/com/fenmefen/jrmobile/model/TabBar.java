/*
 * Tab bar settings from SkinUtil.parse: the background text, two paddings and the tabs in file
 * order.
 */
package com.fenmefen.jrmobile.model;

import java.util.List;

/**
 * 底部Tab栏: 背景(颜色或图片名)、上下内边距(dp)和各个Tab
 */
public class TabBar {

	private String background;
	/**
	 * Stays 0 when the skin has no paddingTop or paddingBottom element.
	 */
	private int paddingTop;
	private int paddingBottom;
	/**
	 * SkinUtil.parse always sets this list; it is empty when the file has no complete tab element.
	 */
	private List<Tab> tabList;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public List<Tab> getTabList() {
		return tabList;
	}

	public void setTabList(List<Tab> tabList) {
		this.tabList = tabList;
	}
}
