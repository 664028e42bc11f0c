/*
 * Feeds a grid of six built-in avatar images. Each drawable is looked up by name at run time, so
 * no resource ids are listed in code.
 */
package com.pelrolio.home.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The built-in avatars. Position p shows drawable default_avatar_(p+1).
 */
public class DefaultAvatarGridAdapter extends BaseAdapter {

	private static final int AVATAR_COUNT = 6;

	private Context mContext;

	public DefaultAvatarGridAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return AVATAR_COUNT;
	}

	@Override
	public Integer getItem(int position) {
		// Position 0 looks up default_avatar_1 and position 5 looks up default_avatar_6.
		// getIdentifier returns 0 when no drawable has that name.
		return mContext.getResources().getIdentifier(String.format("default_avatar_%d", position + 1),
				"drawable", mContext.getPackageName());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and only its image is reset, so every view this adapter hands
		// out must be an ImageView.
		ImageView imageView = (ImageView) convertView;
		if (null == imageView) {
			imageView = new ImageView(mContext);
		}
		imageView.setImageResource(getItem(position));
		return imageView;
	}

}
