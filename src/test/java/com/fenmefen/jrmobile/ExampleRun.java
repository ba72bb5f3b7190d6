package com.fenmefen.jrmobile;

import android.widget.TabHost;
import android.widget.TextView;

import com.fenmefen.example.ExampleMainActivity;
import com.fenmefen.example.RealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the library's TabHost example in Robolectric: prints its tabs, switches to the second and
 * prints which tab is selected, and saves target/example.png.
 * Run it with: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.NoSdkSandbox.class})
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ExampleMainActivity main = TabHostExampleTest.start();
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		printTabs(tabHost);
		System.out.println("switching to the second tab");
		tabHost.setCurrentTab(1);
		Pages.idle();
		printTabs(tabHost);

		Pages.screenshot(main, "target/example.png");
		System.out.println("screenshot: target/example.png");
	}

	private static void printTabs(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			TextView name = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_name);
			System.out.println("tab: " + name.getText() + (name.isSelected() ? " (selected)" : ""));
		}
	}
}
