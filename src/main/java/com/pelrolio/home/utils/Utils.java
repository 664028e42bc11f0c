/*
 * Turns a content URI, such as one returned by an image pick, into the file path stored in the
 * media DATA column.
 */
package com.pelrolio.home.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Utility methods.
 * 
 */
public class Utils {

	// 获取文件路径
	public static File getContentFileRealPath(Activity activity, Uri contentURI) {
		// A null URI or activity gives null, while a URI whose scheme is not content throws
		// IllegalArgumentException.
		if (null == contentURI || null == activity) {
			return null;
		}

		File result = null;

		final String scheme = contentURI.getScheme();
		if (scheme.equals("content")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			@SuppressWarnings("deprecation")
			Cursor cursor = activity.managedQuery(contentURI, proj, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = new File(cursor.getString(columnIndex));
		} else {
			throw new IllegalArgumentException("Uri is not a content uri");
		}

		return result;
	}

}
