/*
 * Serializable wrapper that carries one CCVideoUploader reference, set and read through its
 * accessor pair.
 */
package com.alsania.model;

import com.dreamwin.upload.CCVideoUploader;

import java.io.Serializable;

public class VideoUploadHolder implements Serializable {

	private CCVideoUploader uploader;

	public CCVideoUploader getUploader() {
		return uploader;
	}

	public void setUploader(CCVideoUploader uploader) {
		this.uploader = uploader;
	}

}
