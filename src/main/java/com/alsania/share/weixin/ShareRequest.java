/*
 * Carries one share job to ShareImageTask: thumbnail and image URLs, title, description, target
 * link, the listener, and the scene code that picks the WeixinShare call in onPostExecute. Fields
 * start null or 0 and are set one by one before the task is executed.
 */
package com.alsania.share.weixin;

import com.alsania.share.weixin.WeixinShare.WeixinShareListener;

public class ShareRequest {
	private String thumbUrl;
	private String imageUrl;
	private String title;
	private String description;
	private int scene;
	private WeixinShareListener listener;
	private String url;

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public void setListener(WeixinShareListener listener) {
		this.listener = listener;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public int getScene() {
		return scene;
	}

	public WeixinShareListener getListener() {
		return listener;
	}

}
