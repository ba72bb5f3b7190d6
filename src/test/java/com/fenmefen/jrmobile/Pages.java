package com.fenmefen.jrmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fenmefen.jrmobile.javascripbridge.BaseJavascripBridge;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** Starts the manifest's launcher activity as the launcher would, and runs what it posts. */
	static BaseFragmentMainActivity startFromLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		BaseFragmentMainActivity main = (BaseFragmentMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		idle();
		return main;
	}

	/** Draws the activity's window into a PNG file. */
	static void screenshot(Activity activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The stream's text, as UTF-8. */
	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}
}
