/*
 * Social tab page. It runs the base class's view setup and saves the application object in the
 * inherited baseApplication field. It then loads its fixed server page through initView and
 * returns the inherited view.
 */
package com.fenmefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.BaseTabFragment;
import com.fenmefen.xqbangstu.BangKeApplication;

/**
 * 选项三 社交
 * 
 */
public class TabThreeFragment extends BaseTabFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		baseApplication = (BangKeApplication)getActivity().getApplicationContext();
		String path = "http://www.app-portal.example/xingqubang/xingqubang/Admin/Social/index";
		initView(path);
		return view;
	}
}
