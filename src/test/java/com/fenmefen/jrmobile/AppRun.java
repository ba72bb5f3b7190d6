package com.fenmefen.jrmobile;

import static org.robolectric.Shadows.shadowOf;

import com.fenmefen.jrmobile.view.MyTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a user would: the manifest's application and launcher
 * activity. Prints the tabs and the page the shown tab loads, and saves target/app.png.
 * Run it with: mvn -B test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		BaseFragmentMainActivity main = Pages.startFromLauncher();

		System.out.println("application: " + app.getClass().getName() + ", launcher: " + main.getClass().getName());
		for (android.widget.TextView name : ((MyTabBar) main.findViewById(R.id.main_tabbar)).getTabTextviews()) {
			System.out.println("tab: " + name.getText());
		}
		System.out.println("shown tab loads: " + shadowOf(((BaseFragment) main.mContent).webView).getLastLoadedUrl());

		Pages.screenshot(main, "target/app.png");
		System.out.println("screenshot: target/app.png");
	}
}
