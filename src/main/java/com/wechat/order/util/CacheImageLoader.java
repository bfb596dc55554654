package com.wechat.order.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * ImageLoader that keeps what it fetched: the bytes in getCacheDir()/images (file name = MD5 of
 * the url) and the decoded bitmaps in memory, so the same url is fetched only once.
 */
public class CacheImageLoader extends ImageLoader {

	private final File mDir;

	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};

	public CacheImageLoader(Context context) {
		mDir = new File(context.getCacheDir(), "images");
	}

	@Override
	protected Bitmap getFromMemory(String url) {
		return mMemory.get(url);
	}

	@Override
	protected void putInMemory(String url, Bitmap bitmap) {
		mMemory.put(url, bitmap);
	}

	@Override
	protected byte[] getBytes(String url) {
		File file = new File(mDir, md5(url));
		if (file.isFile()) {
			byte[] data = readFile(file);
			if (data != null) {
				return data;
			}
		}
		byte[] data = fetch(url);
		if (data != null) {
			writeFile(file, data);
		}
		return data;
	}

	private static byte[] readFile(File file) {
		try {
			return readAll(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes to a temporary file first so a half-written file is never read as an image. */
	private static void writeFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			// not cached; the image was still delivered
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
