/*
 * Wraps BaseDialog to show a notice with an optional title, a message and one or two buttons, and
 * reports the pressed button through DialogResultListener. Each showDialog call inflates a fresh
 * layout and shows it. Any click on a wired button dismisses the dialog, then calls the listener.
 */
package com.alsania.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.view.BaseDialog;

/**
 * 提示Dialog
 */

public class NoticeDialog implements View.OnClickListener{
	private Context context;
	private DialogResultListener listener;
	private BaseDialog dialog;

	public NoticeDialog(Context context, DialogResultListener listener, boolean canceledOnTouchOutside) {
		this.context = context;
		this.listener = listener;
		dialog = new BaseDialog();
		// One flag controls both back-key cancel and outside-touch cancel. This class reports a
		// result only from onClick, so cancelling this way calls no listener.
		dialog.setCancelable(canceledOnTouchOutside);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * These fields are reassigned on every showDialog call, because the layout is inflated again
	 * each time.
	 */
	private TextView noteView;
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private View buttonLine;

	public void showDialog(String title,String notiStr,String leftStr,int leftColor ,String rightStr,int rightColor) {
		View view = View.inflate(context, R.layout.custom_notice_dialog, null);
		noteView = (TextView)view.findViewById(R.id.tv_custom_notice_dialog_note);
		titleView = (TextView)view.findViewById(R.id.tv_custom_notice_dialog_title);
		leftButton = (Button)view.findViewById(R.id.btn_custom_notice_dialog_left);
		rightButton = (Button)view.findViewById(R.id.btn_custom_notice_dialog_right);
		buttonLine = view.findViewById(R.id.btn_line);
		// A null or empty title hides the title view instead of showing blank text.
		if(TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setText(title);
		}
		noteView.setText(notiStr);

		leftButton.setText(leftStr);
		leftButton.setTextColor(leftColor);
		leftButton.setOnClickListener(this);

		// An empty right label gives a single-button dialog, and the divider between the buttons
		// is hidden too.
		if(TextUtils.isEmpty(rightStr)){
			rightButton.setVisibility(View.GONE);
			buttonLine.setVisibility(View.GONE);
		}else{
			rightButton.setVisibility(View.VISIBLE);
			buttonLine.setVisibility(View.VISIBLE);
			rightButton.setText(rightStr);
			rightButton.setTextColor(rightColor);
			rightButton.setOnClickListener(this);
		}
		dialog.showDialog(context, view, 1f, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
	}

	@Override
	public void onClick(View v) {
		// The left button reports true. The right button, the only other view wired to this
		// listener, reports false.
		boolean isSucceed = false;
		switch (v.getId()) {
		case R.id.btn_custom_notice_dialog_left:
			isSucceed = true;
			break;
		default:
			break;
		}
		// The dialog is dismissed before the listener runs, so the listener can open another
		// dialog.
		dialog.dismiss();
		listener.onResult(isSucceed);

	}
}
