/*
 * Shows the about screen: a title bar whose left button closes the screen, the app name from
 * resources and, when CommonUtils returns one, the version prefixed with "V".
 */
package com.wechat.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.R;
import com.wechat.order.util.CommonUtils;
import com.wechat.order.view.TitleBar;

/**
 * About screen: the app's name and version under a title bar with a back button.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle("关于");
		titleBar.setLeftButton(R.drawable.title_back_icon, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.app_name)).setText(R.string.app_name);
		String version = CommonUtils.getAppVersion(this);
		// When no version is found, the version text keeps whatever the layout sets.
		if (version != null) {
			((TextView) findViewById(R.id.version_text)).setText("V" + version);
		}
	}
}
