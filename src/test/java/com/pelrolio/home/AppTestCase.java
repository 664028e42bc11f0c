/*
 * Gives each Robolectric test a fresh DatabaseHelper and HomeConfig by nulling their cached
 * instances through reflection. It also provides helpers that drive the main looper and that
 * locate or click ExpandableListView rows.
 */
package com.pelrolio.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: resets the app's singletons around each test and waits for loaders.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetSingletonsBefore() throws Exception {
		resetSingletons();
	}

	@After
	public void resetSingletonsAfter() throws Exception {
		// Resetting again after the test means no instance a test built outlives it.
		resetSingletons();
	}

	public static void resetSingletons() throws Exception {
		setStatic(DatabaseHelper.class, "mInstance", null);
		setStatic(HomeConfig.class, "mInstance", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField reaches private statics and throws NoSuchFieldException, failing the
		// test, if the named field is absent.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Idles the main looper until the condition holds, for at most about ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			// Idling runs posted main-thread work, such as loader deliveries, before the condition
			// is checked. The sleep gives background loads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	/** The row an ExpandableListView shows for a group (child -1) or one of its children, scrolled into view. */
	public static View row(ExpandableListView list, int group, int child) {
		shadowOf(Looper.getMainLooper()).idle();
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(packed);
		// Only rows in the visible range exist as children, so an off-screen row is scrolled to
		// first.
		if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
			list.setSelection(flat);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Children are indexed from the first visible position. For example, flat 12 with first
		// visible 10 is child 2.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Clicks a group's row, as a tap on it does. */
	public static void clickGroup(ExpandableListView list, int group) {
		// Passes the row view, its flat position and, as the id, the group index.
		list.performItemClick(row(list, group, -1),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
