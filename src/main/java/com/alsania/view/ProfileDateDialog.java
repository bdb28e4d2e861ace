/*
 * Date picker dialog that casts its context to ProfileActivity when constructed, so any other
 * context throws ClassCastException; otherwise it behaves as DatePickerDialog.
 */
package com.alsania.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.alsania.ui.ProfileActivity;

public class ProfileDateDialog extends DatePickerDialog {

	ProfileActivity profileActivity;

	public ProfileDateDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		profileActivity = (ProfileActivity) context;

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
