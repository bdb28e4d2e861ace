/*
 * Builds the content view of a dialog that reports a successful gathering: a note naming the group
 * and a highlighted target line with the room id. It uses the same target format and highlighting
 * as the request dialog but has one button, which only dismisses the host BaseDialog. createView
 * has to run first, since it binds the views that updateTexts writes to.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.AppConstants;

public class ArmyAssembleSucceedDialog implements OnClickListener {
	private Context context;
	private BaseDialog listener;
	private int roomId;
	private String armyName;
	private String toName;
	private View rootView;
	private TextView succeedNoteText;
	private TextView toText;
	private Button confirmButton;

	public ArmyAssembleSucceedDialog(Context context, BaseDialog listener, int roomId, String armyName,
			String toName) {
		this.context = context;
		this.listener = listener;
		this.roomId = roomId;
		this.armyName = armyName;
		this.toName = toName;
	}

	private void updateTexts() {
		String noteString = String.format(context.getString(R.string.army_assemble_succeed_note), armyName);
		succeedNoteText.setText(noteString);
		// Target text is name, space, room id, as in the request dialog; the color span below
		// starts at character 6, so shorter text would make setSpan throw.
		String toString = String.format(context.getString(R.string.army_assemble_to), toName + " " + roomId);
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(toString);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppConstants.notificationColor);
		spannableBuilder.setSpan(colorSpan, 6, toString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		toText.setText(spannableBuilder);
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.army_assemble_succeed_dialog, null);
		succeedNoteText = (TextView) rootView.findViewById(R.id.tv_army_assemble_succeed_note);
		toText = (TextView) rootView.findViewById(R.id.tv_army_assemble_to);
		confirmButton = (Button) rootView.findViewById(R.id.btn_army_assemble_confirm);
		confirmButton.setOnClickListener(this);
		updateTexts();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_army_assemble_confirm:
			listener.dismiss();
			break;
		default:
			break;
		}
	}

}
