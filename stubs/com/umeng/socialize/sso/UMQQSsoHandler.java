package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng share target handler of UMQQ (see UMSsoHandler).
 */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, appId, appKey);
	}
}
