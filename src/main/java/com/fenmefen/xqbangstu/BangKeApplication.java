/*
 * After the base setup, registers MyJSBAdapter with JavascriptBridge for BaseWebActivity pages
 * under htmlPath, then starts JPush in debug mode.
 */
package com.fenmefen.xqbangstu;

import cn.jpush.android.api.JPushInterface;

import com.fenmefen.jrmobile.BaseApplication;
import com.fenmefen.jrmobile.BaseWebActivity;
import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;

/**
 * 其它应用 ，覆写 JSAdapter 和相关方法
 */
public class BangKeApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		JavascriptBridge.initJSB(new MyJSBAdapter(BangKeApplication.this),
				BaseWebActivity.class, htmlPath);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

}
