/*
 * Fetches HTTP resources with 10-second connect and read timeouts: gettextfilestring returns a
 * body as UTF-8 text, and downFiletoSDCard streams a body into a file while reporting to the
 * handler. Both go through copy, which reports progress only for a positive total, so text fetches
 * send no messages. These calls block on the network, so Android requires them off the main
 * thread.
 */
package com.fenmefen.jrmobile.util;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具: 读取更新信息, 下载皮肤包和安装包。
 * 下载时告诉 handler: 2 已下载的比例(Float), 3 下载完成, 1 下载失败。
 */
public class PTTJDownLoadUtil {

	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_PROGRESS = 2;
	private static final int DOWNLOAD_FINISH = 3;

	private static final int TIMEOUT = 10000;

	private Handler handler;

	public PTTJDownLoadUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	/** 网络文本文件的内容, 失败时返回 "" */
	public String gettextfilestring(String url) {
		try {
			InputStream is = open(url).getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(is, out, -1);
			} finally {
				is.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 下载文件保存为 dir/fileName, 成功返回 true */
	public Boolean downFiletoSDCard(String url, String dir, String fileName) {
		try {
			HttpURLConnection conn = open(url);
			// getContentLength is -1 when the server sends no length; copy then reports no
			// progress, only the finish or error message.
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			try {
				new File(dir).mkdirs();
				OutputStream out = new FileOutputStream(new File(dir, fileName));
				try {
					copy(is, out, total);
				} finally {
					out.close();
				}
			} finally {
				is.close();
			}
			handler.obtainMessage(DOWNLOAD_FINISH).sendToTarget();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException lands here, including a timeout or a file that cannot be created.
			handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
			return false;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** total 大于 0 时每读一块告诉 handler 已下载的比例 */
	private void copy(InputStream in, OutputStream out, int total) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			done += len;
			if (total > 0) {
				// The cast applies to done first, so this is a float division: 8192 of 16384 bytes
				// sends 0.5.
				handler.obtainMessage(DOWNLOAD_PROGRESS, (float) done / total).sendToTarget();
			}
		}
	}
}
