/*
 * Builds a titled list dialog of avatar sources whose clicks go straight to the hosting activity.
 */
package com.pelrolio.home.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelrolio.home.R;

/**
 * Offers the avatar sources: item 0 the default avatars, item 1 a picture from the gallery. The
 * click goes to the activity.
 */
public class AvatarPickDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_pick_avatar)
				.setItems(R.array.avatar_sources, (DialogInterface.OnClickListener) activity);
		return builder.create();
	}

}
