/*
 * Drives the settings page inside a Robolectric-built HomeActivity. showSettings moves the pager
 * to the settings fragment and returns its time label, and pickTime answers the time picker that a
 * click on the label's row opens. The test then checks three things: the label, the in-memory
 * HomeConfig singleton, and the config that is stored when the activity is destroyed. Each must
 * carry the chosen time. Every UI step is followed by idling the main looper, because fragment
 * transactions and dialog callbacks run as posted work.
 */
package com.pelrolio.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingFragmentTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The settings page's time label, shown on HomeActivity's third page. */
	private static TextView showSettings(HomeActivity activity) {
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows FragmentPagerAdapter's naming, "android:switcher:<pager id>:<position>",
		// so position 2 finds the third page's fragment.
		return (TextView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":2").getView().findViewById(R.id.time);
	}

	/** Sets the open time picker to hour:minute and presses its OK button. */
	private static void pickTime(HomeActivity activity, int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("TimePick")).getDialog();
		dialog.updateTime(hour, minute);
		// updateTime only moves the picker. Pressing the positive button is what hands the time to
		// the dialog's listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenNotificationTimeIsShownAndSaved() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		TextView time = showSettings(controller.get());
		assertEquals("04:00", time.getText().toString()); // the default offset, four hours

		((View) time.getParent()).performClick(); // the first row
		shadowOf(Looper.getMainLooper()).idle();
		pickTime(controller.get(), 7, 30);

		assertEquals("07:30", time.getText().toString());
		// 7:30 as milliseconds: 7 × 3,600,000 + 30 × 60,000 = 27,000,000.
		assertEquals(27000000L, HomeConfig.getInstance(app).notificationTimeOffset);

		// recreated while the picker is open (a rotation): the picker, its row gone, closes
		((View) time.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating while the picker is showing must drop the TimePick fragment rather than
		// restore it.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("TimePick"));
		controller.pause().stop().destroy(); // HomeActivity saves its config when destroyed
		// A fresh HomeConfig, not getInstance, so the value comes from what was saved on destroy
		// rather than from the singleton held in memory.
		assertEquals(27000000L, new HomeConfig(app).notificationTimeOffset);
	}
}
