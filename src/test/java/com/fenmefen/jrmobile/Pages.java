package com.fenmefen.jrmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenmefen.jrmobile.javascripbridge.BaseJavascripBridge;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Drives a web view's bridge as its page would, and reads what the app told the page. */
final class Pages {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The object the app added to the web view as "methodCall". */
	static BaseJavascripBridge methodCall(WebView webView) {
		return (BaseJavascripBridge) shadowOf(webView).getJavascriptInterface("methodCall");
	}

	/** The last require({cmd, serial, params}) the app sent to the page. */
	static JSONObject lastRequire(WebView webView) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		if (!url.startsWith("javascript:require(")) {
			throw new AssertionError("no require call, last URL: " + url);
		}
		return new JSONObject(url.substring("javascript:require(".length(), url.length() - 1));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds of background work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
