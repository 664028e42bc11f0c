/*
 * Points the system properties standin.releases and standin.postcard at temp files, which
 * AppServer reads on every request. Each test then runs HomeActivity and waits for what the
 * answers show. That is a new-version dialog whose update opens the link, a postcard button that
 * opens SendPostcardActivity on its URL, or neither for an equal version and an empty URL. The
 * properties are captured per test instance and restored after each test.
 */
package com.pelrolio.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.webkit.WebView;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class HomeActivityRemoteTest extends AppTestCase {

	/**
	 * These values are read when JUnit creates the instance for each test, before any standin
	 * call, so restoreStandin puts the prior values back; null means the property was unset.
	 */
	private final String releases = System.getProperty("standin.releases");
	private final String postcard = System.getProperty("standin.postcard");

	@Before
	public void skipGuide() {
		// Without this, HomeActivity would start GuideActivity first, and getNextStartedActivity
		// would return it instead of the link or postcard intent.
		HomeConfig.getInstance(RuntimeEnvironment.getApplication()).isFirstRun = false;
	}

	@After
	public void restoreStandin() {
		restore("standin.releases", releases);
		restore("standin.postcard", postcard);
	}

	private static void restore(String key, String value) {
		// An unset property is cleared, since System.setProperty rejects a null value.
		if (value == null) System.clearProperty(key);
		else System.setProperty(key, value);
	}

	/** Serves the stand-in's data named by property (standin.releases / standin.postcard) from text. */
	private static void standin(String property, String text) throws Exception {
		File file = File.createTempFile("standin", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		System.setProperty(property, file.getPath());
	}

	private static boolean loaded(HomeActivity activity, int id) throws Exception {
		// A load counts as done when the loader's private AsyncTaskLoader field mTask, read by
		// reflection, is null, meaning no load task is pending.
		Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
		task.setAccessible(true);
		return task.get(activity.getSupportLoaderManager().getLoader(id)) == null;
	}

	@Test
	public void newerVersionShowsDialogWhoseUpdateOpensTheLink() throws Exception {
		// Only a release of app chjkk, type android answers the app's request.
		standin("standin.releases", "chjkk android 2 http://127.0.0.1/home.apk New festivals\n"
				+ "other android 9 http://127.0.0.1/other.apk not ours\n");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NewVersion") != null);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("NewVersion")).getDialog();
		// dataLines keeps the rest of the line in the last field, so the message is the whole "New
		// festivals", space included.
		assertEquals("New festivals", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a Handler message, so the listener runs and
		// starts the intent only once the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/home.apk", view.getDataString());
	}

	@Test
	public void postcardButtonOpensThePage() throws Exception {
		standin("standin.postcard", "url=http://127.0.0.1/postcard.html\n");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View button = activity.findViewById(R.id.sendPostcard);
		waitFor(() -> button.getVisibility() == View.VISIBLE);

		button.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendPostcardActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities itself, so the captured intent is built
		// into SendPostcardActivity here.
		SendPostcardActivity page = Robolectric.buildActivity(SendPostcardActivity.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1/postcard.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void sameVersionAndNoPostcardShowNothing() throws Exception {
		standin("standin.releases", "chjkk android 1 http://127.0.0.1/home.apk First version\n");
		standin("standin.postcard", "url=\n"); // the server answers "nofile"
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Nothing becomes visible to wait for, so the test waits until loaders 0 and 1 have both
		// finished. Asserting earlier could pass before any answer arrived.
		waitFor(() -> loaded(activity, 0) && loaded(activity, 1));

		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NewVersion"));
		assertEquals(View.GONE, activity.findViewById(R.id.sendPostcard).getVisibility());
	}
}
