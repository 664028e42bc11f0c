/*
 * Sets up the main screen: a ViewPager of navigation pages with a tab indicator placed in the
 * action bar, plus a send-postcard button. On the first run it opens the guide screen first. Two
 * remote loaders start together: one checks for a newer app version and shows a dialog if one
 * exists, the other fetches a postcard URL, which both reveals the postcard button and stores the
 * result its click handler reads. The config's first-run flag is changed in memory and written
 * back by save() in onDestroy.
 */
package com.pelrolio.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.fetch.CheckUpdateFetch;
import com.pelrolio.home.fetch.SendPostcardFetch;
import com.pelrolio.home.fragment.NewVersionDialogFragment;
import com.pelrolio.home.loader.RemoteAsyncTaskLoader;
import com.pelrolio.home.parser.CheckUpdateParser;
import com.pelrolio.home.parser.SendPostcardParser;
import com.pelrolio.home.result.CheckUpdateResult;
import com.pelrolio.home.result.SendPostcardResult;
import com.pelrolio.home.utils.DebugUtils;
import com.pelrolio.home.utils.PackageUtils;
import com.pelrolio.home.widget.NavigationPagerAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class HomeActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<CheckUpdateResult>, View.OnClickListener {

	public static Intent getJumpIntent(Context context) {
		return new Intent(context, HomeActivity.class);
	}

	private ViewPager mViewPager;
	private ImageButton mSendPostcard;

	private HomeConfig mConfig;

	private SendPostcardResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = HomeConfig.getInstance(this);
		// The flag is cleared in memory only; it is persisted when mConfig.save() runs in
		// onDestroy.
		if (mConfig.isFirstRun) {
			startActivity(GuideActivity.getJumpIntent(this));
			mConfig.isFirstRun = false;
		}
		setContentView(R.layout.activity_home);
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

	/**
	 * Runs from setContentView in onCreate, so the action bar and views exist here.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		// The tab indicator is used as the action bar's custom view, aligned left, in place of the
		// hidden title and home icon.
		TabPageIndicator pageIndicator = new TabPageIndicator(this);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.LEFT;
		actionBar.setCustomView(pageIndicator, layoutParams);

		mViewPager.setAdapter(new NavigationPagerAdapter(this, getSupportFragmentManager()));
		pageIndicator.setViewPager(mViewPager);

		mSendPostcard = (ImageButton) findViewById(R.id.sendPostcard);
		mSendPostcard.setOnClickListener(this);

		// Loader id 0 is the update check handled by this activity; id 1 is the postcard request
		// handled by mSendPostcardResultCallbacks. restartLoader starts each request afresh.
		getSupportLoaderManager().restartLoader(0, null, this);
		getSupportLoaderManager().restartLoader(1, null, mSendPostcardResultCallbacks);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mConfig.save();
	}

	@Override
	public Loader<CheckUpdateResult> onCreateLoader(int id, Bundle bundle) {
		return new RemoteAsyncTaskLoader<CheckUpdateResult>(this, new CheckUpdateFetch(),
				new CheckUpdateParser());
	}

	@Override
	public void onLoadFinished(Loader<CheckUpdateResult> loader, CheckUpdateResult result) {
		DebugUtils.debug(PackageUtils.getVersionCode(this));
		// A dialog is shown only when a result arrived and its versionCode is higher than the
		// installed app's.
		if (result != null && result.versionCode > PackageUtils.getVersionCode(this)) {
			NewVersionDialogFragment fragment = new NewVersionDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(NewVersionDialogFragment.EXTRA_CHECK_UPDATE, result);
			fragment.setArguments(bundle);
			// commitAllowingStateLoss lets the dialog be added even if the load ends after the
			// activity state was saved, when a plain commit would throw.
			getSupportFragmentManager().beginTransaction().add(fragment, "NewVersion")
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onLoaderReset(Loader<CheckUpdateResult> loader) {
	}

	private LoaderManager.LoaderCallbacks<SendPostcardResult> mSendPostcardResultCallbacks = new LoaderManager.LoaderCallbacks<SendPostcardResult>() {

		@Override
		public Loader<SendPostcardResult> onCreateLoader(int id, Bundle bundle) {
			return new RemoteAsyncTaskLoader<SendPostcardResult>(HomeActivity.this, new SendPostcardFetch(), new SendPostcardParser());
		}

		@Override
		public void onLoadFinished(Loader<SendPostcardResult> loader, SendPostcardResult result) {
			// The button is shown only when a URL came back, and mResult is set in the same step,
			// so a click finds a result with a URL.
			if (result != null && result.url != null) {
				mResult = result;
				mSendPostcard.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<SendPostcardResult> loader) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendPostcard:
			startActivity(SendPostcardActivity.getJumpIntent(this, mResult.url));
			break;

		default:
			break;
		}
	}
}
