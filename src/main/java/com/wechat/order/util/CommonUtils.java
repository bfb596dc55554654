package com.wechat.order.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers: money formatting, the app's version and emptying the cache folders.
 */
public class CommonUtils {

	/** The amount with two decimals, e.g. 12.5 -> "12.50". */
	public static String formatDouble(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** The manifest's versionName, or null when it cannot be read. */
	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/** Deletes every file under the app's cache folders (the image cache included); the folders stay. */
	public static void cleanCache(Context ctx) {
		deleteFiles(ctx.getCacheDir());
		deleteFiles(ctx.getExternalCacheDir());
	}

	private static void deleteFiles(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			} else {
				f.delete();
			}
		}
	}
}
