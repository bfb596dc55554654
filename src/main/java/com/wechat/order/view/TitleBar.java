/*
 * Builds a title bar by inflating a layout into itself and caching its title text, left, right and
 * add slots in init, which every constructor calls before any setter runs. Each setter makes its
 * slot visible and attaches the given listener. The right slot shows either an image or a text
 * label, and each right setter hides the other one. Touch dispatch drops sideways drags so they
 * are not passed on as taps.
 */
package com.wechat.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daoshun.lib.view.OnSingleClickListener;
import com.wechat.order.R;

public class TitleBar extends FrameLayout {
	private TextView mText,mNextText;
	private FrameLayout mLeftButton;
	private FrameLayout mRightButton;
	private FrameLayout mAddButton;
	
	/**
	 * Horizontal position from the last ACTION_DOWN, which moves are measured against.
	 */
	private float mStartX;

	public TitleBar(Context context) {
		super(context);
		init();
	}

    public TitleBar(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates with this view as the parent, so the lookups below search the bar's own children
	 * and the setters can rely on non-null fields.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		View v = inflater.inflate(R.layout.title_bar, this);
		mText = (TextView) v.findViewById(R.id.title);
		mNextText = (TextView) v.findViewById(R.id.title_right_tv);
		mLeftButton = (FrameLayout) v.findViewById(R.id.title_left_layout);
		mRightButton = (FrameLayout) v.findViewById(R.id.title_right_layout);
		mAddButton = (FrameLayout) v.findViewById(R.id.add_btn);
	}

	public void setTitle(String text) {
		mText.setVisibility(View.VISIBLE);
		mText.setText(text);
	}

	public void setLeftButton(int drawable, OnSingleClickListener listener) {
		mLeftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_img).setBackgroundResource(drawable);
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightButton(int drawable, OnSingleClickListener listener) {
		mRightButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_tv).setVisibility(View.GONE);
		findViewById(R.id.title_right_img).setBackgroundResource(drawable);
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * Leaves the label text as it is, unlike setRightNextButton, which also replaces it.
	 */
	public void setRightDoneButton(OnSingleClickListener listener) {
		mRightButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_img).setVisibility(View.GONE);
		findViewById(R.id.title_right_tv).setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(listener);
	}

	public void setRightNextButton(String text, OnSingleClickListener listener) {
		mRightButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_img).setVisibility(View.GONE);
		findViewById(R.id.title_right_tv).setVisibility(View.VISIBLE);
		mNextText.setText(text);
		mRightButton.setOnClickListener(listener);
	}
	
	public void setAddButton(OnSingleClickListener listener){
		mAddButton.setVisibility(View.VISIBLE);
		mAddButton.setOnClickListener(listener);
	}
	
	/**
	 * Clears the listener as well as hiding the button, so a hidden button can't fire an old
	 * callback.
	 */
	public void hideAddButton(){
		mAddButton.setVisibility(View.GONE);
		mAddButton.setOnClickListener(null);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			break;
		// With a down at x=100, a move to 104 is still passed to the children, while a move to 105
		// (or 95) returns false and is not dispatched.
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			if (Math.abs((curX - mStartX)) >= 5) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
