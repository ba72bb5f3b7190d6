package com.fenmefen.jrmobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks for a connected active network, giving false when there is none, and holds a static
 * network flag shared by every caller.
 */
public class NetworkUtil {

	/** 网络是否可用, BaseApplication 每秒检测一次; 为 false 时网页显示断网提示页 */
	public static boolean bNetWorkOK = true;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
