/*
 * Reads a whole UTF-8 text file, from the app's assets or from a path on storage, into one string
 * with the line breaks removed. Both public readers share readLines and turn any IOException, a
 * missing file included, into an empty string.
 */
package com.fenmefen.jrmobile.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取文本文件, 去掉换行(域名文件当作URL, 桥接脚本当作 javascript: URL)。
 */
public class FileUtiles {

	private Context context;

	public FileUtiles(Context context) {
		this.context = context;
	}

	/** assets 中的文件, 读取失败时返回 "" */
	public String getFromAssets(String fileName) {
		try {
			return readLines(context.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 存储中的文件(下载的皮肤包), 读取失败时返回 "" */
	public String getStorageDirectoryFile(String path, Context context) {
		try {
			return readLines(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String readLines(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops "\n", "\r" and "\r\n", and nothing is put back, so "a\nb" becomes
				// "ab".
				result.append(line);
			}
			return result.toString();
		} finally {
			// Closing the reader also closes the asset or file stream under it.
			reader.close();
		}
	}
}
