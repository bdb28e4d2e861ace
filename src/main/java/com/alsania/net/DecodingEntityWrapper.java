package com.alsania.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Common functionality for a content decoder entity wrapper.
 */
abstract class DecodingEntityWrapper extends HttpEntityWrapper {

    public DecodingEntityWrapper(HttpEntity wrapped) {
		super(wrapped);
	}

	/**
    * The low-level decoder used to read and decode content.
    * @param in compressed input
    * @return uncompressed input
    * @throws IOException
    */
    abstract InputStream decode(InputStream in) throws IOException;

    /*
    * The decoded content.
    */
    private InputStream cachedContent;
    /**
     * If decode() fails, for example on a bad gzip header, the raw stream is closed before the
     * exception is rethrown, so it is not left open.
     */
    private InputStream openDecodedContent() throws IOException {
        final InputStream input = wrappedEntity.getContent();
		try {
			return decode(input);
		} catch(IOException ex) {
			input.close();
			throw ex;
		}
    }


    /**
     * A streaming entity can be read only once, so its decoded stream is opened once and returned
     * on every call. A repeatable entity gets a fresh decoder per call.
     */
    @Override
	public InputStream getContent() throws IOException {
        // the cached InputStream should be consumed exactly once
        final InputStream content;
        if (wrappedEntity.isStreaming()) {
            if (cachedContent == null) cachedContent = openDecodedContent();
            content = cachedContent;
        } else {
            content = openDecodedContent();
        }
        return content;
    }

    /**
     * Copies the decoded content in 2048-byte chunks, and the decoded stream is closed in finally
     * even when a write fails.
     */
    @Override
	public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = getContent();
        try {
            byte[] buffer = new byte[2048];
            int l;
            while ((l = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } finally {
        	instream.close();
        }
    }
}
