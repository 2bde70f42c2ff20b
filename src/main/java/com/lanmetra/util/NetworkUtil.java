/*
 * Gets a URI's file extension by handing its path to FileUtil.getFileExtension.
 */
package com.lanmetra.util;

import android.net.Uri;

public class NetworkUtil {

	/**
	 * The extension of the URI's path, lowercased; null for no URI.
	 */
	public static String getFileExtension(Uri uri) {
		return uri == null ? null : FileUtil.getFileExtension(uri.getPath());
	}
}
