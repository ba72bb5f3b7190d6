/*
 * Fragment counterpart of the activity base, keeping the web view, skin and page paths for a tab.
 * initJRMobileView readies the WebView and appends the installed version name to its user agent
 * before loading htmlPath, so webView must be set beforehand.
 */
package com.fenmefen.jrmobile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Title;

/**
 * JRMobile中框架Fragment基类</p> 存储Fragment中必须用到的数据和网页皮肤存储路径</p> 实现所有Fragment(Tab)中方法和抽象</p>
 * 
 */
public class BaseFragment extends Fragment implements IViewInit{

	protected WebView webView;
	protected Title title;

	protected String skinPath;
	protected String htmlPath = "";

	protected Skin skin;
	protected BaseApplication baseApplication;

	@Override
	public void initJRMobileView() {
		webView.setBackgroundColor(0x00f7f7f7);
		String ua = webView.getSettings().getUserAgentString();
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			webView.getSettings().setUserAgentString(ua + "; JRMobile /"+ pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, a fixed placeholder replaces the version so the page
			// still loads.
			webView.getSettings().setUserAgentString(ua + "; JRMobile /unknow");
		}

		webView.loadUrl(htmlPath);
	}
}
