/*
 * Builds a fragment's view once and reuses it: onCreateView detaches a kept root view from its old
 * parent and returns it, or otherwise calls createContentView and then initViews. findView reads
 * from that root, so subclasses may call it only after createContentView has set rootView.
 */
package com.alsania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.ui.BaseActivity;

public abstract class BaseFragment extends Fragment {

	protected View rootView;

	protected abstract void initViews();

	protected abstract View createContentView();

	public abstract void onDataReady();

	protected BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * 根据id查找view
     */
	public View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 已创建的视图仍挂在旧父布局上时先移除再复用，否则重新创建
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = createContentView();
			initViews();
		}
		return rootView;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Goes through the host activity, so the result is delivered to the activity's
		// onActivityResult.
		getActivity().startActivityForResult(intent, requestCode);
	}

}
