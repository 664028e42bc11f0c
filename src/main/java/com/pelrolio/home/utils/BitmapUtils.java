/*
 * Turns images into PNG bytes. A drawable resource is compressed at its own size, while an image
 * file is decoded, cut down to a 170 by 170 thumbnail and then compressed.
 */
package com.pelrolio.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * Utility methods related to deal with bitmap.
 * 
 */
public class BitmapUtils {

	public static final byte[] convertBitmapFromDrawable(Context context, int id) {
		// The cast needs the resource to resolve to a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(id);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static final byte[] convertBitmapFromFile(Context context, String filePath) {
		Bitmap src = BitmapFactory.decodeFile(filePath);
		// A file that is missing or no image gives null.
		if (src == null) {
			return null;
		}
		// extractThumbnail scales and center-crops to exactly 170 by 170, so a 340 by 200 photo
		// keeps its middle square.
		Bitmap dest = ThumbnailUtils.extractThumbnail(src, 170, 170);
		// The full-size bitmap is recycled as soon as the thumbnail exists, so it must not be used
		// after this line.
		src.recycle();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		dest.compress(Bitmap.CompressFormat.PNG, 100, os);
		dest.recycle();
		return os.toByteArray();
	}

}
