/*
 * Copies an input stream into a file in 1 KB chunks and closes both streams when it finishes. An
 * IOException is only printed, so callers cannot tell whether the copy completed.
 */
package com.alsania.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	public static final void copyToFile(InputStream input, File file) {
		try {
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
