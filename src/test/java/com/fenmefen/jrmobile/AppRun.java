package com.fenmefen.jrmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenmefen.jrmobile.view.MyTabBar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		BaseFragmentMainActivity main = (BaseFragmentMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		Pages.idle();

		System.out.println("application: " + app.getClass().getName() + ", launcher: " + launcher.getName());
		for (android.widget.TextView name : ((MyTabBar) main.findViewById(R.id.main_tabbar)).getTabTextviews()) {
			System.out.println("tab: " + name.getText());
		}
		System.out.println("shown tab loads: " + shadowOf(((BaseFragment) main.mContent).webView).getLastLoadedUrl());

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/app.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/app.png");
	}
}
