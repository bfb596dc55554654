package com.wechat.order.common;

/**
 * Device values filled by OrderApplication at start: screen size, status bar height and the
 * folder for temporary photos.
 */
public class Settings {

	/** Writable folder for photos taken or picked before upload. */
	public static String TEMP_PATH;

	/**
	 * Pixels, read from the display metrics at start.
	 */
	public static int DISPLAY_WIDTH;

	public static int DISPLAY_HEIGHT;

	/**
	 * 0 when the platform gives no status bar height.
	 */
	public static int STATUS_BAR_HEIGHT;
}
