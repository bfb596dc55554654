package com.wechat.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children from XML: child 0 the menu, child 1 the main screen. openMenu() shows the
 * menu on the left (80% of the width) and pushes the main screen to the right by that much;
 * closeMenu() hides the menu and puts the main screen back.
 */
public class SlideMenu extends ViewGroup {

	private static final float MENU_RATIO = 0.8f;

	private boolean mMenuOpen;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public boolean isMainScreenShowing() {
		return !mMenuOpen;
	}

	public void openMenu() {
		mMenuOpen = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void closeMenu() {
		mMenuOpen = false;
		getChildAt(0).setVisibility(View.INVISIBLE);
		requestLayout();
	}

	private int menuWidth(int width) {
		return (int) (width * MENU_RATIO);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		getChildAt(0).layout(0, 0, menuWidth, height);
		int offset = mMenuOpen ? menuWidth : 0;
		getChildAt(1).layout(offset, 0, offset + width, height);
	}
}
