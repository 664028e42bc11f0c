/*
 * Shows a postcard page in a WebView with JavaScript enabled, loading the URL passed in the
 * intent. A WebViewClient keeps links opening inside the view and toggles the action bar's
 * indeterminate progress spinner between page start and page finish.
 */
package com.pelrolio.home.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrolio.home.R;

public class SendPostcardActivity extends SherlockFragmentActivity {

	public static Intent getJumpIntent(Context context, String url) {
		Intent intent = new Intent(context, SendPostcardActivity.class);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	private static final String EXTRA_URL = "URL";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_send_postcard);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mClient);
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * Setting a client also keeps link navigation inside this WebView instead of handing it to a
	 * browser.
	 */
	private WebViewClient mClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};
}
