package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng share content for Circle (see ShareContent).
 */
public class CircleShareContent extends ShareContent {
}
