package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share content of one target (see UMSocialService): it keeps the text,
 * title and link that are set.
 */
public class ShareContent {

	public String content;
	public String title;
	public String targetUrl;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
