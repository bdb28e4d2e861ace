/*
 * Stand-in for the app's changed copy of Volley's ImageLoader (com.android.volley.toolbox): a
 * shared loader that fetches images through Volley's request queue (ImageRequest), keeps them in
 * a memory cache and sets them on the view or hands them to a listener. Written from its callers
 * (the app's getInstance/displayImage/displayShowImage/clearDiscCache and the Volley jar's
 * NetworkImageView, which calls get(...) and ImageContainer's members).
 */
package com.android.volley.toolbox;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageLoader {

	/** Called with the loaded image, or with the error when it cannot be loaded. */
	public interface ImageListener extends Response.ErrorListener {
		void onResponse(ImageContainer response, boolean isImmediate);
	}

	/** One load of one url: its bitmap once loaded, and the request that can be cancelled. */
	public class ImageContainer {
		private Bitmap bitmap;
		private final String requestUrl;
		private Request<?> request;

		ImageContainer(Bitmap bitmap, String requestUrl) {
			this.bitmap = bitmap;
			this.requestUrl = requestUrl;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getRequestUrl() {
			return requestUrl;
		}

		public void cancelRequest() {
			if (request != null) {
				// Cancels the request at once, whereas Volley's container cancels a shared request
				// only when no other caller still waits on it.
				request.cancel();
				request = null;
			}
		}
	}

	private static ImageLoader instance;

	private final RequestQueue requestQueue;
	private final LruCache<String, Bitmap> memoryCache;
	private final int maxWidth;
	private final int maxHeight;
	/** The load running for each view, so a recycled view shows only its latest url. */
	private final Map<ImageView, ImageContainer> viewLoads = new WeakHashMap<ImageView, ImageContainer>();

	private ImageLoader(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxWidth = metrics.widthPixels;
		maxHeight = metrics.heightPixels;
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Volley's contract, used by NetworkImageView: the listener is called at once (isImmediate) with
	 * the cached bitmap or null, and later with the loaded bitmap or the error.
	 */
	public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
			ScaleType scaleType) {
		final String cacheKey = cacheKey(requestUrl, maxWidth, maxHeight, scaleType);
		// There is no main-thread check here, unlike Volley's ImageLoader.get, which throws when
		// called off the main thread.
		Bitmap cached = TextUtils.isEmpty(requestUrl) ? null : memoryCache.get(cacheKey);
		final ImageContainer container = new ImageContainer(cached, requestUrl);
		listener.onResponse(container, true);
		if (cached != null || TextUtils.isEmpty(requestUrl)) {
			return container;
		}
		// Every cache miss sends its own request, whereas Volley's ImageLoader joins callers
		// asking for a key already in flight into one request.
		container.request = requestQueue.add(new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				memoryCache.put(cacheKey, bitmap);
				container.bitmap = bitmap;
				container.request = null;
				listener.onResponse(container, false);
			}
		}, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				container.request = null;
				listener.onErrorResponse(error);
			}
		}));
		return container;
	}

	/** Loads the image (at most screen size) and sets it on the view. */
	public void displayImage(String url, final ImageView view) {
		displayImage(url, view, 0);
	}

	/** As displayImage(url, view), showing defaultImageResId (when above 0) until the image is there. */
	public void displayImage(String url, final ImageView view, int defaultImageResId) {
		if (defaultImageResId > 0) {
			view.setImageResource(defaultImageResId);
		}
		load(url, view, maxWidth, maxHeight, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				view.setImageBitmap(response.getBitmap());
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/** Loads the image (at most screen size) and hands it to the listener, which shows it. */
	public void displayImage(String url, ImageView view, ImageListener listener) {
		load(url, view, maxWidth, maxHeight, listener);
	}

	/** Loads a show image (badges, props, icons) in its own size and hands it to the listener. */
	public void displayShowImage(String url, ImageView view, ImageListener listener) {
		load(url, view, 0, 0, listener);
	}

	/** Empties the memory cache and Volley's disk cache. */
	public void clearDiscCache(Context context) {
		memoryCache.evictAll();
		requestQueue.add(new ClearCacheRequest(requestQueue.getCache(), null));
	}

	/**
	 * Calls the listener only with a bitmap (isImmediate when it came from the memory cache) or
	 * with the error; a newer load for the same view cancels the older one.
	 */
	private void load(String url, final ImageView view, int width, int height, final ImageListener listener) {
		ImageContainer previous = viewLoads.remove(view);
		if (previous != null) {
			previous.cancelRequest();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String cacheKey = cacheKey(url, width, height, ScaleType.CENTER_INSIDE);
		Bitmap cached = memoryCache.get(cacheKey);
		final ImageContainer container = new ImageContainer(cached, url);
		if (cached != null) {
			listener.onResponse(container, true);
			return;
		}
		viewLoads.put(view, container);
		container.request = requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				memoryCache.put(cacheKey, bitmap);
				container.bitmap = bitmap;
				container.request = null;
				if (viewLoads.get(view) == container) {
					viewLoads.remove(view);
				}
				listener.onResponse(container, false);
			}
		}, width, height, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				container.request = null;
				if (viewLoads.get(view) == container) {
					viewLoads.remove(view);
				}
				listener.onErrorResponse(error);
			}
		}));
	}

	private static String cacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
		return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType + url;
	}
}
