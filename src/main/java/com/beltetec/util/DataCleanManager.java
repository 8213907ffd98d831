package com.beltetec.util;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;
import android.os.Environment;

/**
 * Size and clearing of the app's cache (the internal cache directory and, when the external
 * storage is mounted, the external one).
 */
public class DataCleanManager {

	/**
	 * The cache size in bytes.
	 */
	public static long cacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return cacheSize;
	}

	/**
	 * The cache size as text, e.g. "1.50MB".
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		return getFormatSize(cacheSize(context));
	}

	/**
	 * Deletes everything inside the cache directories; the directories themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteDirContent(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDirContent(context.getExternalCacheDir());
		}
	}

	private static void deleteDirContent(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteDirContent(file);
			}
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		for (File f : file.listFiles()) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return (long) size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
