/*
 * Shows one album photo full screen in a dialog. A small preview is loaded from the photo's url
 * while the big image loads from its big url into a zoomable view. When the big bitmap arrives, it
 * replaces the preview with a scale animation and is fitted to the screen; a load error shows a
 * failure text instead. The photo is passed in through the fragment arguments, and a single tap on
 * the zoomable view dismisses the dialog.
 */
package com.alsania.ui.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;

/**
 * 用单大图的dialog
 */
public class BigPhotoDialog extends DialogFragment implements ImageViewTouch.OnImageViewTouchSingleTapListener {

	private AlbumPhoto photo; 
	private ImageViewTouch bigImageView;
	private NetworkImageView smallImageView;
	private TextView loadFailText;
	private ImageLoader imageLoader;
	
	/**
	 * The photo is stored as a serializable argument under "photo", which onCreate reads back, so
	 * it is still there when the fragment is recreated.
	 */
	public static BigPhotoDialog newInstance(AlbumPhoto photo) {
		
		BigPhotoDialog dialog = new BigPhotoDialog();
		Bundle args = new Bundle();
		args.putSerializable("photo", photo);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Nothing is requested when the photo or its url is null, so the preview view stays empty.
	 */
	private void loadSmallImage() {
		if(photo != null && photo.getUrl() != null) {
			smallImageView.setImageUrl(photo.getUrl(), imageLoader);
		}
	}
	
	private void loadBigImage() {
		if(photo != null && photo.getBigUrl() != null) {
			bigImageView.setImageUrl(photo.getBigUrl(), imageLoader,imageListener);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance(getActivity());
		// The photo must be read here, before onCreateView runs, because both load methods use it.
		photo = (AlbumPhoto) getArguments().getSerializable("photo");
		setStyle(R.style.dialog1, android.R.style.Theme_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.bigphoto, null, false);
		bigImageView = (ImageViewTouch) contentView.findViewById(R.id.iv_big_photo);
		smallImageView = (NetworkImageView) contentView.findViewById(R.id.iv_small_photo);
		loadFailText = (TextView) contentView.findViewById(R.id.tv_big_photo);
		bigImageView.setSingleTapListener(this);
		// The preview request is sent before the big one, and the preview stays visible until
		// onResponse hides it.
		loadSmallImage();
		loadBigImage();
		
		return contentView;
	}

	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			loadFailText.setText(R.string.big_img_load_fail);
		}
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		    // Volley's image loader can call onResponse with a null bitmap while the request is
		    // still pending. Such calls are ignored, so the preview stays until the real bitmap
		    // arrives.
		    if (response.getBitmap() == null) {
		    	return;
		    }
			bigImageView.setImageBitmap(response.getBitmap());
			Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
			bigImageView.startAnimation(animation);
			loadFailText.setVisibility(View.GONE);
			smallImageView.setVisibility(View.GONE);
			bigImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both views drop their bitmaps when the dialog is destroyed.
		bigImageView.setImageBitmap(null);
		smallImageView.setImageBitmap(null);
	}
	
	@Override
	public void onSingleTapConfirmed() {
		this.dismiss();
	}
	
}
