/*
 * Host activity for the tab screens. onCreate sets the layout and registers a receiver for
 * update-complete and tab-badge broadcasts. initTab builds one fragment per skin tab, shows the
 * first, wires tab clicks to switchContent, then starts the update check. That check's messages 1
 * and 2 reach this activity's handler and, once confirmed, open the download screen. mContent
 * tracks the visible fragment for switching and result forwarding, and the receiver is
 * unregistered in onDestroy.
 */
package com.fenmefen.jrmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.view.MyTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 框架
 * 
 */
public class BaseFragmentMainActivity extends FragmentActivity implements
		View.OnClickListener {

	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;

	protected List<Fragment> fragmentList = new ArrayList<Fragment>();

	protected MainReceiver mainReceiver = new MainReceiver();

	/**
	 * The fragment currently shown. It is null until initTab runs, and both switchContent and
	 * onActivityResult use it.
	 */
	protected Fragment mContent;

	protected MyTabBar myTabBar;
	protected TabBar tabBar;
	protected Skin skin;
	protected String skinPath;

	BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment_main);
		registerUpdateReceiver();
	}

	public void registerUpdateReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BaseApplication.UPDATE_SUCCESS_ACTIION);
		myIntentFilter.addAction(JavascriptBridge.JS_SET_TAB_NUM_ACTION); // 设置Tab上的提示数字
		// Only senders holding the bridge's permission can reach the receiver, which also checks
		// the package extra.
		registerReceiver(mainReceiver, myIntentFilter, JavascriptBridge.broadcastPermission(this), null);
	}

	protected void initTab() {
		try {
			baseApplication = (BaseApplication) getApplication();
			skin = baseApplication.getSkin();
			tabBar = skin.getTabBar();

			myTabBar = (MyTabBar) findViewById(R.id.main_tabbar);

			List<Tab> tablist = tabBar.getTabList();
			for (int i = 0; i < tablist.size(); i++) {
				Tab tab = tablist.get(i);
				// Each tab names a fragment class. Class.newInstance needs a public no-argument
				// constructor, and any failure skips the rest of the setup through the catch
				// below.
				Fragment fragment = (Fragment) Class.forName(tab.getFile()).newInstance();
				fragmentList.add(fragment);
			}

			myTabBar.setClickTabListener(new MyTabBar.ClickTabListener() {
				@SuppressWarnings("unused")
				@Override
				public void onClickTabListener(View view, int item) {
					// item is used as the index into fragmentList, which follows the skin's tab
					// order.
					Fragment fragment = fragmentList.get(item);
					switchContent(fragment);

				}
			});

			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// replace is used only for the first tab. Later tabs are added or shown by
			// switchContent, which hides rather than removes, so each tab's fragment keeps its
			// view.
			mFragmentTransaction.replace(R.id.main_content, fragmentList.get(0));
			mFragmentTransaction.commit();
			mContent = fragmentList.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when tab setup failed, since it is outside the try.
		baseApplication.checkUpdate(this, baseApplication.getDomain(), handler);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			switch (type) {
			// 应用内升级
			case 1:
				// Message 1 carries a skin package url; confirming opens the download screen in
				// html-update mode.
				String url = msg.obj.toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentMainActivity.this);
				builder.setMessage("确认更新到最新版本吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(BaseFragmentMainActivity.this, DownLoadProgressActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("type", DownLoadProgressActivity.HTMLUPDATE);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			case 2:
				// Message 2 carries an installer url and opens the same screen in installer mode.
				String apkUrl = msg.obj.toString();
				AlertDialog.Builder apkBuilder = new AlertDialog.Builder(BaseFragmentMainActivity.this);
				apkBuilder.setMessage("确认更新到最新版本吗？");
				apkBuilder.setTitle("提示");
				apkBuilder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(BaseFragmentMainActivity.this, DownLoadProgressActivity.class);
								intent.putExtra("url", apkUrl);
								intent.putExtra("type", DownLoadProgressActivity.APKUPDATE);
								startActivity(intent);
							}
						});
				apkBuilder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				apkBuilder.create().show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销广播
		unregisterReceiver(mainReceiver);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mContent.onActivityResult(requestCode, resultCode, data); // 交给当前显示的Tab页面
	}

	/**
	 * Reselecting the current fragment does nothing. Otherwise the current one is hidden and the
	 * target is added on first use or shown again. For example, going from tab 0 to tab 2 adds tab
	 * 2, and returning to tab 0 only shows it.
	 */
	public void switchContent(Fragment to) {

		if (mContent != to) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				mFragmentTransaction.hide(mContent).add(R.id.main_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				mFragmentTransaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = to;
		}
	}

	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms exit. Starting from exitTime 0, a press at 10000
			// gives 10000, so it only shows the toast and records 10000. A second press at 11500
			// gives 1500 and exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}

			// Returning true consumes the back key, so the default handling does not close the
			// activity on the first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("package")) { // 只接受本应用的消息
				Log.e("JSBReceiver", intent.getStringExtra("package"));

				if (intent.getStringExtra("package").equals(getPackageName())) {

					// 更新完成后关闭
					if (intent.getAction().equals(BaseApplication.UPDATE_SUCCESS_ACTIION)) {
						// Closes this screen after a package update, and the application then
						// relaunches the app.
						finish();
					}

					// 设置Tab上的提示数字
					if (intent.getAction().equals(JavascriptBridge.JS_SET_TAB_NUM_ACTION)) {
						Log.w("MainReceiver", "context=" + context);
						// A missing tab extra yields -1, which the bounds check rejects.
						int tab = intent.getIntExtra("tab", -1);
						String count = intent.getStringExtra("count");

						List<TextView> badgeList = myTabBar.getBadgeViews();
						if (tab >= 0 && badgeList.size() > tab) { // 避免索引越界
							TextView badgeView = badgeList.get(tab);
							badgeView.setText(count);

							// A count of "0" hides the badge. Any other value pulses it once,
							// scaling to 1.5 around its horizontal centre and bottom edge over 120
							// ms and then reversing back.
							if (count.equals("0")) {
								badgeView.setVisibility(View.INVISIBLE);
							} else {
								ScaleAnimation s = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1.0f);
								s.setDuration(120);
								s.setRepeatMode(Animation.REVERSE);
								s.setZAdjustment(Animation.ZORDER_NORMAL);
								s.setRepeatCount(1);
								badgeView.startAnimation(s);
								badgeView.setVisibility(View.VISIBLE);
							}

						}
					}
				}
			}
		}
	}

}
