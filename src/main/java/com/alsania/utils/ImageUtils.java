/*
 * Image helpers for uploads and previews. One reads a file whole and Base64-encodes it into the
 * tail of a data URI. The other shrinks a bitmap so its longer side fits 320 px and keeps the
 * aspect ratio.
 */
package com.alsania.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
	private static final int thumbnailSize = 320;

	/**
	 * The file's bytes as the tail of a data URI ("base64,..."), which callers put after
	 * "data:image/jpg;". null when the file cannot be read.
	 */
	public static String encodeBase64(String path) {
		File file = new File(path);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The file is copied in 8 KB chunks into memory, so the whole image and its Base64
			// text are in memory together.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// NO_WRAP keeps the Base64 text free of line breaks, which would otherwise split the
			// data URI.
			return "base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			DebugLog.logDebug("ImageUtils", "encodeBase64: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					// A failed close is ignored, because the bytes have already been read or the
					// read has already failed.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A preview copy whose longer side is at most 320 px; smaller bitmaps come back as they are. */
	public static Bitmap zoomBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= thumbnailSize) {
			return bitmap;
		}
		// Example: 640x480 gives a scale of 320/640 = 0.5 and a 320x240 copy. Math.max(1, ...)
		// keeps a side from rounding to 0: 1000x1 would give 320 x round(0.32) = 0, which becomes
		// 1.
		float scale = thumbnailSize / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
