/*
 * Volley image listener that, once a bitmap arrives, sizes the ImageView to 75x75 dp in a
 * RelativeLayout and displays it. Errors are ignored.
 */
package com.alsania.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ThumbnailListener implements ImageLoader.ImageListener {
    private ImageView imageView;
	private RelativeLayout.LayoutParams layoutParams;
    private Context context;


    public ThumbnailListener(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
        // Built once and reused for every response delivered to this listener.
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this.context, 75.0F), DensityUtils.dip2px(this.context, 75.0F));
    }


	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		if(container != null ){
			// Volley can report an immediate cache miss with a null bitmap. Only a real bitmap
			// changes the view.
			if(container.getBitmap() != null){
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(container.getBitmap());
			}
		}
	}

}
