/*
 * Shows a splash screen, turns on analytics error reporting, initializes the push SDK and starts
 * NotificationService. About two seconds later it runs itself as a Runnable and starts a loader
 * that fetches festivals and parses them. When the load finishes, each fetched festival is saved
 * to the database. If the stored copy of a festival has an earlier time, the phone notifications
 * of its linked contact festivals are moved to the new time first. A successful load opens
 * HomeActivity and finishes; a null result only shows a connection error toast.
 */
package com.pelrolio.home.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.fetch.FestivalFetch;
import com.pelrolio.home.loader.RemoteAsyncTaskLoader;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.parser.FestivalParser;
import com.pelrolio.home.result.FestivalResult;
import com.pelrolio.home.service.NotificationService;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity implements Runnable, LoaderManager.LoaderCallbacks<FestivalResult> {

	private FestivalFetch mFetch;
	private DatabaseHelper mHelper;
	/**
	 * Set in onDestroy and checked first in run, so the delayed run cannot start the loader once
	 * the activity is destroyed.
	 */
	private boolean mIsDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MessageManager.getInstance().initialize(getApplicationContext());
		setContentView(R.layout.activity_splash);
		startService(NotificationService.getJumpIntent(this));
		mFetch = new FestivalFetch();
		mHelper = DatabaseHelper.getInstance(this);
		// The activity is its own Runnable, so run is called on the UI thread after the 2000 ms
		// delay unless onDestroy removes it.
		getWindow().getDecorView().postDelayed(this, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
		getWindow().getDecorView().removeCallbacks(this);
	}

	@Override
	public void run() {
		if (mIsDestroyed) {
			return;
		}
		// restartLoader with id 0 drops any earlier loader with that id, so a run always starts a
		// fresh fetch.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<FestivalResult> onCreateLoader(int id, Bundle args) {
		return new RemoteAsyncTaskLoader<FestivalResult>(this, mFetch, new FestivalParser());
	}

	@Override
	public void onLoadFinished(Loader<FestivalResult> loader, FestivalResult result) {
		if (result == null) {
			// The activity does not finish here, so a failed load leaves the user on the splash
			// screen.
			Toast.makeText(this, R.string.notification_connection_error, Toast.LENGTH_LONG).show();
		} else {
			ArrayList<Festival> festivals = result.festivals;
			int count = festivals.size();
			for (int i = 0; i < count; i++) {
				Festival festival = festivals.get(i);
				Festival origin = mHelper.queryForSpecifiedFestival(festival.id);
				if (origin != null) {
					// A stored time of 1000 and a fetched time of 2000 set both when and
					// displayWhen of each linked notification to 2000; an equal or later stored
					// time leaves them alone.
					if (origin.time < festival.time) {
						List<ContactFestival> contactFestivals = mHelper.queryForSpecifiedContactFestival(festival);
						for (ContactFestival contactFestival : contactFestivals) {
							PhoneNotification phoneNotification = contactFestival.phoneNotification;
							phoneNotification.when = phoneNotification.displayWhen = festival.time;
							mHelper.updatePhoneNotification(phoneNotification);
						}
					}
				}
				// Runs for each fetched festival, whether or not it was stored before.
				mHelper.createOrUpdateFestival(festival);
			}
			startActivity(HomeActivity.getJumpIntent(this));
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<FestivalResult> loader) {

	}

}
