package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng share panel, which can't be had here: openShare hands the content last
 * set (title, text and link) to Android's own share sheet.
 */
public class UMSocialService {

	private ShareContent shareContent;

	public void setShareMedia(ShareContent shareContent) {
		this.shareContent = shareContent;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
		send.putExtra(Intent.EXTRA_TEXT, shareContent.content + "\n" + shareContent.targetUrl);
		activity.startActivity(Intent.createChooser(send, shareContent.title));
	}
}
