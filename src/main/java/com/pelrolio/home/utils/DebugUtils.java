/*
 * Logs any number of values at error level under the tag "Home" while the constant toggle is on.
 */
package com.pelrolio.home.utils;

import android.util.Log;

import java.util.Arrays;

public class DebugUtils {

	/**
	 * The debug toggle.
	 */
	private static final boolean DEBUG_TOGGLE = true;

	/**
	 * The default debug tag.
	 */
	private static final String DEBUG_TAG = "Home";

	public static final void debug(Object... obj) {
		if (DEBUG_TOGGLE) {
			// Arrays.toString joins the arguments, so debug("a", 1) logs "[a, 1]".
			Log.e(DEBUG_TAG, Arrays.toString(obj));
		}
	}

}
