/*
 * Serves pages in a WebView with offline and local-asset handling. When NetworkUtil reports no
 * network, every request is answered with the bundled html/index.html, with the requested URL
 * written into it. Otherwise, requests whose URL names one of the listed library or icon files are
 * answered from html/js-css in the assets, and the rest load normally. After each page finishes, a
 * bridge script from the assets is injected and the JavascriptBridge is asked to send initial data
 * and dismiss its dialog. Links containing "tel:" open the dialer, and all other links load in the
 * same view.
 */
package com.fenmefen.jrmobile.javascripbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmefen.jrmobile.util.FileUtiles;
import com.fenmefen.jrmobile.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseWebViewClient extends WebViewClient{
	/**
	 * A name matches when "/" plus the name appears anywhere in the URL, and the first entry in
	 * this order wins.
	 */
	private String[] strLocalFileArray = {"ajaxupload.js","bootstrap.min.css","bootstrap.min.js","DateTimePicker.js","fastclick.js","fullcalendar.min.css","fullcalendar.min.js",
			"hammer.js","jquery.hammer.js","jquery.raty.min.js","jquery-2.1.1.js","mobileBUGFix.mini.js","moment.min.js","spin.js","swiper.jquery.min.js","swiper.min.css","upload.js",
			"plupload.full.min.js","banner.svg","btn_arrange.svg","btn_daily-schedule.svg","btn_inform.svg","btn_presentation.svg","btn_sign-in.svg","btn_task.svg",
			"glyphicons-halflings-regular.svg","glyphicons-halflings-regular.woff","jquery.mmenu.all.css","jquery.mmenu.min.all.js","plyr.css","plyr.js","sprite.svg"};

	private Activity activity;
	private JavascriptBridge javascriptBridge;
	
	public BaseWebViewClient(Activity activity,JavascriptBridge javascriptBridge){
		this.activity = activity;
		this.javascriptBridge = javascriptBridge;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// 页面加载完成后开启图片自动加载
		if (!view.getSettings().getLoadsImagesAutomatically())
			view.getSettings().setLoadsImagesAutomatically(true);
		 
		String param = "";
		// The WebView's tag, when set, becomes the initial data passed to initWebData.
		if (view.getTag() != null) {
			param = view.getTag().toString();
		}

		//注入扩展JS对象 java调用JS
		FileUtiles fileUtiles = new FileUtiles(view.getContext());
		// Loading a javascript: URL runs the asset's text in the current page, so the bridge
		// script is injected before initWebData is asked to call into it.
		String javascriptStr = "javascript:"+ fileUtiles.getFromAssets("androidJavascriptBridge.text");
		
		view.loadUrl(javascriptStr);
		
		if (javascriptBridge != null) {
			
			//调用网页JS初始数据
			javascriptBridge.initWebData(param);
			//关闭ProgressDialog
			javascriptBridge.dialogDismiss();
		}

	}
	
	//断网处理覆盖方法
	@SuppressLint("NewApi") @Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			String url) {

		WebResourceResponse response = null;
		// The offline check comes first, so while offline even the listed local files get the
		// offline page.
		if (!NetworkUtil.bNetWorkOK){
			
			//无网络时显示提示页面
			InputStream ins = null;
			try {
				ins = activity.getResources().getAssets().open("html/index.html");
				String str = IstoString(ins);
				ins.close();
                // The URL is HTML-encoded before it replaces the [myurl] placeholder, so
                // characters such as < or & in it stay text.
                str = str.replace("[myurl]", TextUtils.htmlEncode(url));
                ins = StringToIs(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
			response = new WebResourceResponse("text/html", "utf-8", ins);
			return response;
		}
		
		// A null response from this method makes the WebView fetch the resource itself.
		String localFileName = hasLocalFile(url);
		if(localFileName != null){
			
			//获取本地网页资源文件
			InputStream ins = null;
			try {
				ins = activity.getResources().getAssets().open("html/js-css/"+ localFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//返回本地数据
			if(localFileName.contains(".js")){
				response = new WebResourceResponse("application/x-javascript", "utf-8", ins);
			}else if(localFileName.contains(".css")){
				response = new WebResourceResponse("text/css", "utf-8", ins);
			}else if(localFileName.contains(".svg")){
				response = new WebResourceResponse("image/svg+xml", "utf-8", ins);
			}else if(localFileName.contains(".woff")){
				response = new WebResourceResponse("application/x-font-woff", "utf-8", ins);
			}else{
				response = new WebResourceResponse("text/html", "utf-8", ins);
			}
		}
		
		return response;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		//原生拨打电话覆盖网页tel
		if(url.indexOf("tel:") < 0){
			view.loadUrl(url);
		}else{
			Intent intent = new Intent();
			// ACTION_DIAL puts the number in the dialer without placing the call; a device with no
			// dialer is only logged.
			intent.setAction(Intent.ACTION_DIAL); 
			intent.setData(Uri.parse(url));
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} 
		return true;
	}
	
	public String IstoString(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;
		try {
			// Copies the stream one byte at a time; toString decodes with the platform default
			// charset, and a read error keeps what was read so far.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toString();
	}
	
	public InputStream StringToIs(String str){
		// getBytes also uses the platform default charset, matching the decoding in IstoString.
		return new ByteArrayInputStream(str.getBytes()); 
	}
	
	public String hasLocalFile(String url){
		int len = strLocalFileArray.length;
		for (int i = 0; i < len ; i++) {
			if(url.contains("/" + strLocalFileArray[i])){
				return strLocalFileArray[i];
			}
		}
		return null;
	}
	
}
