/*
 * Dialog that keeps an ArmyMainFragment in step with its visibility: showing asks the fragment to
 * show its cover first, and dismissing updates its title arrow and removes the cover before
 * closing.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.fragment.ArmyMainFragment;

public class FragmentDialog extends Dialog {
	private ArmyMainFragment fragment;

	public FragmentDialog(Context context, ArmyMainFragment fragment, int theme) {
		super(context, theme);
		this.fragment = fragment;
	}

	@Override
	public void dismiss() {
		fragment.updateTitleArrow();
		fragment.dismissCoverDialog();
		super.dismiss();
	}

	@Override
	public void show() {
		fragment.showCoverDialog();
		super.show();
	}

}
