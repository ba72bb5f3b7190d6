/*
 * Extracts every entry of a zip file under a folder, taking entry names as paths relative to it,
 * creating folders as needed and overwriting existing files.
 */
package com.fenmefen.jrmobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {

	/** 把zip中的所有条目(包括文件夹)解压到 folderPath 下 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are made here too, since a file entry can come without a folder entry
				// before it.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each entry's streams close before the next entry is read; the ZipFile itself
					// closes in the outer finally.
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
