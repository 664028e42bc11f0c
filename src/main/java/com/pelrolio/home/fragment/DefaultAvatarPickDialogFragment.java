/*
 * Shows the default avatars from DefaultAvatarGridAdapter in a grid inside an AlertDialog. Taps on
 * the grid go straight to the hosting activity, which handles the choice.
 */
package com.pelrolio.home.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrolio.home.R;
import com.pelrolio.home.widget.DefaultAvatarGridAdapter;

public class DefaultAvatarPickDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		GridView gridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.fragment_default_avatar, null);
		// The host activity must implement AdapterView.OnItemClickListener; otherwise this cast
		// throws ClassCastException when the dialog is built.
		gridView.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		gridView.setAdapter(new DefaultAvatarGridAdapter(activity));
		builder.setView(gridView);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
