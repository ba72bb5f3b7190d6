package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share image. Android's share sheet is handed text only, so the picture
 * is not kept.
 */
public class UMImage {

	public UMImage(Context context, String url) {
	}
}
