package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for a Umeng share target's login handler. The targets' own apps and accounts can't be
 * had here: Android's share sheet lists the apps that take the share, so adding does nothing.
 */
public class UMSsoHandler {

	public UMSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
