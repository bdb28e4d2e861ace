/*
 * Lets the user change a family's poster, icon, name and introduction, and sends only the changed
 * values in one request. onCreate reads the starting values from the launching intent, then init
 * fills the views. onClick routes taps to a picker dialog, the camera or gallery, or EditActivity
 * for text. onActivityResult sends camera and gallery images through a crop step and stores the
 * cropped file path or the edited text in the new* fields. pickTarget is shared by onClick and
 * onActivityResult and decides whether an image goes to the poster or the icon; submitChanges
 * sends the request and refresh handles the reply.
 */
package com.alsania.ui.family;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.EditActivity;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class FamilyEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Blocks a second submit while one is pending; submitChanges sets it and refresh clears it
	 * whatever the reply.
	 */
	private boolean requesting;
	private TextView navTitleView;
	private RelativeLayout iconEditLayout;
	private RelativeLayout nameEditLayout;
	private RelativeLayout introEditLayout;
	private Dialog pickerDialog;
	private ImageLoader imageLoader;
	private ImageView posterEditView;
	private ImageView posterView;
	private ImageView iconView;
	private TextView nameView;
	private TextView introView;
	/**
	 * Screen width in pixels, read in onCreate before init runs, and used for the poster height
	 * and the crop sizes.
	 */
	private int screenWidth;
	/**
	 * Set by onClick before the picker dialog opens and read in onActivityResult; any value other
	 * than 1 sends the image to the icon.
	 */
	private int pickTarget; // 0:none,1:poster,2:icon
	/**
	 * For the new* fields, null means unchanged: submitChanges sends only non-null ones, and
	 * refresh clears all four after a successful reply.
	 */
	private String newFamilyName;
	private String newIntroduction;
	private String posterUrl;
	private String iconUrl;
	private String familyName;
	private String introduction;
	private int familyId;
	/**
	 * Path of the cropped local file returned by PhotoUtils, sent as poster_path or medal_path.
	 */
	private String newPosterPath;
	private String newMedalPath;

	/**
	 * A new Dialog is built on each call and the field keeps the latest one so onClick can dismiss
	 * it. Its buttons report to onClick: btn_one opens the camera, btn_two the gallery, and
	 * btn_cancel closes it.
	 */
	private void showPickDialog() {
		pickerDialog = new Dialog(this, R.style.dialog);
		View dialogView = View.inflate(getApplicationContext(), R.layout.card_dialog, null);
		Button btnOne = (Button) dialogView.findViewById(R.id.btn_one);
		Button btnTwo = (Button) dialogView.findViewById(R.id.btn_two);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		pickerDialog.setContentView(dialogView);
		pickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
		pickerDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.show();
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void submitChanges() {
		// With no pending change only a toast is shown and no request is sent.
		if (newMedalPath == null && newIntroduction == null
				&& newFamilyName == null && newPosterPath == null) {
			Utils.showToast(getApplicationContext(), R.string.nothing_change);
		} else {
			if (!requesting) {
				requesting = true;
				pickTarget = 0;
				// Action code 10100 given to ServiceRequest comes back as params[0] in refresh;
				// optional keys are added only for fields the user changed.
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("type", 2);
				params.put("family_id", familyId);

				if (newPosterPath != null) {
					params.put("poster_path", newPosterPath);
				}
				if (newMedalPath != null) {
					params.put("medal_path", newMedalPath);
				}
				if (newFamilyName != null) {
					params.put("family_name", newFamilyName);
				}
				if (newIntroduction != null) {
					params.put("family_introduction", newIntroduction);
				}
				ServiceRequest request = new ServiceRequest(10100, params);
				addTask(request, this);
				Utils.showProgressDialog(this);
			}
		}
	}

	private void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is handled in onActivityResult, which passes the picked image on to
		// cropImage.
		startActivityForResult(intent, 1);
	}

	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to "temp" in the external storage root, and the request code 2 branch
		// of onActivityResult reads that same path, so the two names must match.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "temp")));
		startActivityForResult(intent, 2);
	}

	/**
	 * The crop activity is asked for the given aspect ratio and writes its output to "croptemp";
	 * request code 111 brings control back to onActivityResult.
	 */
	public void cropImage(Uri imageUri, int aspectX, int aspectY, int width,
			int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// With return-data false the crop result goes only to the output file, which is why
		// onActivityResult reads "croptemp" from disk.
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "croptemp")));
		startActivityForResult(intent, 111);
	}

	@Override
	public void init() {
		navTitleView = (TextView) findViewById(R.id.tv_nav_title);
		navTitleView.setText(TextFormatter.getInstance().format(familyName));
		navTitleView.setSelected(true);
		((Button) findViewById(R.id.btn_nav_left)).setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.btn_nav_right);
		rightBtn.setBackgroundDrawable(null);
		rightBtn.setText(R.string.replay);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		posterEditView = (ImageView) findViewById(R.id.iv_family_edit_poster);
		posterEditView.setOnClickListener(this);

		posterView = (ImageView) findViewById(R.id.iv_family_poster);
		// Half the screen width gives the poster a 2:1 box matching its crop ratio, e.g. 1080 px
		// wide gives 540 px high.
		posterView.getLayoutParams().height = screenWidth / 2;
		posterView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(posterUrl, posterView);
		iconEditLayout = (RelativeLayout) findViewById(R.id.rl_edit_icon);
		iconEditLayout.setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.iv_family_icon);
		imageLoader.displayImage(iconUrl, iconView);
		nameEditLayout = (RelativeLayout) findViewById(R.id.rl_edit_name);
		nameEditLayout.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_family_name);
		nameView.setText(TextFormatter.getInstance().format(familyName));
		nameView.setSelected(true);
		introEditLayout = (RelativeLayout) findViewById(R.id.rl_edit_introduction);
		introEditLayout.setOnClickListener(this);
		introView = (TextView) findViewById(R.id.tv_family_introduction);
		introView.setText(TextFormatter.getInstance().format(introduction));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Crop result: the decoded bitmap is only a preview, and the file path is what
		// submitChanges uploads. Any exception is printed and leaves the pending paths as they
		// were.
		if (resultCode == RESULT_OK && requestCode == 111) {
			try {

				File f = PhotoUtils.saveRotatedPhoto(
						getApplicationContext(),
						Environment.getExternalStorageDirectory()
								+ "/croptemp", -1);

				InputStream in = new FileInputStream(f);
				if (pickTarget == 1) {
					newPosterPath = f.getPath();
					posterView.setImageBitmap(BitmapFactory.decodeStream(in));
				} else {
					newMedalPath = f.getPath();
					iconView.setImageBitmap(BitmapFactory.decodeStream(in));
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A gallery result with no URI shows a toast and returns early.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
				return;
			}
			// The poster is cropped 2:1 and the icon 1:1; on a 1080 px screen that passes 1080x540
			// or 270x270.
			if (pickTarget == 1) {
				cropImage(uri, 2, 1, screenWidth, screenWidth / 2);
			} else {
				cropImage(uri, 1, 1, screenWidth / 4, screenWidth / 4);
			}
		}

		// Camera result: the photo in "temp" is passed through PhotoUtils and the returned file is
		// cropped with the same ratios as a gallery pick.
		if (resultCode == RESULT_OK && requestCode == 2) {
			try {
				File tempFile = PhotoUtils.saveRotatedPhoto(
						getApplicationContext(),
						Environment.getExternalStorageDirectory()
								+ "/temp", -1);
				if (pickTarget == 1) {
					cropImage(Uri.fromFile(tempFile), 2, 1, screenWidth,
							screenWidth / 2);
				} else {
					cropImage(Uri.fromFile(tempFile), 1, 1, screenWidth / 4,
							screenWidth / 4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The name counts as changed only if it differs from the current one, so saving the same
		// name leaves newFamilyName untouched; both the name row and the title are updated.
		if (resultCode == RESULT_OK && requestCode == 101) {
			String  editContent = data.getStringExtra("edit");
			if (!familyName.equals(editContent)) {
				familyName =  editContent;
				newFamilyName = familyName;
				nameView.setText(TextFormatter.getInstance().format(familyName));
				navTitleView.setText(TextFormatter.getInstance().format(familyName));
			}
		}
		// The introduction is recorded as changed on any OK result, even if the text is the same.
		if (resultCode == RESULT_OK && requestCode == 102) {
			introduction = data.getStringExtra("edit");
			newIntroduction = introduction;
			introView.setText(TextFormatter.getInstance().format(introduction));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		// The capture or pick intent is started before the dialog closes; pickTarget keeps the
		// value set when the dialog opened.
		case R.id.btn_one:
			captureImage();
			pickerDialog.dismiss();
			break;
		case R.id.btn_two:
			pickImageFromGallery();
			pickerDialog.dismiss();
			break;
		case R.id.btn_cancel:
			pickerDialog.dismiss();
			break;
		case R.id.btn_nav_right:
			// Validation reads the current name and introduction, not just changed ones, so
			// untouched text must still pass. The name must be 3 to 15 characters and the
			// introduction at least 15.
			if(familyName==null||familyName.length()<3 || familyName.length()>15){
				Utils.showToast(getApplicationContext(), R.string.family_name_alert1);
			}else if(introduction==null||introduction.length()<15||familyName.length()>300){
				Utils.showToast(getApplicationContext(), R.string.fimaly_introduce_min);
			}else {
				submitChanges();
			}
			break;

		case R.id.iv_family_edit_poster:
			pickTarget = 1;
			showPickDialog();
			break;
		case R.id.rl_edit_icon:
			pickTarget = 2;
			showPickDialog();
			break;
		case R.id.rl_edit_name:
			// EditActivity receives the title, the current text as "context" and a limit as
			// "editnum", and returns the edited text in the "edit" extra read under request code
			// 101.
			Intent mIntent = new Intent(getApplicationContext(),
					EditActivity.class);
			mIntent.putExtra("title", getString(R.string.family_name));
			mIntent.putExtra("context", familyName);
			mIntent.putExtra("editnum", 15);
			startActivityForResult(mIntent, 101);
			break;
		case R.id.rl_edit_introduction:
			Intent introductionIntent = new Intent(getApplicationContext(),
					EditActivity.class);
			introductionIntent.putExtra("title", getString(R.string.family_descr));
			introductionIntent.putExtra("context", introduction);
			introductionIntent.putExtra("editnum", 300);
			startActivityForResult(introductionIntent, 102);
			break;
		default:
			break;
		}
	}

	/**
	 * The static getInstance is called through the field, which is what the static-access warning
	 * suppression covers.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_edit);
		imageLoader = imageLoader.getInstance(getApplicationContext());

		Intent intent = getIntent();
		// family_id falls back to 0 when the intent lacks it.
		familyId = intent.getIntExtra("family_id", 0);
		posterUrl = intent.getStringExtra("family_poster");
		iconUrl = intent.getStringExtra("family_icon");
		familyName = intent.getStringExtra("family_name");
		introduction = intent.getStringExtra("family_introduction");
		// Must be set before init, which sizes the poster from it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		requesting = false;
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> mHashMapResult = (HashMap<Object, Object>) params[1];
		if (null == mHashMapResult) {
			return;
		}
		String message;
		int status = -1;
		switch (action) {
		case 10100:
			status = (Integer) mHashMapResult
					.get(ApiEndpoints.statusCodeKey);
			message = (String) mHashMapResult
					.get(ApiEndpoints.messageKey);
			// Status 0 means success: the server message is shown, the photo cache is cleared and
			// the screen closes. Any other status only shows the message and keeps the pending
			// edits, so a retry resends them.
			if (status == 0) {
				Utils.showToast(getApplicationContext(),
						message);
				PhotoUtils.clearPhotoCache();
				finish();
				newMedalPath = null;
				newIntroduction = null;
				newFamilyName = null;
				newPosterPath = null;
			} else {
				Utils.showToast(getApplicationContext(),
						message);
			}
			break;
		default:
			break;
		}

	}

}
