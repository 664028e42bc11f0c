/*
 * Loads one remote result for a loader manager. loadInBackground turns the Fetch into a
 * URL-encoded query, sends it in the URL for GET or as a form body for POST, and hands the
 * response stream to the Parser. The result is cached in mResult so that a restarted loader
 * redelivers it instead of fetching again, and reset clears it.
 */
package com.pelrolio.home.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelrolio.home.fetch.Fetch;
import com.pelrolio.home.parser.Parser;
import com.renribex.net.HttpRequestMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the fetch's HTTP request in the background and hands the response to the parser. Any
 * connection or HTTP failure gives null.
 */
public class RemoteAsyncTaskLoader<Result> extends AsyncTaskLoader<Result> {

	private static final int TIMEOUT = 15000;

	private Fetch mFetch;
	private Parser<InputStream, Result, ?> mParser;
	private Result mResult;

	public RemoteAsyncTaskLoader(Context context, Fetch fetch, Parser<InputStream, Result, ?> parser) {
		super(context);
		mFetch = fetch;
		mParser = parser;
	}

	@Override
	public Result loadInBackground() {
		HttpURLConnection connection = null;
		try {
			String query = buildQuery(mFetch.getParams());
			boolean isPost = mFetch.getFetchMethod() == HttpRequestMethod.POST;
			String url = mFetch.getUrl();
			// For GET the query goes after '?', or after '&' when the URL already has a query. An
			// empty query leaves the URL untouched. For example, url x?a=1 with param b=2 gives
			// x?a=1&b=2.
			if (!isPost && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (isPost) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream os = connection.getOutputStream();
				os.write(query.getBytes("utf-8"));
				os.close();
			}
			// Any status other than 200, including 201 or 204, yields null just like a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Parsing happens before finally disconnects, so the parser must read everything it
			// needs inside parse.
			return mParser.parse(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', with each side URL-encoded as UTF-8.
	 * An empty map gives an empty string.
	 */
	private static String buildQuery(Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "utf-8"));
		}
		return query.toString();
	}

	@Override
	public void deliverResult(Result result) {
		// Every result is stored, even null, but it is passed on only while the loader is started.
		mResult = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		// A fetch runs when content changed or nothing is cached. A null result counts as nothing
		// cached, so a failed load is retried on every start.
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mResult = null;
	}

}
