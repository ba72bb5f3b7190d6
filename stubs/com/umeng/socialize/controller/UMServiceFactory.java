package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social share SDK, which can't be had here (see UMSocialService).
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
