/*
 * Checks the first-run path of HomeActivity: the first launch starts GuideActivity, and destroying
 * the activity saves the first-run flag as false. A launch after resetSingletons then starts
 * nothing.
 */
package com.pelrolio.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.config.HomeConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first run. */
public class HomeActivityFirstRunTest extends AppTestCase {

	@Test
	public void firstRunOpensGuideOnceAndSavesFlagOnDestroy() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(GuideActivity.class.getName(),
				shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
		first.pause().stop().destroy();
		// A new HomeConfig is used instead of the shared instance, so the check reads the flag as
		// it was stored.
		assertFalse(new HomeConfig(app).isFirstRun);

		resetSingletons(); // as after a restart of the app
		HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Null means that with the saved flag the second launch started no activity at all, guide
		// or other.
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
