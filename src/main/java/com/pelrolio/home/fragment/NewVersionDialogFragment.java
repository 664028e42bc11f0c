/*
 * Shows a new-version dialog built from the CheckUpdateResult passed in the arguments under
 * EXTRA_CHECK_UPDATE, with its updateLog as the message. The update button opens result.link
 * through ACTION_VIEW. The neutral button adds no action, so it only closes the dialog.
 */
package com.pelrolio.home.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelrolio.home.R;
import com.pelrolio.home.result.CheckUpdateResult;

public class NewVersionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static final String EXTRA_CHECK_UPDATE = "CheckUpdate";

	private CheckUpdateResult mResult;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must hold a CheckUpdateResult under this key; without it mResult is null
		// and reading updateLog throws.
		mResult = (CheckUpdateResult) getArguments().getSerializable(EXTRA_CHECK_UPDATE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_new_version)
				.setPositiveButton(R.string.button_update, this)
				.setNeutralButton(R.string.button_cancel, this)
				.setMessage(mResult.updateLog);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mResult.link));
			startActivity(intent);
			break;
		}
	}
}
