package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share content for QQ (see ShareContent).
 */
public class QQShareContent extends ShareContent {
}
