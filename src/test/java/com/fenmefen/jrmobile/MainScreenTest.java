/*
 * Checks the launcher's main screen under Robolectric: the skin's tab bar, the first tab's title
 * bar and page, switching tabs, the badge a page sets, and results coming back from the scanner,
 * the detail page and the file chooser. It also covers the back key and the network watcher. Every
 * test starts from a fresh launch in startFromLauncher. Tests reach each tab's fragment through
 * the activity's fragment list and drive its web view's bridge with Pages.methodCall. Pages.idle
 * then runs posted UI work before the checks. What the app sent back to a page is read from the
 * last "javascript:require(...)" URL that web view loaded.
 */
package com.fenmefen.jrmobile;

import static com.fenmefen.jrmobile.Pages.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmefen.fragment.TabThreeFragment;
import com.fenmefen.jrmobile.util.NetworkUtil;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.xqbangstu.BangKeApplication;
import com.fenmefen.xqbangstu.MainActivity;

import cn.hugo.android.scanner.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private BangKeApplication app;
	private MainActivity main;
	/**
	 * The application's domain as it was before the test replaced it, so the first test can check
	 * the configured value.
	 */
	private String domain;

	@Before
	public void startFromLauncher() throws Exception {
		app = (BangKeApplication) RuntimeEnvironment.getApplication();
		domain = app.getDomain();
		// no update server here: the update check is refused at once
		app.setDomain("http://127.0.0.1:1");
		// Pages.startFromLauncher builds the manifest's launcher activity and idles the looper, so
		// the first tab's page load has already run.
		main = (MainActivity) Pages.startFromLauncher();
	}

	/**
	 * The index follows MainActivity's fragmentList, which these tests treat as matching tab order
	 * 0 to 3; the cast fails if a fragment there is not a BaseTabFragment.
	 */
	private BaseTabFragment tab(int index) {
		return (BaseTabFragment) main.fragmentList.get(index);
	}

	@Test
	public void startShowsTheSkinsTabsAndTheFirstPage() {
		assertEquals(4, app.getSkin().getTabBar().getTabList().size());
		assertEquals("http://www.app-portal.example", domain);
		assertEquals("file:///android_asset/html", app.getHtmlPath());

		MyTabBar tabBar = (MyTabBar) main.findViewById(R.id.main_tabbar);
		String[] names = {"学习", "发现", "社交", "个人中心"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], tabBar.getTabTextviews().get(i).getText().toString());
		}
		// At start only the first tab's layout is expected to be selected.
		assertTrue(tabBar.getRelativeLayouts().get(0).isSelected());

		View page = main.findViewById(R.id.main_content);
		TextView title = (TextView) page.findViewById(R.id.title_text);
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertTrue(page.findViewById(R.id.title_rl).getBackground() instanceof BitmapDrawable);
		// The first tab's URL still uses the portal address even though setDomain changed the
		// domain before launch, so the page's address does not follow setDomain.
		assertEquals("http://www.app-portal.example/xingqubang/xingqubang/Admin/Study/index",
				shadowOf(tab(0).webView).getLastLoadedUrl());
	}

	@Test
	public void clickingTabThreeShowsOnlyItsPage() {
		MyTabBar tabBar = (MyTabBar) main.findViewById(R.id.main_tabbar);
		// Child 2 of the tab bar is the third tab; the click goes through the bar's own listener,
		// and idle runs the posted switch.
		tabBar.getChildAt(2).performClick();
		idle();

		// Both the layout and the text of each tab must agree: only index 2 is selected.
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 2, tabBar.getRelativeLayouts().get(i).isSelected());
			assertEquals(i == 2, tabBar.getTabTextviews().get(i).isSelected());
		}
		assertTrue(tab(2) instanceof TabThreeFragment);
		assertTrue(tab(2).isVisible());
		// Switching hides the previous fragment rather than removing it, so tab(0) still exists
		// and reports hidden.
		assertTrue(tab(0).isHidden());
		assertEquals("http://www.app-portal.example/xingqubang/xingqubang/Admin/Social/index",
				shadowOf(tab(2).webView).getLastLoadedUrl());
	}

	@Test
	public void setTabNumShowsAndHidesTheBadge() {
		TextView badge = ((MyTabBar) main.findViewById(R.id.main_tabbar)).getBadgeViews().get(1);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// A count of "5" for tab 1 sets badge 1's text and makes it visible.
		setTabNum("{\"p\":{\"tab\":1,\"count\":\"5\"}}");
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// A tab index past the four badges must leave badge 1's text unchanged and must not throw.
		setTabNum("{\"p\":{\"tab\":9,\"count\":\"7\"}}");
		assertEquals("5", badge.getText().toString());

		// A count of "0" hides the badge again.
		setTabNum("{\"p\":{\"tab\":1,\"count\":\"0\"}}");
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	private void setTabNum(String param) {
		// Method code 1 << 18 goes through the first tab's bridge with an empty callback name;
		// idle lets the posted badge update run.
		Pages.methodCall(tab(0).webView).doCall(1 << 18, param, "");
		idle();
	}

	@Test
	public void theFirstTabsPageGetsScanPageAndFileResultsBack() throws Exception {
		WebView page = tab(0).webView;
		// Method 1 << 16 with callback onTabScan makes the activity start the scanner for a
		// result; the callback name comes back in the page's require call.
		Pages.methodCall(page).doCall(1 << 16, "", "onTabScan");
		idle();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// The scanner's form: child 0 is the text field, child 1 the button that finishes with the
		// entered code.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("code-7");
		form.getChildAt(1).performClick();
		// Robolectric does not deliver activity results by itself; receiveResult hands the
		// scanner's result code and intent to the main activity, which routes them to the first
		// tab's page.
		shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		JSONObject require = Pages.lastRequire(page);
		assertEquals("callBackJS", require.getString("cmd"));
		assertEquals("onTabScan", require.getJSONObject("params").getString("callBack"));
		assertEquals("code-7", require.getJSONObject("params").getString("p"));

		// Method 0 with f set to "detail" starts a BaseWebActivity for a result.
		Pages.methodCall(page).doCall(0, "{\"f\":\"detail\",\"p\":\"{}\"}", "");
		idle();
		started = shadowOf(main).getNextStartedActivityForResult();
		BaseWebActivity opened = Robolectric.buildActivity(BaseWebActivity.class, started.intent).setup().get();
		// Method 16 in the opened page sets its result from jsFunName and p; back on the main
		// screen, jsFunName becomes the require call's cmd and p its param.
		Pages.methodCall(opened.webView).doCall(16, "{\"jsFunName\":\"onPicked\",\"p\":\"item-43\"}", "");
		idle();
		shadowOf(main).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		require = Pages.lastRequire(page);
		assertEquals("onPicked", require.getString("cmd"));
		assertEquals("item-43", require.getJSONObject("params").getString("p"));

		final List<Uri[]> picked = new ArrayList<Uri[]>();
		// Calls the first tab's chrome client directly, as the web view would for a file input;
		// the callback collects the Uri array it is given.
		tab(0).jsb.baseWebChromeClient.onShowFileChooser(page, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked.add(value);
			}
		}, null);
		started = shadowOf(main).getNextStartedActivityForResult();
		Uri file = Uri.parse("content://files/9");
		// A RESULT_OK intent whose data is one content URI must arrive as a one-element array.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, picked.get(0));
	}

	@Test
	public void firstBackPressAsksForASecond() {
		// Only one key-down is sent, so the activity answers with a toast and stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void networkWatchFollowsTheActiveNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network must set NetworkUtil.bNetWorkOK false; waitFor keeps idling
		// and polling because the change is not seen at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		Pages.waitFor(() -> !NetworkUtil.bNetWorkOK);

		// Restoring the saved NetworkInfo must set the flag back to true.
		shadowOf(cm).setActiveNetworkInfo(network);
		Pages.waitFor(() -> NetworkUtil.bNetWorkOK);
	}
}
