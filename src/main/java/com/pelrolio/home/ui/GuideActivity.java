/*
 * Shows a full-screen guide whose guide view is the tap target; any tap on it finishes the
 * activity.
 */
package com.pelrolio.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrolio.home.R;

/**
 * A one-screen guide to the app, shown on the first run. A tap closes it.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * The intent callers use to start the guide; it carries no extras.
	 */
	public static Intent getJumpIntent(Context context) {
		return new Intent(context, GuideActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
