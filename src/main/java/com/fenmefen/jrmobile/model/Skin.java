/*
 * Holds what SkinUtil.parse reads from a skin file: the version text plus one Title and one
 * TabBar, which parse always sets even when the file yields nothing.
 */
package com.fenmefen.jrmobile.model;

/**
 * 皮肤: skin.xml 的版本、标题栏和底部Tab栏
 */
public class Skin {

	private String version;
	private Title title;
	private TabBar tabBar;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public TabBar getTabBar() {
		return tabBar;
	}

	public void setTabBar(TabBar tabBar) {
		this.tabBar = tabBar;
	}
}
