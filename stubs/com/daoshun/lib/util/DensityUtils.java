// Small replacement of the maker's in-house density helper (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.util;

import android.content.Context;

/**
 * Converts dp to pixels for the screen of a context.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
