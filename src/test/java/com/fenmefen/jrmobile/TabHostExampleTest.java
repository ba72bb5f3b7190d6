/*
 * Checks the example TabHost main screen and its tab activities under Robolectric with the
 * RealTabHost shadows. start registers both tab activity classes with the shadow package manager
 * before it builds the main activity. ExampleRun and the skin test here also call start. Tests
 * reach tab views through the TabWidget and tab activities through the LocalActivityManager by tab
 * tag. They drive each page's bridge with Pages.methodCall.
 */
package com.fenmefen.jrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenmefen.example.ExampleMainActivity;
import com.fenmefen.example.ExampleTabActivity;
import com.fenmefen.example.RealTabHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The TabHost main screen and the tab page, through the library's example caller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.NoSdkSandbox.class})
public class TabHostExampleTest {

	// State sets for resolving selectors: the selected state, and an empty set that matches the
	// default item.
	private static final int[] SELECTED = {android.R.attr.state_selected};
	private static final int[] NOT_SELECTED = {};

	private ExampleMainActivity main;
	private TabHost tabHost;

	/** Starts the example; its tab activities are made known to the package manager. */
	static ExampleMainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(app, ExampleTabActivity.class));
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(app, ExampleTabActivity.Search.class));
		return Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
	}

	// Only the class and package names are filled in, which addOrUpdateActivity needs to register
	// the class.
	private static android.content.pm.ActivityInfo activity(Application app, Class<?> type) {
		android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
		info.name = type.getName();
		info.packageName = app.getPackageName();
		return info;
	}

	@Before
	public void startExample() {
		main = start();
		tabHost = (TabHost) main.findViewById(R.id.tabhost);
	}

	private View tab(int index) {
		return tabHost.getTabWidget().getChildTabViewAt(index);
	}

	// Sets the selector's state and reads the item that matches it; the cast fails if that item is
	// not a plain ColorDrawable.
	private static int color(StateListDrawable background, int[] state) {
		background.setState(state);
		return ((ColorDrawable) background.getCurrent()).getColor();
	}

	@Test
	public void tabsFollowTabsXmlAndSwitchingSelectsOnlyTheNewTab() {
		assertEquals(2, tabHost.getTabWidget().getTabCount());
		TextView first = (TextView) tab(0).findViewById(R.id.tab_name);
		assertEquals("附近", first.getText().toString());
		assertEquals("搜索", ((TextView) tab(1).findViewById(R.id.tab_name)).getText().toString());
		// Selected and default text colors are read from the tab name's color state list without
		// changing the view's state.
		assertEquals(Color.parseColor("#1565C0"), first.getTextColors().getColorForState(SELECTED, 0));
		assertEquals(Color.parseColor("#757575"), first.getTextColors().getColorForState(NOT_SELECTED, 0));
		StateListDrawable background = (StateListDrawable) tab(0).findViewById(R.id.tab_rl).getBackground();
		assertEquals(Color.parseColor("#E3F2FD"), color(background, SELECTED));
		assertEquals(Color.WHITE, color(background, NOT_SELECTED));
		assertEquals(0, tabHost.getCurrentTab());
		// Before switching, the search tab's activity does not exist yet: it is created only when
		// its tab is first selected.
		assertNull(main.getLocalActivityManager().getActivity("搜索"));

		// Selecting tab 1 creates the Search activity and moves the selected state to both the
		// name and the icon of tab 1, clearing it from tab 0.
		tabHost.setCurrentTab(1);
		assertTrue(main.getLocalActivityManager().getActivity("搜索") instanceof ExampleTabActivity.Search);
		assertTrue(tab(1).findViewById(R.id.tab_name).isSelected());
		assertTrue(tab(1).findViewById(R.id.tab_icon).isSelected());
		assertFalse(tab(0).findViewById(R.id.tab_name).isSelected());
		assertFalse(tab(0).findViewById(R.id.tab_icon).isSelected());
	}

	@Test
	public void tabPageShowsTheSkinnedTitleBarAndAnswersThePage() throws Exception {
		// Tab activities are looked up by the tag given to their tab, which here is the tab's
		// displayed name.
		ExampleTabActivity page = (ExampleTabActivity) main.getLocalActivityManager().getActivity("附近");
		assertTabPage(page, "file:///android_asset/html/home.html", false);

		tabHost.setCurrentTab(1);
		ExampleTabActivity search = (ExampleTabActivity) main.getLocalActivityManager().getActivity("搜索");
		// The first page shows the title bar and the second the search bar; both load a page from
		// the assets html folder.
		assertTabPage(search, "file:///android_asset/html/search.html", true);
	}

	@Test
	public void tabPageTakesTheTitleImageOfADownloadedSkin() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		File skin = new File(app.getExternalFilesDir(null), "skin");
		skin.mkdirs();
		for (String name : new String[] {"skin.xml", "title_background.png", "title_left.png", "search_icon.png"}) {
			// Copies the bundled skin files into the external "skin" folder, then calls onCreate
			// again so the application reads its skin from there; getSkinPath must then point at
			// that folder.
			Files.copy(app.getAssets().open("skin/" + name), new File(skin, name).toPath());
		}
		app.onCreate();
		assertEquals(skin.getPath(), app.getSkinPath());

		// A new start after the reload, so the tab page is built with the copied skin's title
		// image.
		ExampleTabActivity page = (ExampleTabActivity) start().getLocalActivityManager().getActivity("附近");
		assertTrue(((BitmapDrawable) page.titleLayout.getBackground()).getBitmap() != null);
	}

	private static void assertTabPage(BaseTabActivity page, String url, boolean search) throws Exception {
		assertEquals(search ? View.GONE : View.VISIBLE, page.titleLayout.getVisibility());
		assertEquals(search ? View.VISIBLE : View.GONE, page.searchLayout.getVisibility());
		assertTrue(((BitmapDrawable) page.titleLayout.getBackground()).getBitmap() != null);
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		// Method 1 << 8 sets the title text and 1 << 10 the right button text, each from p.title;
		// one idle runs both posted updates.
		Pages.methodCall(page.webView).doCall(1 << 8, "{\"p\":{\"title\":\"附近的人\"}}", "");
		Pages.methodCall(page.webView).doCall(1 << 10, "{\"p\":{\"title\":\"筛选\"}}", "");
		Pages.idle();
		assertEquals("附近的人", page.titleTextView.getText().toString());
		assertEquals("筛选", page.rightButton.getText().toString());
		// Clicking the right button must send onRightBtnClick to the page as a require command.
		page.rightButton.performClick();
		assertEquals("onRightBtnClick", Pages.lastRequire(page.webView).getString("cmd"));
	}
}
