// Small replacement of the maker's in-house bitmap helper (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.util;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files scaled down to roughly the size they are shown at.
 */
public class BitmapUtils {

	/** The picture in file, sampled down so it is not much larger than width x height; null when missing or undecodable. */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
