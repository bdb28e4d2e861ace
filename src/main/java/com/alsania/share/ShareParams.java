/*
 * Mutable holder for the text and link fields of a share. Every field starts null, and each setter
 * just overwrites its field without any checks.
 */
package com.alsania.share;

public class ShareParams {

	private String title;

	private String summary;

	private String imageUrl;

	private String targetUrl;

	private String appName;

	private String site;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
