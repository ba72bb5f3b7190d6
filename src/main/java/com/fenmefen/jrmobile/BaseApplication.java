/*
 * Holds app-wide web state. onCreate picks the external download folder, and init chooses
 * downloaded or bundled html and skin folders, reads the domain script and parses skin.xml.
 * checkUpdate, downLoadHTML and downLoadAPK each run on a new thread and report to the caller's
 * Handler with message codes. A package download unzips in place, re-runs init, broadcasts
 * completion and relaunches the app. A one-second timer keeps the shared network flag current.
 */
package com.fenmefen.jrmobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.util.FileUtiles;
import com.fenmefen.jrmobile.util.NetworkUtil;
import com.fenmefen.jrmobile.util.PTTJDownLoadUtil;
import com.fenmefen.jrmobile.util.SkinUtil;
import com.fenmefen.jrmobile.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends android.app.Application {

	protected String domain = "";

	protected String htmlPath = "";
	protected String skinPath = "";

	public static final String UPDATE_SUCCESS_ACTIION = "com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION";// 皮肤更新完成
	public static final int UNZIP_SUCCESS = 5; // 解压成功
	public static final int UNZIP_ERROR = 4; // 解压失败
	public static final int APK_SUCCESS = 6; // 安装包下载成功

	/**
	 * Stays empty if external storage is unavailable, so derived paths become root-relative; for
	 * example, the html folder resolves to /html.
	 */
	private static String DOWNLOAD_PATH = ""; // 初始化下载路径
	private static String SKIN_FLODER_NAME = "skin"; // 皮肤文件夹名字
	private static String HTML_FLODER_NAME = "html"; // HTML文件夹名字
	private static String SKIN_XML_FILE_NAME = "skin.xml"; // skin.xml文件名字

	private static String CHECK_UPDATE_FILE_PATH = "/uploads/Download/update"; // 检查更新文件的链接

	private static String SAVE_UPDATE_FILE_NAME = "skin.zip"; // 保存到本地的皮肤包的名字
	private static String SAVE_UPDATE_APK_NAME = "xingqubangstu.apk"; // 保存到本地的安装包的名字
	private static String DOMAIN_FILE_NAME = "localhost.js"; // 存储域名js的名字

	protected Skin skin;

	public Context context;

	// 网络检测定时任务只能调度一次，init 会在更新后再次调用
	private boolean timerStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		File f = getExternalFilesDir(null);
		if (f != null) {
			DOWNLOAD_PATH = f.getAbsolutePath();
		}
		init(this);
	}

	private void init(Context con) {
		// Set before the timer starts, because the handler reads it on each tick.
		this.context = con;
		if (!timerStarted) {
			// Scheduling an already scheduled TimerTask throws IllegalStateException. The first
			// tick runs at once, then every 1000 ms.
			timer.schedule(task, 0, 1000);
			timerStarted = true;
		}

		// html
		FileUtiles fileUtiles = new FileUtiles(con);
		htmlPath = DOWNLOAD_PATH + "/" + HTML_FLODER_NAME;
		File file = new File(htmlPath);
		if (!file.exists()) {
			htmlPath = "file:///android_asset/" + HTML_FLODER_NAME;
			domain = fileUtiles.getFromAssets(HTML_FLODER_NAME + "/"+ DOMAIN_FILE_NAME);
		} else {
			htmlPath = "file://" + htmlPath;
			domain = fileUtiles.getStorageDirectoryFile(DOWNLOAD_PATH + "/"+ HTML_FLODER_NAME + "/"+ DOMAIN_FILE_NAME, BaseApplication.this);
		}

		InputStream is = null;
		try {
			// The skin follows the same rule, but skinPath stays a plain file path when downloaded
			// and takes the asset URL form otherwise.
			skinPath = DOWNLOAD_PATH + "/" + SKIN_FLODER_NAME;
			File skinFile = new File(skinPath);
			if (skinFile.exists()) {
				is = new FileInputStream(skinPath + "/" + SKIN_XML_FILE_NAME);
			} else {
				skinPath = "file:///android_asset/" + SKIN_FLODER_NAME;
				is = getAssets().open(SKIN_FLODER_NAME + "/" + SKIN_XML_FILE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		skin = SkinUtil.parse(is);
	}

	/**
	 * Fetches the update descriptor from domain plus the fixed path. An app update wins, so when
	 * one is offered the return skips the skin check.
	 */
	public void checkUpdate(final Context con, final String domain, final Handler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String updateURL = domain + CHECK_UPDATE_FILE_PATH;
					PTTJDownLoadUtil pttjDownLoadUtil = new PTTJDownLoadUtil(BaseApplication.this, handler);
					String jsonStr = pttjDownLoadUtil.gettextfilestring(updateURL);
					if (!TextUtils.isEmpty(jsonStr)) {
						JSONObject json = new JSONObject(jsonStr);

						// APK更新
						if (json.has("apkUrl") && json.has("apkVersion")) {
							String apkVer = json.getString("apkVersion");
							int code = getPackageManager().getPackageInfo(BaseApplication.this.getPackageName(), 0).versionCode;

							// An installed versionCode of 3 against an apkVersion of "4" gives 3 <
							// 4.0, so message 2 carries apkUrl.
							if (code < Float.parseFloat(apkVer)) {
								String apkUrl = json.getString("apkUrl");
								Message message = handler.obtainMessage();
								message.what = 2;
								message.obj = apkUrl;
								message.sendToTarget();
								return;
							}
						}

						// 皮肤更新
						if (json.has("url") && json.has("version")) {
							String ver = json.getString("version");
							// A local version of "1.2" against "1.3" sends message 1 with the
							// package url; equal or older versions send nothing.
							if (Float.parseFloat(skin.getVersion()) < Float.parseFloat(ver)) {
								String url = json.getString("url");
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = url;
								message.sendToTarget();
							}
						}
					}
				} catch (JSONException e) {
					// Parse, network and lookup failures are only printed, and the handler gets no
					// message.
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * Saves the package as skin.zip in DOWNLOAD_PATH and unzips it into the same folder, where the
	 * next init looks for html and skin.
	 */
	public void downLoadHTML(final String url, final Handler handler) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PTTJDownLoadUtil pttjDownLoadUtil = new PTTJDownLoadUtil(BaseApplication.this, handler);
					Boolean result = pttjDownLoadUtil.downFiletoSDCard(url, DOWNLOAD_PATH, SAVE_UPDATE_FILE_NAME);

					// 下载成功
					if (result) {
						// 解压
						File file = new File(DOWNLOAD_PATH + "/" + SAVE_UPDATE_FILE_NAME);
						ZipUtils.upZipFile(file, DOWNLOAD_PATH);
						Message message = handler.obtainMessage();
						message.what = UNZIP_SUCCESS;
						message.sendToTarget();

						// init runs first so that htmlPath already names the unpacked folder when
						// the bridge takes it. The timer flag stops a second schedule.
						init(BaseApplication.this);
						JavascriptBridge.domain = htmlPath;

						Intent receiveIntent = new Intent();
						receiveIntent.setAction(UPDATE_SUCCESS_ACTIION);
						receiveIntent.putExtra("package", getPackageName());
						// The package extra lets receivers ignore other apps. The host activity
						// finishes on this action, then the launch intent reopens the app with
						// CLEAR_TOP.
						sendBroadcast(receiveIntent, JavascriptBridge.broadcastPermission(BaseApplication.this));

						Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);

					}
				} catch (ZipException e) {
					// ZipException must be caught before its superclass IOException; both report
					// UNZIP_ERROR.
					e.printStackTrace();
					Message message = handler.obtainMessage();
					message.what = UNZIP_ERROR;
					message.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					Message message = handler.obtainMessage();
					message.what = UNZIP_ERROR;
					message.sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Opens the system installer once the file exists; a failed download sends nothing to the
	 * handler.
	 */
	public void downLoadAPK(final String url, final Handler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PTTJDownLoadUtil pttjDownLoadUtil = new PTTJDownLoadUtil(BaseApplication.this, handler);
				Boolean result = pttjDownLoadUtil.downFiletoSDCard(url, DOWNLOAD_PATH, SAVE_UPDATE_APK_NAME);
				if (result) {
					File file = new File(DOWNLOAD_PATH + "/" + SAVE_UPDATE_APK_NAME);
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is needed because the start comes from the application context,
						// not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + file.toString()),
								"application/vnd.android.package-archive");
						startActivity(intent);
						Message message = handler.obtainMessage();
						message.what = APK_SUCCESS;
						message.sendToTarget();
					}
				}
			}
		});
		thread.start();
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public Skin getSkin() {
		return skin;
	}

	public String getSkinPath() {
		return skinPath;
	}

	/**
	 * Built on the main thread along with the application, so network checks run on its looper;
	 * only what 1 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				NetworkUtil.bNetWorkOK = NetworkUtil
						.isNetworkAvailable(context);
			}
			super.handleMessage(msg);
		}
	};

	Timer timer = new Timer();

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
}
