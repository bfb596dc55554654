package com.wechat.order.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home screen's module fragments: each builds its view in onInitView, and its
 * adapters get the activity's inflater from getLayoutInflater().
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Called from onCreateView; subclasses return the root view of the module.
	 */
	public abstract View onInitView(LayoutInflater inflater, ViewGroup container);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onInitView(inflater, container);
	}

	/**
	 * getActivity() is null once detached, so call this only while attached.
	 */
	public LayoutInflater getLayoutInflater() {
		return getActivity().getLayoutInflater();
	}
}
