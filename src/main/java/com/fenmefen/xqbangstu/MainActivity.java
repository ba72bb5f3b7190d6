/*
 * Launcher screen built on BaseFragmentMainActivity; after the base onCreate it calls initTab,
 * whose pages the tests read from fragmentList.
 */
package com.fenmefen.xqbangstu;

import android.os.Bundle;

import com.fenmefen.jrmobile.BaseFragmentMainActivity;

/**
 * 启动页: skin.xml 中的四个Tab(学习、发现、社交、个人中心)
 */
public class MainActivity extends BaseFragmentMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTab();
	}
}
