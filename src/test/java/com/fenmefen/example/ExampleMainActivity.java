package com.fenmefen.example;

import android.os.Bundle;

import com.fenmefen.jrmobile.BaseMainActivity;

/** The library's caller: a TabHost main screen built from assets/tabs.xml. */
public class ExampleMainActivity extends BaseMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTab();
	}
}
