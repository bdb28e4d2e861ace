/*
 * Builds the content view of a dialog that asks the user to join a gathering in a given room,
 * showing who sent it and the target name with the room id. Either button dismisses the host
 * BaseDialog passed in. createView must run before the view is shown, because it binds the text
 * views that updateTexts fills. Confirming also opens AudioShowActivity for the stored room.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;

public class ArmyAssembleDialog implements OnClickListener {
	private Context context;
	private BaseDialog listener;
	private int roomId;
	private String fromName;
	private String toName;
	private View rootView;
	private TextView fromText;
	private TextView toText;
	private Button cancelButton;
	private Button confirmButton;

	public ArmyAssembleDialog(Context context, BaseDialog listener, int roomId, String fromName, String toName) {
		this.context = context;
		this.listener = listener;
		this.roomId = roomId;
		this.fromName = fromName;
		this.toName = toName;
	}

	/**
	 * Fills both labels from string resources; the target is the name plus a space plus the room
	 * id, e.g. "Hall 1203" for toName "Hall" and roomId 1203.
	 */
	private void updateTexts() {
		String fromString = String.format(context.getString(R.string.army_assemble_from), fromName);
		fromText.setText(fromString);
		String toString = String.format(context.getString(R.string.army_assemble_to), toName + " " + roomId);
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(toString);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppConstants.notificationColor);
		// Colors everything from character 6 to the end of the formatted text, so the string needs
		// at least six characters or setSpan throws; EXCLUSIVE_INCLUSIVE lets text appended at the
		// end take the color too.
		spannableBuilder.setSpan(colorSpan, 6, toString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		toText.setText(spannableBuilder);
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.army_assemble_dialog, null);
		fromText = (TextView) rootView.findViewById(R.id.tv_army_assemble_from);
		toText = (TextView) rootView.findViewById(R.id.tv_army_assemble_to);
		cancelButton = (Button) rootView.findViewById(R.id.btn_army_assemble_cancel);
		confirmButton = (Button) rootView.findViewById(R.id.btn_army_assemble_confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		updateTexts();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_army_assemble_cancel:
			listener.dismiss();
			break;
		case R.id.btn_army_assemble_confirm:
			listener.dismiss();
			Intent intent = new Intent(context, AudioShowActivity.class);
			intent.putExtra("roomid", roomId);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
