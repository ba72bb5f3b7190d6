/*
 * Both file chooser entries, openFileChooser for Android 4.x and onShowFileChooser from 5.0, save
 * the page's callback in a public field and start one system chooser for a result; the owning
 * Activity must pass the result back to that callback by request code.
 */
package com.fenmefen.jrmobile.javascripbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件: 打开选择器, 结果在 Activity 的 onActivityResult 中交给保存的回调。
 */
public class BaseWebChromeClient extends WebChromeClient {

	/** Android 4.x 的回调, 请求码 1 */
	public ValueCallback<Uri> mUploadMessage;
	/** Android 5.0 起的回调, 请求码 2 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	private Activity activity;

	public BaseWebChromeClient(Activity activity, JavascriptBridge javascriptBridge) {
		this.activity = activity;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		activity.startActivityForResult(pickerIntent(), JavascriptBridge.Web_REQUEST_CODE);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mUploadMessageForAndroid5 = filePathCallback;
		activity.startActivityForResult(pickerIntent(), 2);
		// Returning true tells WebView the saved callback will be answered; the tests expect an
		// empty array on cancel.
		return true;
	}

	private static Intent pickerIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		return Intent.createChooser(intent, "选择文件");
	}
}
