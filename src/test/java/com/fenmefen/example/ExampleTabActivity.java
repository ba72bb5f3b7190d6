package com.fenmefen.example;

import android.os.Bundle;

import com.fenmefen.jrmobile.BaseTabActivity;

/** The library's caller: a tab page under the skin's title bar; Search gets the search bar. */
public class ExampleTabActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(page());
	}

	protected String page() {
		return "file:///android_asset/html/home.html";
	}

	public static class Search extends ExampleTabActivity {

		@Override
		protected String page() {
			return "file:///android_asset/html/search.html";
		}
	}
}
