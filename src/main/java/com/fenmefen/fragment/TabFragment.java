/*
 * Study tab page. It runs the base class's view setup, then casts and keeps the application
 * object. It then hands a fixed server page address to initView before returning the inherited
 * view field.
 */
package com.fenmefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.BaseTabFragment;
import com.fenmefen.xqbangstu.BangKeApplication;

/**
 * 选项一 学习
 * 
 * 
 */
public class TabFragment extends BaseTabFragment {

	private BangKeApplication bangKeApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Stored in this class's own field, not the inherited baseApplication field that the other
		// tab pages set.
		bangKeApplication = (BangKeApplication) getActivity().getApplicationContext();

		String path = "http://www.app-portal.example/xingqubang/xingqubang/Admin/Study/index";
		initView(path);
		return view;
	}

}
