package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share content for QZone (see ShareContent).
 */
public class QZoneShareContent extends ShareContent {
}
