package com.tencent.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte helpers for assets and share thumbnails.
 */
public class Util {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] inputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 4096 is only the chunk size; streams of any length are read whole.
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closed even when a read fails; the exception still reaches the caller.
			is.close();
		}
		return out.toByteArray();
	}

	/**
	 * PNG bytes of the bitmap; recycles it afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return ShareUtils.bmpToByteArray(bmp, needRecycle);
	}
}
