// Stand-in for the CC video upload SDK (com.dreamwin.upload.UploadInfo): progress of one upload,
// read for the path of the uploaded file.
package com.dreamwin.upload;

public class UploadInfo {

	private final String path;

	public UploadInfo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
