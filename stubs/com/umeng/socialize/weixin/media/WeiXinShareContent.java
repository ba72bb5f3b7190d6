package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng share content for WeiXin (see ShareContent).
 */
public class WeiXinShareContent extends ShareContent {
}
