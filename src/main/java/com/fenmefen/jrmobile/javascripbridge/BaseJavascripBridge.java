/*
 * Bridges page JavaScript and native code in both directions on one WebView. The page calls doCall
 * or doCallHistory through the interface registered as "methodCall" and passes a bitmask of
 * actions. Each call is reposted to the WebView's thread, where the matching abstract handlers run
 * and an optional result goes back through callBackJS. Native-to-page calls go through require,
 * which records a Command under a serial number in commandMap and runs a JavaScript require(...)
 * call. When the page answers through callBackAndroid with that serial, the Command is removed,
 * its Callback is invoked and its fields are cleared.
 */
package com.fenmefen.jrmobile.javascripbridge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenmefen.jrmobile.util.JSONUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJavascripBridge {
	
	public WebView webView;
	private HashMap<Long, Command> commandMap;
	/**
	 * Shared by every bridge instance; the first serial handed out is 1, which keeps issued
	 * serials apart from the 0 that release writes back.
	 */
	private static long seed = 0;

	/**
	 * Get command serial number
	 */
	private static long getSerial() {
		return ++seed;
	}

	/* 本地调用JavaScript接口与通信*/
	private static final String API_NAMESPACE = "methodCall";
    @SuppressLint("UseSparseArrays")
	public BaseJavascripBridge(WebView mWebView) {
		
		this.webView = mWebView;
		// Registering this object lets page scripts reach the @JavascriptInterface methods as
		// methodCall.doCall, methodCall.doCallHistory and methodCall.callBackAndroid.
		mWebView.addJavascriptInterface(this, API_NAMESPACE);

		commandMap = new HashMap<Long, Command>();
	}
	protected abstract void showHtml(String param);
	protected abstract void phone(String param);
	protected abstract void backHtml(String param);
	protected abstract void pay(String param);
	protected abstract void share(String param);
	public abstract void setTitle(String param);
	protected abstract void addHistory(String param);
	protected abstract String readHistory(String param);
	protected abstract void clearHistory(String param);
	protected abstract void sendBroadcast(String param);
	protected abstract void checkLogin(String param);
	protected abstract void loginSucceedResult(String param);
	protected abstract String readUserData(String param);
	protected abstract void setRightButtonTitle(String param);
	protected abstract void loginOut(String param);
	public abstract void scanqcode(String param,String callBackId);
	public abstract void messageNum(String param);
	public abstract void setTabNum(String param);
	
	/**
	 * JavaScript-to-Java
	 */
	enum FunctionType{
		/**
		 * Apart from showHtml at 0, the values are distinct powers of two, so the page can OR
		 * actions together; for example 256 | 32 = 288 runs setTitle and then pay in one doCall.
		 */
		showHtml(0),
		location(1),
		phone(2),
		showPic(4),
		choosePic(8),
		backHtml(16),
		pay(32),
		appScheme(64),
		share(1 << 7),
		setTitle(1 << 8),
		refreshFinish(1 << 9),
		setRightButtonTitle(1 << 10),
		checkLogin(1 << 11),
		loginSucceedResult(1 << 12),
		readUserData(1 << 13),
		loginOut(1 << 14),
		sendBroadcast(1 << 15),
		scanqcode(1 << 16),
		messageNum(1<<17),
		setTabNum(1<<18);

        private int typeValue;
        private FunctionType(int tv) {  
        	typeValue = tv;  
        }  
	}
		
	/**
	 * Separate bitmask for doCallHistory; for example 3 runs readHistory and then addHistory.
	 */
	enum HistoryFunctionType{
        readHistory(1),
        addHistory(2),
        clearHistory(4);

        private int typeValue;
        private HistoryFunctionType(int tv) {  
        	typeValue = tv;  
        }  
	}
	
	/**
	 * @param method
	 * @param param
	 * @param callback
	 * 本地代理方法
	 */
	@JavascriptInterface
	public void doCall(final int method,final String param,final String callback){
		// JavascriptInterface methods are invoked off the UI thread, so the dispatch is posted to
		// the WebView's thread before any handler touches views.
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				Log.e("doCall", param+"");
				Log.e("doCall", method+"");
				String callBackParam = "";
				String callBackId = callback;
				// showHtml is matched by equality because its value is 0, which no bitwise test
				// can detect; it runs only when no bit at all is set.
				if(method== FunctionType.showHtml.typeValue){
					showHtml(param);
				}
				// Each following test is independent, so one call can run several handlers, in the
				// order written here.
				if((method & FunctionType.phone.typeValue) > 0){
					phone(param);
				}
				if((method & FunctionType.setTitle.typeValue) > 0){
					setTitle(param);
				}
				if((method & FunctionType.backHtml.typeValue) > 0){
					backHtml(param);
				}
				if((method & FunctionType.pay.typeValue) > 0){
					pay(param);
				}
				if((method & FunctionType.share.typeValue) > 0){
					share(param);
				}
				if((method & FunctionType.checkLogin.typeValue) > 0){
					checkLogin(param);
				}
				if((method & FunctionType.loginSucceedResult.typeValue) > 0 ){
					loginSucceedResult(param);
				}
				if((method & FunctionType.readUserData.typeValue) > 0 ){
					// Only readUserData yields a value for the callback; without that bit the
					// page's callback receives an empty string.
					callBackParam = readUserData(param);
				}
				if((method & FunctionType.setRightButtonTitle.typeValue) > 0 ){
					setRightButtonTitle(param);
				}
				if((method & FunctionType.loginOut.typeValue) > 0){
					loginOut(param);
				}
				if((method & FunctionType.sendBroadcast.typeValue) > 0){
					sendBroadcast(param);
				}
				if((method & FunctionType.scanqcode.typeValue) > 0){
					scanqcode(param,callback);
					// The scan handler gets the callback id itself, and clearing callBackId stops
					// the immediate empty reply so that the handler can answer later.
					callBackId = "";
				}
				if((method & FunctionType.messageNum.typeValue) > 0){
					messageNum(param);
				}
				if((method & FunctionType.setTabNum.typeValue) > 0){
					setTabNum(param);
				}
				
				if(!TextUtils.isEmpty(callBackId)){
					callBackJS(callBackId, callBackParam);
				}
			}
		});
	}
	

	/**
	 * @param method
	 * @param param
	 * @param callback
	 * doCallHistory
	 */
	@JavascriptInterface
	public void doCallHistory(final int method,final String param,final String callback){
		webView.post(new Runnable() {
			@Override
			public void run() {
				String callBackParam = "";
				// The read runs before add and clear, so with method 7 the callback receives the
				// history as it stood before this call changed it.
				if((method & HistoryFunctionType.readHistory.typeValue) > 0 ){
					callBackParam = readHistory(param);
				}
				if((method & HistoryFunctionType.addHistory.typeValue) > 0){ 
					addHistory(param);
				}
				if((method & HistoryFunctionType.clearHistory.typeValue) > 0){
					clearHistory(param);
				}
				if(!TextUtils.isEmpty(callback)){
					callBackJS(callback, callBackParam);
				}
			}
		});
	}
	
	/*************************************** CallBackJS and CallBackAndroid *****************************************/
	
	
	/**
	 * @param serial
	 * @param jsonResult
	 * CallBackAndroid
	 */
	@JavascriptInterface
	public void callBackAndroid(final long serial, final String jsonResult){
		
		webView.post(new Runnable() {
				@Override
				public void run() {
					Log.e("callBackAndroid", serial+jsonResult);
					// remove both looks up the entry and drops it, so a second reply with the same
					// serial finds nothing and is ignored.
					Command command = commandMap.remove(serial);
					if (null != command) {
						JSONObject result = null;
						if (null != command.callback
								&& !TextUtils.isEmpty(jsonResult)) {
							try {
								// A parse failure leaves result null, and the callback still runs
								// with that null.
								result = new JSONObject(jsonResult);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The callback is skipped when the reply is empty or the Command has
							// none, as with commands sent by callBackJS; release happens in every
							// case once the serial was found.
							command.callback.onComplate(result, command.cmd,
									command.params);
						}
						command.release();
					}
				}
			});
	}
	/**
     * Remote calls Java functions.
     */
    public static interface Callback {
        public void onComplate(JSONObject result, String cmd, Bundle params);
    }
	
	public void callBackJS(String callBack, String data) {
		// 调用JavaScript方法,并附参数json格式
		if (!TextUtils.isEmpty(callBack)) {
			Log.e("callBackJS", data);
			// Packs the page callback id under "callBack" and the payload under "p" and sends them
			// as a "callBackJS" command with no native callback, so a reply to it only clears its
			// map entry.
			Bundle bundle = new Bundle();
			bundle.putCharSequence("callBack", callBack);
			bundle.putCharSequence("p", data);
			require("callBackJS", bundle, null);
		}
	}
	
	/**
	 * @param cmd
	 * @param params
	 * @param callback
	 * java调用js时通过loadUrl方式
	 */
	public void require(String cmd, Bundle params, Callback callback) {
		Command command = new Command(cmd, params, callback);
		// The entry is stored before loadUrl so that a reply arriving through callBackAndroid can
		// find it.
		commandMap.put(command.serial, command);
		// Produces a URL such as javascript:require({"cmd":"callBackJS","serial":5,"params":...}),
		// with params holding the JSONUtil conversion of the Bundle, which the page then
		// evaluates.
		String call = "javascript:require(" + command.toString() + ")";
		webView.loadUrl(call);
	}
	
	class Command {

		public Command(String cmd, Bundle params, Callback callback) {
			this.cmd = cmd;
			this.params = params;
			this.callback = callback;
		}

		/** The command serial number */
		long serial = getSerial();
		/** Command name */
		String cmd;
		/** Parameters */
		Bundle params;
		/** Callback */
		Callback callback;

		public Command() {
			super();
		}

		@Override
		public String toString() {
			// Serialized form passed to the page's require; a JSONException is only logged, so the
			// string can lack the keys after the one that failed.
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", cmd);
				json.put("serial", serial);
				json.put("params", JSONUtil.bundleToJSON(params));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}

		public void release() {
			// Clears the fields once the reply is handled, so the Command no longer holds its
			// Bundle or Callback.
			serial = 0;
			cmd = null;
			params = null;
			callback = null;
		}
	}

}
