/*
 * Declares one instance method, animateClose, which takes the view to act on and has an empty
 * body.
 */
package com.pelrolio.home.utils;

import android.view.View;

public class AnimationUtils {

	public void animateClose(final View target) {
	}
}
