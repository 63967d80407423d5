/*
 * Keeps a typed reference to the host activity, set when the fragment attaches.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.wellebex.med.annotation.inject.BaseActivity;

/**
 * 挂在BaseActivity上的Fragment，mParent即宿主界面
 */
public class BaseFragment extends Fragment {

	protected BaseActivity mParent;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws if the host is not a BaseActivity; mParent is null until attach.
		mParent = (BaseActivity) context;
	}
}
