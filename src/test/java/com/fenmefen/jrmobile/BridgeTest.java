/*
 * Drives the JavaScript bridge in Robolectric. Each test opens BaseWebActivity pages or the
 * launcher MainActivity, feeds in bridge calls through doCall, doCallHistory or the WebView
 * clients, and checks what reaches the page or the system. Answers sent to a page are read back
 * with lastRequire as JSON holding cmd and params. Started activities come from the shadow
 * activity, and broadcasts travel through the application.
 */
package com.fenmefen.jrmobile;

import static com.fenmefen.jrmobile.Pages.idle;
import static com.fenmefen.jrmobile.Pages.lastRequire;
import static com.fenmefen.jrmobile.Pages.methodCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenmefen.jrmobile.javascripbridge.BaseJavascripBridge;
import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.util.NetworkUtil;
import com.fenmefen.xqbangstu.BangKeApplication;
import com.fenmefen.xqbangstu.MainActivity;
import com.fenmefen.xqbangstu.MyJSBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/**
	 * Method codes for doCall; SET_TITLE is 256 and SEND_BROADCAST is 32768, written as shifts.
	 */
	private static final int SHOW_HTML = 0, PHONE = 2, BACK_HTML = 16, SET_TITLE = 1 << 8,
			SET_RIGHT_BUTTON_TITLE = 1 << 10, READ_USER_DATA = 1 << 13, SEND_BROADCAST = 1 << 15;
	/**
	 * The history codes for doCallHistory are bit flags, so CLEAR_HISTORY | READ_HISTORY (5) asks
	 * for both in one call.
	 */
	private static final int READ_HISTORY = 1, ADD_HISTORY = 2, CLEAR_HISTORY = 4;

	private BangKeApplication app;

	/**
	 * Runs before each test and points the app's domain at loopback port 1 so no outside update
	 * server is reached; initServerData later reports this same domain.
	 */
	@Before
	public void noUpdateServer() {
		app = (BangKeApplication) RuntimeEnvironment.getApplication();
		app.setDomain("http://127.0.0.1:1");
	}

	private BaseWebActivity open(Intent intent) {
		return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
	}

	private BaseWebActivity open(String html, String param) {
		return open(new Intent(app, BaseWebActivity.class).putExtra("html", html).putExtra("param", param));
	}

	private static String loaded(BaseWebActivity page) {
		return shadowOf(page.webView).getLastLoadedUrl();
	}

	private static void call(BaseWebActivity page, int method, String param, String callback) {
		// Runs the bridge call and then Pages.idle(), so the checks come after it.
		methodCall(page.webView).doCall(method, param, callback);
		idle();
	}

	@Test
	public void showHtmlOpensThePageOfItsName() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The call comes from the first tab's WebView, so the new page is started by MainActivity.
		WebView tabPage = ((BaseTabFragment) main.fragmentList.get(0)).webView;
		// As Java text this is {"f":"detail","p":"{\"id\":3}"}: f names the page, and p is a JSON
		// string handed on unchanged.
		methodCall(tabPage).doCall(SHOW_HTML, "{\"f\":\"detail\",\"p\":\"{\\\"id\\\":3}\"}", "");
		idle();

		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BaseWebActivity.class.getName(), started.intent.getComponent().getClassName());
		// The page is started for a result, with the same request code the file chooser uses on
		// Android 4.x.
		assertEquals(JavascriptBridge.Web_REQUEST_CODE, started.requestCode);
		BaseWebActivity page = open(started.intent);
		// A bare page name resolves to html/detail.html in the assets, and p becomes the WebView's
		// tag, which onPageFinished later sends as p.
		assertEquals("file:///android_asset/html/detail.html", loaded(page));
		assertEquals("{\"id\":3}", page.webView.getTag());
		assertEquals(View.VISIBLE, page.titleLayout.getVisibility());
		assertEquals(View.GONE, page.searchLayout.getVisibility());
	}

	@Test
	public void aPageAddressOrWeburlLoadsAsGiven() {
		// Three ways to load an address as given: html is itself a URL, param carries weburl, or
		// the intent has a top-level weburl extra; in the last two the page name detail goes
		// unused.
		assertEquals("https://other.example/a", loaded(open("https://other.example/a", "{}")));
		assertEquals("http://other.example/b", loaded(open("detail", "{\"weburl\":\"http://other.example/b\"}")));
		Intent topLevelWeburl = new Intent(app, BaseWebActivity.class).putExtra("html", "detail")
				.putExtra("param", "{}").putExtra("weburl", "http://other.example/c");
		assertEquals("http://other.example/c", loaded(open(topLevelWeburl)));
	}

	@Test
	public void searchPageShowsTheSearchBarAndBackCloses() {
		// goods_search swaps the title bar for the search bar, and on both layouts the back
		// control finishes the page.
		BaseWebActivity search = open("goods_search", "{}");
		assertEquals(View.GONE, search.titleLayout.getVisibility());
		assertEquals(View.VISIBLE, search.searchLayout.getVisibility());
		search.searchBackButton.performClick();
		assertTrue(search.isFinishing());

		BaseWebActivity page = open("detail", "{}");
		page.leftLinearLayout.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void setTitleSetsTheTitleAndSearchHint() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		// The title comes from p.title of a JSON param and also becomes the search box hint.
		call(page, SET_TITLE, "{\"p\":{\"title\":\"T\"}}", "");
		assertEquals("T", page.titleTextView.getText().toString());
		assertEquals("T", page.searchEditText.getHint().toString());

		// A param that is not JSON is used whole as the title.
		call(page, SET_TITLE, "plain text", "");
		assertEquals("plain text", page.titleTextView.getText().toString());
	}

	@Test
	public void rightButtonShowsTextOrSkinIconAndClicksReachThePage() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		// A p.title shows the text button and hides the image button; a click on either button
		// reaches the page as onRightBtnClick with an empty p.
		call(page, SET_RIGHT_BUTTON_TITLE, "{\"p\":{\"title\":\"保存\"}}", "");
		assertEquals(View.VISIBLE, page.rightButton.getVisibility());
		assertEquals(View.GONE, page.rightImageButton.getVisibility());
		assertEquals("保存", page.rightButton.getText().toString());
		page.rightButton.performClick();
		assertRequire(page, "onRightBtnClick", "");

		// A p.icon names a skin image; the image button shows it as a BitmapDrawable background,
		// and the text button hides.
		call(page, SET_RIGHT_BUTTON_TITLE, "{\"p\":{\"icon\":\"search_icon\"}}", "");
		assertEquals(View.GONE, page.rightButton.getVisibility());
		assertEquals(View.VISIBLE, page.rightImageButton.getVisibility());
		assertTrue(page.rightImageButton.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		page.rightImageButton.performClick();
		assertRequire(page, "onRightBtnClick", "");
	}

	@Test
	public void searchBoxSendsTheTypedText() throws Exception {
		BaseWebActivity page = open("goods_search", "{}");
		// Each text change is sent at once as onTxtChange, and the search button sends the current
		// text as onRightBtnClick.
		page.searchEditText.setText("book");
		assertRequire(page, "onTxtChange", "book");
		page.searchRight.performClick();
		assertRequire(page, "onRightBtnClick", "book");
	}

	private static void assertRequire(BaseWebActivity page, String cmd, String p) throws Exception {
		// lastRequire reads the latest message the native side sent to this page; its params.p is
		// checked as text.
		JSONObject require = lastRequire(page.webView);
		assertEquals(cmd, require.getString("cmd"));
		assertEquals(p, require.getJSONObject("params").getString("p"));
	}

	@Test
	public void backHtmlReturnsTheResultToTheOpenersPage() throws Exception {
		BaseWebActivity opener = open("list", "{}");
		BaseWebActivity page = open("detail", "{}");
		// jsFunName names the opener's function to call, and p is the value handed to it.
		methodCall(page.webView).doCall(BACK_HTML, "{\"jsFunName\":\"onDetailClosed\",\"p\":\"v\"}", "");
		idle();
		assertTrue(page.isFinishing());
		assertEquals(JavascriptBridge.Web_RESPONSE_CODE, shadowOf(page).getResultCode());

		// The two pages are unrelated activities here, so the result is handed to the opener's
		// onActivityResult by hand.
		opener.onActivityResult(JavascriptBridge.Web_REQUEST_CODE, shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
		assertRequire(opener, "onDetailClosed", "v");
	}

	@Test
	public void phoneDialsTheNumber() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		methodCall(page.webView).doCall(PHONE, "{\"phoneNum\":\"10086\"}", "");
		idle();
		// ACTION_DIAL only opens the dialer with the number; no call is placed.
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void historyIsKeptReadAndCleared() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		BaseJavascripBridge bridge = methodCall(page.webView);
		bridge.doCallHistory(ADD_HISTORY, "{\"key\":\"k\",\"p\":\"v\"}", "");
		// A second add under the same key keeps both values, in order.
		bridge.doCallHistory(ADD_HISTORY, "{\"key\":\"k\",\"p\":\"w\"}", "");
		bridge.doCallHistory(ADD_HISTORY, "{\"key\":\"userName\",\"p\":\"li\"}", "");
		// The read answers through callBackJS, with the callback name in callBack and the values
		// as JSON array text in p.
		bridge.doCallHistory(READ_HISTORY, "{\"key\":\"k\"}", "cb");
		idle();
		JSONObject require = lastRequire(page.webView);
		assertEquals("callBackJS", require.getString("cmd"));
		assertEquals("cb", require.getJSONObject("params").getString("callBack"));
		assertEquals("[\"v\",\"w\"]", require.getJSONObject("params").getString("p"));

		bridge.doCallHistory(READ_HISTORY, "{\"key\":\"userName\"}", "cb");
		idle();
		// userName comes back as its plain value, not as an array.
		assertEquals("li", lastRequire(page.webView).getJSONObject("params").getString("p"));

		// CLEAR_HISTORY with p "k" empties key k, so the next read of k gives an empty p.
		bridge.doCallHistory(CLEAR_HISTORY | READ_HISTORY, "{\"key\":\"k\",\"p\":\"k\"}", "cb");
		idle();
		bridge.doCallHistory(READ_HISTORY, "{\"key\":\"k\"}", "cb");
		idle();
		assertEquals("", lastRequire(page.webView).getJSONObject("params").getString("p"));
	}

	@Test
	public void readUserDataAnswersTheCallbackWithTheAdaptersData() throws Exception {
		// initJSB installs an adapter whose readUserData gives a fixed object; the page class and
		// the app's html path are passed with it.
		JavascriptBridge.initJSB(new MyJSBAdapter(app) {
			@Override
			public JSONObject readUserData() {
				return new JSONObject(Collections.singletonMap("mobile", "13800000000"));
			}
		}, BaseWebActivity.class, app.getHtmlPath());
		BaseWebActivity page = open("detail", "{}");
		call(page, READ_USER_DATA, "{}", "cb");
		// The adapter's object reaches the page through callBackJS as JSON text in p.
		assertRequire(page, "callBackJS", "{\"mobile\":\"13800000000\"}");
	}

	@Test
	public void sendBroadcastReachesEveryOpenPageOfThisApp() throws Exception {
		BaseWebActivity first = open("list", "{}");
		BaseWebActivity second = open("detail", "{}");
		call(second, SEND_BROADCAST, "{\"p\":\"x\"}", "");
		idle();
		// Every open page, the sender included, gets receiveBroadcast with the same p.
		assertRequire(first, "receiveBroadcast", "x");
		assertRequire(second, "receiveBroadcast", "x");

		// A broadcast naming another package under PACKAGE_KEY is dropped, so the first page's
		// last message is still x.
		app.sendBroadcast(new Intent(JavascriptBridge.JS_SEND_ACTION).putExtra("data", "y")
				.putExtra(JavascriptBridge.PACKAGE_KEY, "com.other.app"));
		idle();
		assertRequire(first, "receiveBroadcast", "x");
	}

	@Test
	public void broadcastsReachOnlyHoldersOfTheAppsPermission() throws Exception {
		// Robolectric runs one app. Not holding the permission, it stands for another app: its
		// receivers and broadcasts meet the app's only where both name the permission.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		BaseWebActivity page = open("detail", "{}");
		final List<Intent> outside = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				outside.add(intent);
			}
		}, new IntentFilter(JavascriptBridge.JS_SEND_ACTION));
		call(page, SEND_BROADCAST, "{\"p\":\"x\"}", "");
		idle();
		assertRequire(page, "receiveBroadcast", "x");
		// The outside receiver, registered without the permission, gets nothing, while the page
		// still hears its own broadcast.
		assertTrue(outside.isEmpty());

		// A push sent without the permission misses the page, whose last message is still the
		// broadcast x.
		app.sendBroadcast(new Intent(JavascriptBridge.PUSH_MSG_ACTION).putExtra("type", "notice"));
		idle();
		assertRequire(page, "receiveBroadcast", "x");
	}

	@Test
	public void callbacksAnswerThePageAndCompleteOnce() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		// A callback name turns the answer into callBackJS naming that callback.
		call(page, SET_TITLE, "{\"p\":{\"title\":\"T\"}}", "cb7");
		JSONObject require = lastRequire(page.webView);
		assertEquals("callBackJS", require.getString("cmd"));
		assertEquals("cb7", require.getJSONObject("params").getString("callBack"));

		final List<JSONObject> results = new ArrayList<JSONObject>();
		// A native require with a Callback puts a serial in its message; the page answers by
		// calling callBackAndroid with that serial.
		page.jsb.require("askPage", new Bundle(), new BaseJavascripBridge.Callback() {
			@Override
			public void onComplate(JSONObject result, String cmd, Bundle params) {
				results.add(result);
			}
		});
		long serial = lastRequire(page.webView).getLong("serial");
		page.jsb.callBackAndroid(serial, "{\"ok\":1}");
		// A second answer with the same serial is ignored: there is one result, holding the first
		// value.
		page.jsb.callBackAndroid(serial, "{\"ok\":2}");
		idle();
		assertEquals(1, results.size());
		assertEquals(1, results.get(0).getInt("ok"));
	}

	@Test
	public void pageFinishedLoadsTheBridgeThenInitServerData() throws Exception {
		BaseWebActivity page = open("detail", "{\"id\":3}");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		final List<String> urls = new ArrayList<String>();
		// This WebView only records loadUrl calls; it carries the page's tag so that
		// onPageFinished can read the p it sends.
		WebView view = new WebView(page) {
			@Override
			public void loadUrl(String url) {
				urls.add(url);
			}
		};
		view.setTag(page.webView.getTag());
		page.jsb.baseWebViewClient.onPageFinished(view, "file:///android_asset/html/detail.html");

		// Exactly one load happens: the bridge script as a javascript: URL that defines
		// window.require.
		assertEquals(1, urls.size());
		assertTrue(urls.get(0).startsWith("javascript:(function () {"));
		assertTrue(urls.get(0).contains("window.require = function (command) {"));
		// initServerData goes to the page's own WebView, not to the view passed in, with the app's
		// domain and the tag as p; the loading dialog is dismissed afterwards.
		JSONObject require = lastRequire(page.webView);
		assertEquals("initServerData", require.getString("cmd"));
		assertEquals("http://127.0.0.1:1", require.getJSONObject("params").getString("domain"));
		assertEquals("{\"id\":3}", require.getJSONObject("params").getString("p"));
		assertFalse(loading.isShowing());
	}

	@Test
	public void offlineRequestsGetTheOfflinePageAndLibrariesComeFromAssets() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		try {
			// The flag is static and shared, so the finally block restores it for the other tests.
			NetworkUtil.bNetWorkOK = false;
			WebResourceResponse offline = page.jsb.baseWebViewClient.shouldInterceptRequest(page.webView,
					"http://a.example/p?x=1&y=<2>");
			assertEquals("text/html", offline.getMimeType());
			String html = Pages.read(offline.getData());
			// The requested URL is HTML-escaped into the page's href, & as &amp; and < > as &lt;
			// &gt;, and no [myurl] placeholder is left.
			assertTrue(html.contains("href=\"http://a.example/p?x=1&amp;y=&lt;2&gt;\""));
			assertFalse(html.contains("[myurl]"));
		} finally {
			NetworkUtil.bNetWorkOK = true;
		}
		// Online, an .svg request is served from the assets with its MIME type, while app.js gets
		// null and WebView fetches it itself.
		WebResourceResponse svg = page.jsb.baseWebViewClient.shouldInterceptRequest(page.webView,
				"http://a.example/static/sprite.svg");
		assertEquals("image/svg+xml", svg.getMimeType());
		assertTrue(Pages.read(svg.getData()).startsWith("<svg"));
		assertNull(page.jsb.baseWebViewClient.shouldInterceptRequest(page.webView, "http://a.example/app.js"));
		// hasLocalFile gives back the last path segment for these two library URLs, keeping
		// jquery.hammer.js and hammer.js apart.
		assertEquals("jquery.hammer.js", page.jsb.baseWebViewClient.hasLocalFile("http://a.example/js/jquery.hammer.js"));
		assertEquals("hammer.js", page.jsb.baseWebViewClient.hasLocalFile("http://a.example/js/hammer.js"));
	}

	@Test
	public void telLinksDialAndOtherLinksLoadInPlace() {
		BaseWebActivity page = open("detail", "{}");
		// A tel: link is taken over (true) and opens the dialer instead of loading.
		assertTrue(page.jsb.baseWebViewClient.shouldOverrideUrlLoading(page.webView, "tel:10010"));
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10010", dial.getDataString());

		// Any other link also returns true, but it is loaded in the same WebView and starts no
		// activity.
		assertTrue(page.jsb.baseWebViewClient.shouldOverrideUrlLoading(page.webView, "http://a.example/next"));
		assertEquals("http://a.example/next", loaded(page));
		assertNull(shadowOf(page).getNextStartedActivity());

		// A device without a dialer: the link and the bridge's phone call do nothing.
		shadowOf(app).checkActivities(true);
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
		// resolves; both calls pass without that exception reaching the test.
		assertTrue(page.jsb.baseWebViewClient.shouldOverrideUrlLoading(page.webView, "tel:10010"));
		call(page, PHONE, "{\"phoneNum\":\"10086\"}", "");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void fileChooserHandsThePickedFileOrNothingToThePage() {
		BaseWebActivity page = open("detail", "{}");
		final List<Uri[]> picked = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked.add(value);
			}
		};
		Uri file = Uri.parse("content://files/1");
		// A null FileChooserParams is accepted, and the picker starts with request code 2.
		page.jsb.baseWebChromeClient.onShowFileChooser(page.webView, callback, null);
		ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(2, picker.requestCode);
		// receiveResult delivers to the page's onActivityResult: RESULT_OK with data gives a
		// one-Uri array.
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));

		page.jsb.baseWebChromeClient.onShowFileChooser(page.webView, callback, null);
		picker = shadowOf(page).getNextStartedActivityForResult();
		// A cancel with no data still answers the callback, with an empty array, and clears the
		// saved field.
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

		assertArrayEquals(new Uri[] {file}, picked.get(0));
		assertArrayEquals(new Uri[] {}, picked.get(1));
		assertNull(page.jsb.baseWebChromeClient.mUploadMessageForAndroid5);

		final List<Uri> pickedOnAndroid4 = new ArrayList<Uri>();
		page.jsb.baseWebChromeClient.openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				pickedOnAndroid4.add(value);
			}
		}, "image/*", "");
		picker = shadowOf(page).getNextStartedActivityForResult();
		// The Android 4.x path uses request code 1 and hands back a single Uri.
		assertEquals(1, picker.requestCode);
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, pickedOnAndroid4.get(0));
	}

	@Test
	public void pushMessagesAndLocationReachThePage() throws Exception {
		BaseWebActivity page = open("detail", "{}");
		Bundle data = new Bundle();
		data.putString("title", "hi");
		// The push type and its Bundle data reach the page as pushMsg, with p holding JSON text in
		// which data is a nested object.
		app.sendBroadcast(new Intent(JavascriptBridge.PUSH_MSG_ACTION).putExtra("type", "notice").putExtra("data", data));
		idle();
		JSONObject require = lastRequire(page.webView);
		assertEquals("pushMsg", require.getString("cmd"));
		JSONObject msg = new JSONObject(require.getJSONObject("params").getString("p"));
		assertEquals("notice", msg.getString("type"));
		assertEquals("hi", msg.getJSONObject("data").getString("title"));

		// A location broadcast naming this package becomes onLocationSucceed with an empty p.
		app.sendBroadcast(new Intent(JavascriptBridge.LOCATION_SUCCESS_ACTION)
				.putExtra(JavascriptBridge.PACKAGE_KEY, app.getPackageName()));
		idle();
		assertRequire(page, "onLocationSucceed", "");
	}
}
