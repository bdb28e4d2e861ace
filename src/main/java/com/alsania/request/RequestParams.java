/*
 * Collects what a POST request sends: named values merged into the request JSON, an optional raw
 * JSON body they are merged onto, and file parts attached by name and path.
 * BaseRequest.buildEntity reads all three.
 */
package com.alsania.request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RequestParams {

	private HashMap<String, Object> params = null;

	private LinkedList<FileParam> files = null;

	private String body = null;

	public RequestParams() {
		params = new HashMap<String, Object>();
		files = new LinkedList<RequestParams.FileParam>();
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void putParam(String key, int value) {
		params.put(key, value);
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public String getBody() {
		return body;
	}

	public List<FileParam> getFiles() {
		return files;
	}

	public class FileParam {

		public String name;

		public String path;

	}

}
