/*
 * Activity base that holds the title, skin and page paths shared by screens, and prepares their
 * WebView. initJRMobileView expects webView and htmlPath to be assigned first. It then tags the
 * user agent with the installed version name and loads htmlPath.
 */
package com.fenmefen.jrmobile;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Title;

public class BaseActivity extends Activity implements IViewInit {

	protected Title title;
	protected Skin skin;
	protected String skinPath;
	protected String htmlPath;

	protected WebView webView;

	protected BaseApplication baseApplication;

	@Override
	public void initJRMobileView() {
		// The 00 alpha byte makes the background fully transparent.
		webView.setBackgroundColor(0x00f7f7f7);
		String ua = webView.getSettings().getUserAgentString();
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			webView.getSettings().setUserAgentString(ua + "; JRMobile /"+ pi.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			webView.getSettings().setUserAgentString(ua + "; JRMobile /unknow");
		}

		webView.loadUrl(htmlPath);
	}

}
