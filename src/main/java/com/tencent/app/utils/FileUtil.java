package com.tencent.app.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of images saved by the app.
 */
public class FileUtil {

	/**
	 * True when an image was saved for imgUrl (storeImage keeps its path under the url as key)
	 * and that file still exists.
	 */
	public static boolean isImageExist(Context aContext, String imgUrl) {
		String path = Preference.getInstance(aContext).readSharedPreferences(imgUrl);
		// A saved path whose file is gone counts as no image.
		return path != null && new File(path).exists();
	}
}
