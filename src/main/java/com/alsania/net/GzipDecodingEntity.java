package com.alsania.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Wraps a gzip-encoded response entity so callers read decompressed bytes.
 */
public class GzipDecodingEntity extends DecodingEntityWrapper {
	public GzipDecodingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	InputStream decode(InputStream in) throws IOException {
		// GZIPInputStream reads the gzip header in its constructor, so a bad header throws here,
		// inside openDecodedContent.
		return new GZIPInputStream(in);
	}

	// HTTP's notion of Content-Encoding doesn't match Java's GZIPInputStream class
	// object. We suppress attaching the "gzip" Content-Encoding type when providing
	// the input to the user for the gunzipped result.

	@Override
	public Header getContentEncoding() {
		return null;
	}
	// The decompressed length is not known in advance.
	@Override
	public long getContentLength() {
		return -1;
	}
}
