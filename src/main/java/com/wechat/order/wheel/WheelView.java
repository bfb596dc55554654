package com.wechat.order.wheel;

import android.content.Context;
import android.view.View;

/**
 * Placeholder view type named by the (unused) wheel listener interfaces.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
