/*
 * Connects a WebView page to native Android features by overriding the handlers declared by the
 * base bridge: each handler parses a JSON argument and then opens an activity, dials, pays, reads
 * or writes SharedPreferences history, or sends a broadcast limited to this app's permission.
 * Results go back to the page through require, with the payload under the bundle key "p". They
 * arrive directly, through onActivityResult, or through JSBReceiver, which turns broadcasts into
 * page callbacks on every registered bridge. The adapter, page activity class and domain are
 * static, set by initJSB and shared by all instances. The constructor registers a receiver that
 * unRegisterJSBReceiver must later remove.
 */
package com.fenmefen.jrmobile.javascripbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.alipay.sdk.app.PayTask;
import com.fenmefen.jrmobile.BaseWebActivity;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.model.PayResult;
import com.fenmefen.jrmobile.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptBridge extends BaseJavascripBridge {
    private static final String HISTORY_SP_NAME = "history";
    public static final String JS_SEND_ACTION = "javascriptBridge.intent.JS_SEND";
    public static final String LOGIN_SUCCESS_ACTION = "javascriptBridge.intent.LOGIN_SUCCESS";
    public static final String JS_SET_TAB_NUM_ACTION="javascriptBridge.intent.JS_SET_TAB_NUM_ACTION";
    public static final String LOGIN_OUT_ACTION = "javascriptBridge.intent.LOGIN_OUT";
    public static final String LOCATION_SUCCESS_ACTION = "javascriptBridge.intent.LOCATION_SUCCESS";
    public static final String PAY_RESULT_ACTION = "javascriptBridge.intent.PAY_RESULT";
    public static final String PUSH_MSG_ACTION = "javascriptBridge.intent.PUSH_MSG";
    /**
     * Request code 1 is used both for child pages opened by showHtml and for the scanner opened by
     * scanqcode. Result code 2 comes from backHtml and result code 3 comes from the QR scan, and
     * onActivityResult tells the two apart by these values.
     */
    public static final int Web_REQUEST_CODE = 1;
    public static final int Web_RESPONSE_CODE = 2;
    public static final int Web_QRCODE_RESPONSE_CODE = 3;
    public static final String INTENT_DATA_CALLBACK_KEY = "callBack";
    public static final String INTENT_DATA_QR_CODE_MSG = "qrMsg";
    public static final String PACKAGE_KEY = "package";
    /**
     * Registered in the constructor; it receives broadcasts from every bridge in the app,
     * including this one.
     */
    public JSBReceiver jsbReceiver = new JSBReceiver();

    private SetRightButtonTitleListener setRightButtonTitleListener;
    private SetTitleListener setTitleListener;
    /**
     * Static, so one adapter set by initJSB serves every bridge. Each caller checks it for null
     * and skips the native side when none is set.
     */
    private static JSBAdapter jsbAdapter = null;
    /**
     * Activity class that showHtml launches; it stays BaseWebActivity until initJSB replaces it.
     */
    private static Class<? extends BaseWebActivity> WebActivity = BaseWebActivity.class;
    public static String domain = "";
    public BaseWebChromeClient baseWebChromeClient;
    public BaseWebViewClient baseWebViewClient;
    private Activity activity;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public JavascriptBridge(WebView webView, Activity activity) {
        // The base constructor receives the WebView, and initWebSetting relies on the webView
        // field it provides.
        super(webView);
        initWebSetting();
        baseWebChromeClient = new BaseWebChromeClient(activity, this);
        baseWebViewClient = new BaseWebViewClient(activity, this);
        webView.setWebChromeClient(baseWebChromeClient);
        webView.setWebViewClient(baseWebViewClient);
        // The activity must be assigned before registerJSBReceiver and initDialog, which both
        // dereference it; the clients above get the constructor argument directly.
        this.activity = activity;
        registerJSBReceiver();
        initDialog();

    }
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebSetting() {

        String appCachePath;
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // App cache limit of 1024 * 1024 * 10 = 10485760 bytes (10 MB), stored in the application
        // cache directory set below.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        appCachePath = webView.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setDatabasePath(appCachePath);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // These two file-URL setters only exist from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        syncCookies(webView);
    }

    @SuppressLint("NewApi")
    public void syncCookies(WebView mWebView) {
        // setAcceptThirdPartyCookies exists only from API 21; older versions only get the global
        // accept-cookie switch.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    public void initDialog() {
        // The loading dialog is shown as soon as the bridge is built and stays up until
        // dialogDismiss closes it.
        progressDialog = new Dialog(activity, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("加载中");
        progressDialog.show();
    }

    private Dialog progressDialog;

    public void dialogDismiss() {
        // The guard makes repeated or early calls harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showHtml(String jsonResult) {
        if (TextUtils.isEmpty(jsonResult)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonResult);
            // "f" and "p" are required; if either is missing, getString throws and no page is
            // opened. "weburl" is optional and defaults to "".
            String html = json.getString("f");
            String param = json.getString("p");
            String weburl = "";
            if (json.has("weburl")) {
                weburl = json.getString("weburl");
            }
            Intent intent = new Intent(activity, WebActivity);
            intent.putExtra("html", html);
            intent.putExtra("param", param);
            intent.putExtra("weburl", weburl);
            // The child page answers through backHtml with result code 2, which onActivityResult
            // hands to getResult.
            activity.startActivityForResult(intent, Web_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void phone(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            Intent intent = new Intent();
            // ACTION_DIAL only fills in the dialer with the number. If the device has no dialer,
            // the ActivityNotFoundException below is caught and nothing happens.
            intent.setAction("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + jsonObject.getString("phoneNum")));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void backHtml(String jsonResult) {
        // The raw JSON from the page is returned whole. getResult in the parent later reads its
        // "jsFunName" and optional "p".
        Intent intent = new Intent();
        intent.putExtra("result", jsonResult);
        activity.setResult(Web_RESPONSE_CODE, intent);
        activity.finish();

    }

    @Override
    protected void sendBroadcast(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            Intent intent = new Intent();
            // Every registered bridge, the sender included, receives this and calls the page
            // function receiveBroadcast with the "p" string.
            intent.putExtra("data", jsonObject.getString("p"));
            intent.putExtra(PACKAGE_KEY, activity.getPackageName());
            intent.setAction(JS_SEND_ACTION);
            activity.sendBroadcast(intent, broadcastPermission(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void pay(final String jsonResult) {
        try {
            Log.e("pay", jsonResult);
            JSONObject jsonObject = new JSONObject(jsonResult);
            String orderInfo = jsonObject.getString("signData");
            String sign = jsonObject.getString("sign");
            String signType = jsonObject.getString("signType");
            Log.e("sign", sign);
            // URLEncoder escapes the signature, for example sign "x+y" becomes "x%2By". With
            // signData "a=1" and signType "RSA", payInfo becomes a=1&sign="x%2By"&sign_type="RSA".
            sign = URLEncoder.encode(sign, "UTF-8");
            Log.e("sign", sign);
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + signType
                    + "\"";
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(payInfo);
                    // The result goes back as a broadcast. The receiver is registered without a
                    // handler, so it runs on the main thread before the page is called.
                    Intent intent = new Intent();
                    intent.setAction(PAY_RESULT_ACTION);
                    intent.putExtra("result", result);
                    intent.putExtra(PACKAGE_KEY, activity.getPackageName());
                    activity.sendBroadcast(intent, broadcastPermission(activity));
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    protected void share(String jsonResult) {
        try {
            JSONObject json = new JSONObject(jsonResult);
            // Without an adapter the request is dropped after parsing.
            if (jsbAdapter != null) {
                jsbAdapter.share(activity, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void checkLogin(String jsonResult) {

    }

    @Override
    protected void loginSucceedResult(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // "p" must be a JSON object. If it is absent or not an object, neither the adapter nor
            // the login broadcast runs.
            JSONObject p = jsonObject.getJSONObject("p");
            if (jsbAdapter != null) {
                jsbAdapter.loginSucceedResult(p);
            }
            Intent intent = new Intent();
            intent.putExtra(PACKAGE_KEY, activity.getPackageName());
            intent.setAction(LOGIN_SUCCESS_ACTION);
            // Every bridge receiving this calls the page function onLoginSucceed with an empty
            // payload.
            activity.sendBroadcast(intent, broadcastPermission(activity));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String readUserData(String jsonResult) {
        // Without an adapter the page gets "{}". If the adapter returns null, the page gets "".
        JSONObject jsonObject = new JSONObject();
        if (jsbAdapter != null) {
            jsonObject = jsbAdapter.readUserData();

        }
        return jsonObject == null ? "" : jsonObject.toString();
    }

    @Override
    protected void loginOut(String jsonResult) {
        if (jsbAdapter != null) {
            jsbAdapter.loginOut();
        }

        Intent intent = new Intent();
        intent.putExtra(PACKAGE_KEY, activity.getPackageName());
        intent.setAction(LOGIN_OUT_ACTION);
        activity.sendBroadcast(intent, broadcastPermission(activity));
    }

    @Override
    protected String readHistory(String param) {
        String history = "";

        try {
            JSONObject json = new JSONObject(param);
            SharedPreferences sp = activity.getSharedPreferences(HISTORY_SP_NAME,
                    Context.MODE_PRIVATE);
            // Returns the stored string as is: a JSON array text for list keys, a plain value for
            // userName and userPSW, and "" when the key is missing or the argument is not JSON
            // with "key".
            history = sp.getString(json.getString("key"), "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    @Override
    protected void addHistory(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String key = json.getString("key");
            String value = json.getString("p");
            // An empty key or value stores nothing.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                SharedPreferences sp = activity.getSharedPreferences(HISTORY_SP_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // These two keys hold a single value that each call overwrites.
                if (key.equals("userName")) {
                    editor.putString(key, value);
                    editor.commit();
                } else if (key.equals("userPSW")) {
                    editor.putString(key, value);
                    editor.commit();
                } else {
                    // Any other key keeps a JSON array that only grows. Duplicates are kept, so
                    // adding "a" then "b" then "a" stores ["a","b","a"]. An empty stored string,
                    // as left by clearHistory, starts a new array.
                    String history = sp.getString(key, "");
                    JSONArray jsonArray = TextUtils.isEmpty(history) ? new JSONArray() : new JSONArray(history);
                    jsonArray.put(value);
                    editor.putString(key, jsonArray.toString());
                    editor.commit();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearHistory(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // The key to clear comes from "p", not from "key" as in addHistory and readHistory.
            // The entry is set to "" rather than removed.
            String key = json.getString("p");
            SharedPreferences sp = activity.getSharedPreferences(HISTORY_SP_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, "");
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** 把 Activity 收到的结果交给网页: 返回的页面结果、二维码、选择的文件 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three branches key on request code 1, because both child pages and the scanner are
        // started with it.
        if (requestCode == Web_REQUEST_CODE && resultCode == Web_RESPONSE_CODE) {
            getResult(data);
        }

        // 接收二维码通讯模块传递值
        if (requestCode == Web_REQUEST_CODE && resultCode == Web_QRCODE_RESPONSE_CODE) {
            String callBack = data.getStringExtra(INTENT_DATA_CALLBACK_KEY);
            String qrMsg = data.getStringExtra(INTENT_DATA_QR_CODE_MSG);
            callBackJS(callBack, qrMsg);
        }

        // For the older file chooser, any request-code-1 result delivers the picked Uri, or null
        // when cancelled or when there is no data, then clears the callback so it is answered only
        // once.
        if (requestCode == Web_REQUEST_CODE
                && baseWebChromeClient.mUploadMessage != null) {
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            baseWebChromeClient.mUploadMessage.onReceiveValue(result);
            baseWebChromeClient.mUploadMessage = null;
        } else if (requestCode == 2
                && baseWebChromeClient.mUploadMessageForAndroid5 != null) {
            // The newer file chooser always gets an array, empty when nothing was picked, and its
            // callback is cleared after use.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            if (result != null) {
                baseWebChromeClient.mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
            } else {
                baseWebChromeClient.mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
            }
            baseWebChromeClient.mUploadMessageForAndroid5 = null;
        }
    }

    public Boolean getResult(Intent intent) {

        String result = intent.getStringExtra("result");
        JSONObject jsonObject;
        try {
            // Expects the "result" extra written by backHtml. "jsFunName" is required and "p"
            // defaults to "". It returns false when parsing fails.
            jsonObject = new JSONObject(result);
            String params = "";
            if (jsonObject.has("p")) {
                params = jsonObject.getString("p");
            }
            String jsFunName = jsonObject.getString("jsFunName");

            Bundle bundle = new Bundle();
            bundle.putCharSequence("p", params);
            require(jsFunName, bundle, null);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    public void initWebData(String params) {
        Log.e("initWebData", params);
        Bundle bundle = new Bundle();
        if (jsbAdapter != null) {
            // Adapter-supplied extras go to the page together with the data; a "p" key from the
            // adapter is overwritten by params below.
            bundle = jsbAdapter.initWebData();
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putCharSequence("p", params);
        require("initServerData", bundle, null);
    }

    public void onTxtChange(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("onTxtChange", bundle, null);
    }

    private void onLoginSucceed(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("onLoginSucceed", bundle, null);
    }

    private void onLoginOut(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("onLoginOut", bundle, null);
    }

    public void onRightBtnClick(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("onRightBtnClick", bundle, null);
    }

    public void onTitleBtnClick(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("onTitleBtnClick", bundle, null);
    }

    public void jsPayResult(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("payResult", bundle, null);
    }

    private void onLocationSucceed(String data) {
        Bundle bundle = new Bundle();
        if (jsbAdapter != null) {
            // Same merge as initWebData: adapter extras plus "p", with a null bundle replaced by
            // an empty one.
            bundle = jsbAdapter.onLocationSucceed();
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putCharSequence("p", data);
        require("onLocationSucceed", bundle, null);
    }

    private void receiveBroadcast(String data) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("p", data);
        require("receiveBroadcast", bundle, null);
    }

    private void pushMsg(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // Combines the push type and the data bundle converted to JSON, sent as one JSON string
        // under "p".
        bundle.putString("p", jsonObject.toString());
        require("pushMsg", bundle, null);
    }

    private void payResult(String result) {
        // Every status, including the 9000 and 8000 cases named below, passes the same raw result
        // string to the page function payResult.
        PayResult payResult = new PayResult(result);
        // 这里把result发送给h5页面，由h5告诉用户结果
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            jsPayResult(result);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // “8000”代表支付结果还在等待确认
            jsPayResult(result);
        } else {
            // 其他状态代表可能支付失败
            jsPayResult(result);
        }
    }


    public void registerJSBReceiver() {
        // JS_SET_TAB_NUM_ACTION is not in this filter, so bridges do not receive their own
        // setTabNum broadcasts.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(LOGIN_SUCCESS_ACTION);
        myIntentFilter.addAction(LOGIN_OUT_ACTION);
        myIntentFilter.addAction(LOCATION_SUCCESS_ACTION);
        myIntentFilter.addAction(PAY_RESULT_ACTION);
        myIntentFilter.addAction(JS_SEND_ACTION);
        myIntentFilter.addAction(PUSH_MSG_ACTION);

        // With a null scheduler, onReceive runs on the main thread. Each constructed bridge
        // registers once and so needs exactly one unRegisterJSBReceiver call.
        activity.registerReceiver(jsbReceiver, myIntentFilter, broadcastPermission(activity), null);
    }

    public void unRegisterJSBReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must not run twice for one bridge.
        activity.unregisterReceiver(jsbReceiver);
    }

    /**
     * Sets static state for all bridges. showHtml reads WebActivity when it is called, so later
     * changes affect pages opened afterwards.
     */
    public static void initJSB(JSBAdapter jsbAdapter, Class<? extends BaseWebActivity> WebActivity, String domain) {
        JavascriptBridge.jsbAdapter = jsbAdapter;
        JavascriptBridge.WebActivity = WebActivity;
        JavascriptBridge.domain = domain;
    }

    public static String getDomain() {
        return domain;
    }

    /** 本应用广播的权限(signature, 在 AndroidManifest.xml 中声明): 别的应用收不到, 也发不进来 */
    public static String broadcastPermission(Context context) {
        // For a package named "com.example" this gives "com.example.permission.JSB_BROADCAST".
        // Sender and receiver both compute it, so the names always match.
        return context.getPackageName() + ".permission.JSB_BROADCAST";
    }

    class JSBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Push messages are handled without the package check below, so they reach the page
            // even when the sender did not add PACKAGE_KEY.
            if (intent.getAction().equals(PUSH_MSG_ACTION)) {
                Log.e("receiveBroadcast", "网页发送的广播");
                String type = intent.getStringExtra("type");
                Bundle data = intent.getBundleExtra("data");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("data", JSONUtil.bundleToJSON(data));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                pushMsg(jsonObject);

            }
            if (intent.hasExtra(PACKAGE_KEY)) {
                Log.e("JSBReceiver", intent.getStringExtra(PACKAGE_KEY));
                // The remaining actions are only acted on when the sender stamped this app's
                // package name, as every sender in this class does.
                if (intent.getStringExtra(PACKAGE_KEY).equals(activity.getPackageName())) {

                    if (intent.getAction().equals(LOGIN_SUCCESS_ACTION)) {
                        Log.e("onLoginSucceed", "登陆成功");
                        onLoginSucceed("");
                    } else if (intent.getAction().equals(LOGIN_OUT_ACTION)) {
                        Log.e("onLoginOut", "注销");
                        onLoginOut("");
                    } else if (intent.getAction().equals(LOCATION_SUCCESS_ACTION)) {
                        Log.e("onLocationSucceed", "定位成功");
                        onLocationSucceed("");
                    } else if (intent.getAction().equals(PAY_RESULT_ACTION)) {
                        Log.e("payResult", "支付宝支付结果");
                        String result = intent.getStringExtra("result");
                        payResult(result);
                    } else if (intent.getAction().equals(JS_SEND_ACTION)) {
                        Log.e("receiveBroadcast", "网页发送的广播");
                        String data = intent.getStringExtra("data");
                        receiveBroadcast(data);
                    }
                }
            }

        }

    }

    public void addSetRightButtonTitleListener(
            SetRightButtonTitleListener setRightButtonTitleListener) {
        this.setRightButtonTitleListener = setRightButtonTitleListener;
    }

    public void addSetTitleListener(SetTitleListener setTitleListener) {
        this.setTitleListener = setTitleListener;
    }

    @Override
    protected void setRightButtonTitle(String param) {
        try {
            JSONObject json = new JSONObject(param);
            JSONObject p = json.getJSONObject("p");
            String title = "";
            String icon = "";
            // "p" must be a JSON object. Missing "title" or "icon" becomes "", and any parse
            // failure leaves the button unchanged.
            if (p.has("title")) {
                title = p.getString("title");
            }
            if (p.has("icon")) {
                icon = p.getString("icon");
            }
            if (setRightButtonTitleListener != null) {
                setRightButtonTitleListener.setRightButtonTitle(title, icon);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String param) {
        try {
            JSONObject json = new JSONObject(param);
            JSONObject p = json.getJSONObject("p");
            String title = "";
            if (p.has("title")) {
                title = p.getString("title");
            }
            if (setTitleListener != null) {
                setTitleListener.setTitle(title);

            }
        } catch (JSONException e) {
            // When param is not JSON with an object under "p", the raw string becomes the title.
            // For example, Home gives setTitle("Home"), while {"p":{}} gives "".
            if (setTitleListener != null) {
                setTitleListener.setTitle(param);
            }
        }
    }

    @Override
    public void messageNum(String param) {
        try {
            JSONObject json = new JSONObject(param);
            JSONObject p = json.getJSONObject("p");
            if (jsbAdapter != null) {
                // The "p" object is passed to the adapter unchanged; without an adapter the call
                // does nothing.
                jsbAdapter.messageNum(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scanqcode(String param, String callBack) {
        //跳转到Activity，进行扫码处理
       Intent intent = new Intent(activity, CaptureActivity.class);
       intent.putExtra(INTENT_DATA_CALLBACK_KEY, callBack);
       activity.startActivityForResult(intent,Web_REQUEST_CODE);
    }

    @Override
    public void setTabNum(String param) {
        try {
            Log.e("setTabNum",param);
            JSONObject json = new JSONObject(param);
            JSONObject p = json.getJSONObject("p");
            int tab = 0;
            // Missing "tab" becomes 0 and missing "count" becomes "". org.json converts a numeric
            // count to its string form.
            if (p.has("tab")) {
                tab = p.getInt("tab");
            }
            String count = "";
            if (p.has("count")) {
                count = p.getString("count");
            }
            Intent intent=new Intent();
            intent.setAction(JS_SET_TAB_NUM_ACTION);
            intent.putExtra("tab",tab);
            intent.putExtra("count",count);
            intent.putExtra(PACKAGE_KEY, activity.getPackageName());
            activity.sendBroadcast(intent, broadcastPermission(activity));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Native side of the bridge, set once through initJSB. Its methods are called by
     * loginSucceedResult, loginOut, readUserData, share, initWebData, onLocationSucceed and
     * messageNum, and each call is skipped while it is null.
     */
    public interface JSBAdapter {
        void loginSucceedResult(JSONObject p);

        void loginOut();

        JSONObject readUserData();

        void share(Activity activity, JSONObject json);

        Bundle initWebData();

        Bundle onLocationSucceed();

        void messageNum(JSONObject p);
    }

    /**
     * Receives the title and icon parsed by setRightButtonTitle; both are "" when the page omits
     * them.
     */
    public interface SetRightButtonTitleListener {
        /**
         * 设置标题右侧按钮
         *
         * @param title
         * @param icon
         */
        public void setRightButtonTitle(String title, String icon);
    }

    /**
     * Receives the title parsed by setTitle, or the raw argument when it is not JSON.
     */
    public interface SetTitleListener {
        /**
         * 设置标题
         *
         * @param title
         */
        public void setTitle(String title);
    }
}
