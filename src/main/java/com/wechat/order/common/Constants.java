package com.wechat.order.common;

/**
 * App-wide values that the screens change at run time.
 */
public class Constants {

	/** Name of the current temporary photo file under Settings.TEMP_PATH (set before each camera shot). */
	public static String PICTURE_TMPURL = "temp.jpg";
}
