/*
 * Checks the bridge methods that reach outside services, namely payment, sharing, the push alias
 * and the scanner, from a detail BaseWebActivity. JUnit builds each test's own page in the field
 * initializer. Each test sends a method code through that page's "methodCall" bridge with call,
 * which also runs the main looper. It then inspects either the activity the page started or the
 * last require command the app loaded into the web view.
 */
package com.fenmefen.jrmobile;

import static com.fenmefen.jrmobile.Pages.idle;
import static com.fenmefen.jrmobile.Pages.lastRequire;
import static com.fenmefen.jrmobile.Pages.methodCall;
import static com.fenmefen.jrmobile.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.hugo.android.scanner.CaptureActivity;
import cn.jpush.android.api.JPushInterface;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Pay, share, push alias and scan, through the app's bridge to the outside services' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	/**
	 * Method codes the bridge dispatches on; each is a single bit, PAY being 1 << 5.
	 */
	private static final int PAY = 32, SHARE = 1 << 7, LOGIN_SUCCEED_RESULT = 1 << 12, LOGIN_OUT = 1 << 14,
			SCAN = 1 << 16;

	/**
	 * Opened with html "detail" and an empty JSON param.
	 */
	private final BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class).putExtra("html", "detail").putExtra("param", "{}"))
			.setup().get();

	/**
	 * Draining the main looper after the bridge call makes work the bridge posted to the UI thread
	 * finish before any assertion.
	 */
	private void call(int method, String param, String callback) {
		methodCall(page.webView).doCall(method, param, callback);
		idle();
	}

	private JSONObject lastCommand() throws Exception {
		return lastRequire(page.webView);
	}

	@Test
	public void payAnswersThePageWithThePaymentResult() throws Exception {
		call(PAY, "{\"signData\":\"partner=\\\"1\\\"\",\"sign\":\"a+b\",\"signType\":\"RSA\"}", "");
		// The payment answer comes back off the main thread, so the test polls for a payResult URL
		// instead of idling once.
		waitFor(() -> shadowOf(page.webView).getLastLoadedUrl().contains("payResult"));
		JSONObject require = lastCommand();
		assertEquals("payResult", require.getString("cmd"));
		assertTrue(require.getJSONObject("params").getString("p").startsWith("resultStatus={6001};"));
	}

	@Test
	public void shareOpensTheShareSheetWithTitleTextAndLink() {
		// With a url, the share text is the content and the url joined by a newline, and the title
		// becomes the subject.
		call(SHARE, "{\"content\":\"学习打卡\",\"url\":\"http://a.example/s\",\"picsURL\":\"http://a.example/p.png\",\"title\":\"分享\"}", "");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("学习打卡\nhttp://a.example/s", send.getStringExtra(Intent.EXTRA_TEXT));

		// Without a url, no activity is started at all.
		call(SHARE, "{\"content\":\"c\",\"picsURL\":\"p\",\"title\":\"t\"}", "");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void loginSetsThePushAliasAndLogoutClearsIt() throws Exception {
		call(LOGIN_SUCCEED_RESULT, "{\"p\":{\"mobile\":\"13800000000\"}}", "");
		// The alias is set during the call itself; the further idle runs work posted while call
		// was idling, such as the onLoginSucceed command.
		assertEquals("13800000000", JPushInterface.alias);
		idle();
		assertEquals("onLoginSucceed", lastCommand().getString("cmd"));

		call(LOGIN_OUT, "", "");
		// Logout sets the alias to an empty string, not null.
		assertEquals("", JPushInterface.alias);
		idle();
		assertEquals("onLoginOut", lastCommand().getString("cmd"));
	}

	@Test
	public void scanResultReachesThePageCallback() throws Exception {
		// The callback name "cb" travels in the scanner's start intent under
		// INTENT_DATA_CALLBACK_KEY and comes back as params.callBack.
		call(SCAN, "", "cb");
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("cb", started.intent.getStringExtra(JavascriptBridge.INTENT_DATA_CALLBACK_KEY));

		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("hello");
		// The form's button finishes the scanner with the text field's content as its result.
		form.getChildAt(1).performClick();
		assertTrue(scanner.isFinishing());

		// The result is handed to the page by hand, as Robolectric does not deliver it.
		shadowOf(page).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		JSONObject require = lastCommand();
		assertEquals("callBackJS", require.getString("cmd"));
		assertEquals("cb", require.getJSONObject("params").getString("callBack"));
		assertEquals("hello", require.getJSONObject("params").getString("p"));
	}
}
