/*
 * Handles the JavaScript bridge callbacks for this app. share opens the Umeng share panel with
 * content taken from the page's JSON, login and logout set or clear the JPush alias, and
 * initWebData passes the app's domain to the web layer. The adapter keeps the Context it was built
 * with, and every call shares one Umeng controller and one JPush result callback. readUserData and
 * onLocationSucceed return null, and messageNum does nothing.
 */
package com.fenmefen.xqbangstu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJSBAdapter implements JavascriptBridge.JSBAdapter {

	Context context;

	public MyJSBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The soft keyboard is hidden from the activity window first. All four share handlers are then
	 * registered again on every call, before any content is built.
	 */
	@Override
	public void share(Activity ac, final JSONObject jsonObject) {

		/** 如果虚拟键盘在底部没有隐藏，则隐藏先 */
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// hideSoftInputFromWindow is called only when the input method reports itself active.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(ac.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		// 微信
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信
		UMWXHandler wxHandler = new UMWXHandler(ac, appID, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ac, appID, appSecret);

		// A second handler with the same credentials, with setToCircle(true), registers the circle
		// target separately from the friend-chat target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加 QQ

		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ac, appId, appKey);

		// 添加 QZONE
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ac, appId,
				appKey);
		
		qZoneSsoHandler.addToSocialSDK();

		qqSsoHandler.addToSocialSDK();

		// All four keys, "content", "url", "picsURL" and "title", are required: getString throws
		// JSONException for any missing one, which is caught, so the panel is never opened.
		try {
			String content = jsonObject.getString("content");
			String url = jsonObject.getString("url");
			String picUrl = jsonObject.getString("picsURL");
			String title = jsonObject.getString("title");

			// One image object, built from picsURL, is shared by all four share contents.
			UMImage img = new UMImage(ac, picUrl);
			// 添加QQ支持
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(title);
			qqShareContent.setShareImage(img);
			qqShareContent.setTargetUrl(url);
			// Each target's content is placed on the shared controller before openShare shows the
			// panel.
			mController.setShareMedia(qqShareContent);

			// 添加QQ空间支持
			QZoneShareContent qzone = new QZoneShareContent();
			// 设置分享文字
			qzone.setShareContent(content);
			// 设置点击消息的跳转URL
			qzone.setTargetUrl(url);
			// 设置分享内容的标题
			qzone.setTitle(title);
			// 设置分享图片
			qzone.setShareImage(img);
			mController.setShareMedia(qzone);

			// 设置朋友圈分享内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setShareImage(img);
			circleMedia.setTargetUrl(url);
			mController.setShareMedia(circleMedia);

			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// 设置分享文字
			weixinContent.setShareContent(content);
			// 设置title
			weixinContent.setTitle(title);
			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(url);
			// 设置分享图片
			weixinContent.setShareImage(img);
			mController.setShareMedia(weixinContent);

			mController.openShare(ac, false);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**友盟分享**/
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * The "mobile" value becomes the JPush alias, and an empty tag set is sent with it. If the key
	 * is missing, JSONException is caught and no alias is set.
	 */
	@Override
	public void loginSucceedResult(JSONObject json) {

		// 这里set tag和alias
		try {
			String alias = json.getString("mobile");
			Set<String> tags = new HashSet<String>();
			JPushInterface.setAliasAndTags(context.getApplicationContext(), alias, tags, mTagsCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private static final String TAG = "JPush";

	@Override
	public JSONObject readUserData() {
		return null;
	}

	/**
	 * The bundle holds "domain" only when the application is a BangKeApplication; otherwise it is
	 * empty.
	 */
	@Override
	public Bundle initWebData() {
		Bundle bd = new Bundle();
		if(context.getApplicationContext() instanceof BangKeApplication){
			bd.putCharSequence("domain", ((BangKeApplication) context.getApplicationContext()).getDomain());
		}
		return bd;
	}
	
	/**
	 * Only logs the result: 0 is success, 6002 is a timeout logged at info level, and any other
	 * code is logged as an error. Nothing here retries.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		};
	};

	@Override
	public void messageNum(JSONObject json) {
		
	}

	@Override
	public void loginOut() {
		// Replaces the alias and tags set at login with an empty alias and an empty tag set, and
		// reports through the same callback.
		JPushInterface.setAliasAndTags(context.getApplicationContext(), "", new HashSet<String>(), mTagsCallback);
	}

	@Override
	public Bundle onLocationSucceed() {
		return null;
	}
	
	
}
