/*
 * Drives DetailActivity's expandable list for one contact through its rows and dialogs, then
 * checks what DatabaseHelper stored for that contact by notification type. Group 0 holds the
 * birthday (type 8, with repeatType 8 for solar or 16 for lunar) and group 1 holds reminders (type
 * 1). Group 2 holds entries of type 2, and group 3 holds festival check boxes whose links carry
 * type 4 notifications. start seeds the contact and builds a fresh activity. The helpers open
 * dialogs, turn pickers, press OK and slide rows with synthetic touches, idling the main looper so
 * queued clicks land before views or the database are read.
 */
package com.pelrolio.home.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ibm.icu.util.ChineseCalendar;
import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.ui.DetailActivity;
import com.renribex.lunardatepicker.ChineseDatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationListAdapterTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = DatabaseHelper.getInstance(context);
	private final Contact mom = new Contact();
	private ActivityController<DetailActivity> controller;

	// NATIVE: under LEGACY, Robolectric keeps a NumberPicker's displayed values from the real one.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lunarBirthdayIsStoredAsItsNextDayAndShownInBothCalendars() throws Exception {
		ExpandableListView list = start();
		// a lunar month and day some weeks ago, so this lunar year's one is over
		ChineseCalendar past = new ChineseCalendar();
		past.setTimeInMillis(System.currentTimeMillis() - 40 * 86400000L);
		int month = past.get(ChineseCalendar.MONTH);
		// The day is capped at 29 because in a 29-day month the picker shows 30 as 29 (see below),
		// and the expected date computed from day would then miss.
		int day = Math.min(past.get(ChineseCalendar.DAY_OF_MONTH), 29);

		Dialog dialog = openBirthdayDialog(list);
		dialog.findViewById(com.renribex.lunardatepicker.R.id.lunar).performClick();
		turn(dialog, com.renribex.lunardatepicker.R.id.month, month);
		turn(dialog, com.renribex.lunardatepicker.R.id.day, day);
		// The month picker takes ChineseCalendar's 0-based MONTH while day values run from 1,
		// hence MONTH[month] but DAY[day - 1].
		assertEquals(ChineseDatePicker.ChineseMonthFormatter.MONTH[month], centre(dialog, com.renribex.lunardatepicker.R.id.month));
		assertEquals(ChineseDatePicker.ChineseDayFormatter.DAY[day - 1], centre(dialog, com.renribex.lunardatepicker.R.id.day));
		ok(dialog);

		// the first day from today on that has this lunar month and day
		ChineseCalendar next = new ChineseCalendar();
		next.setTimeInMillis(today().getTimeInMillis());
		// Steps a day at a time from today's midnight and rejects a leap month of the same number.
		// Because this lunar date passed 40 days ago, the walk ends in the next lunar year.
		while (next.get(ChineseCalendar.MONTH) != month || next.get(ChineseCalendar.DAY_OF_MONTH) != day
				|| next.get(ChineseCalendar.IS_LEAP_MONTH) != 0) {
			next.add(Calendar.DATE, 1);
		}
		PhoneNotification birthday = only(stored(8));
		assertEquals(16, birthday.repeatType);
		assertEquals(next.getTimeInMillis(), birthday.when);
		View header = row(list, 0, -1);
		// The header shows the stored date twice: the solar day without year on the first line,
		// and the lunar month and day labels on the second.
		assertEquals(context.getString(R.string.label_solaire,
				Constants.DEFAULT_DATE_WITHOUT_YEAR_FORMAT.format(next.getTime())), text(header, R.id.firstLine));
		assertEquals(context.getString(R.string.label_lunar, ChineseDatePicker.ChineseMonthFormatter.MONTH[month],
				ChineseDatePicker.ChineseDayFormatter.DAY[day - 1]), text(header, R.id.secondLine));

		// 三十 in a 29-day month of this lunar year stays in that month, as its 廿九
		ChineseCalendar probe = new ChineseCalendar();
		int shortMonth = -1;
		// ICU calendars are lenient by default, so day 30 in a 29-day month rolls into the next
		// month and get no longer reads 30; the loop stops at the first such m. IS_LEAP_MONTH is
		// set again on each pass because that recomputation can leave it at 1.
		for (int m = 0; shortMonth < 0; m++) {
			probe.set(ChineseCalendar.IS_LEAP_MONTH, 0);
			probe.set(ChineseCalendar.MONTH, m);
			probe.set(ChineseCalendar.DAY_OF_MONTH, 30);
			shortMonth = probe.get(ChineseCalendar.DAY_OF_MONTH) == 30 ? -1 : m;
		}
		dialog = openBirthdayDialog(list);
		dialog.findViewById(com.renribex.lunardatepicker.R.id.lunar).performClick();
		turn(dialog, com.renribex.lunardatepicker.R.id.month, shortMonth);
		turn(dialog, com.renribex.lunardatepicker.R.id.day, 30);
		assertEquals("廿九", centre(dialog, com.renribex.lunardatepicker.R.id.day));
		ok(dialog);
		// Only month and day are compared, since the lunar year the birthday lands in depends on
		// the day the test runs.
		probe.setTimeInMillis(only(stored(8)).when);
		assertEquals(shortMonth, probe.get(ChineseCalendar.MONTH));
		assertEquals(29, probe.get(ChineseCalendar.DAY_OF_MONTH));
	}

	/** getNextBirthdayTime, solar: today stays today at midnight, an earlier day moves a year on. */
	@Test
	public void solarBirthdayTodayStaysAndAnEarlierOneMovesToNextYear() throws Exception {
		ExpandableListView list = start();
		Calendar today = today();
		// Pressing OK without touching the picker stores its initial date, which the assertions
		// expect to be today at midnight.
		ok(openBirthdayDialog(list));
		PhoneNotification birthday = only(stored(8));
		assertEquals(8, birthday.repeatType);
		assertEquals(today.getTimeInMillis(), birthday.when);

		Calendar yesterday = today();
		yesterday.add(Calendar.DATE, -1);
		Dialog dialog = openBirthdayDialog(list);
		((DatePicker) dialog.findViewById(com.renribex.lunardatepicker.R.id.solaireDatePicker)).updateDate(
				yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
		ok(dialog);
		// Yesterday has already passed this year, so the expected birthday is the same month and
		// day a year later, at midnight.
		yesterday.add(Calendar.YEAR, 1);
		birthday = only(stored(8));
		assertEquals(8, birthday.repeatType);
		assertEquals(yesterday.getTimeInMillis(), birthday.when);
	}

	@Test
	public void reminderIsAddedAndEditedAndMemorialDeletedBySliding() throws Exception {
		ExpandableListView list = start();
		row(list, 1, -1).findViewById(R.id.add).performClick();
		row(list, 1, 0).findViewById(R.id.date).performClick();
		idle();
		// Next year is used so the chosen day lies ahead of today whatever day the test runs.
		int year = today().get(Calendar.YEAR) + 1;
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, Calendar.JUNE, 15);
		ok(date);
		row(list, 1, 0).findViewById(R.id.time).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		ok(time);
		View row = row(list, 1, 0);
		row.findViewById(R.id.repeatWeek).performClick();
		((EditText) row.findViewById(R.id.memo)).setText("buy tea");
		row.findViewById(R.id.ok).performClick();

		PhoneNotification reminder = only(stored(1));
		// The picked date and time combine into one when. It is checked through the formatter, so
		// the local zone applies on both sides.
		assertEquals(year + "-06-15 09:30", Constants.DEFAULT_DATE_TIME_FORMAT.format(new Date(reminder.when)));
		assertEquals(2, reminder.repeatType);
		assertEquals("buy tea", reminder.memo);
		assertEquals(View.INVISIBLE, row(list, 1, 0).findViewById(R.id.ok).getVisibility());

		// A 150 px drag to the right uncovers the left menu, where edit sits. Row views are looked
		// up again after each action rather than reused.
		slide(row(list, 1, 0), 150);
		row(list, 1, 0).findViewById(R.id.edit).performClick();
		row = row(list, 1, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ok).getVisibility());
		row.findViewById(R.id.repeatMonth).performClick();
		row.findViewById(R.id.ok).performClick();
		PhoneNotification edited = only(stored(1));
		// The same id shows that editing updated the stored notification instead of adding one,
		// which only also checks.
		assertEquals(reminder.id, edited.id);
		assertEquals(4, edited.repeatType);

		row(list, 2, -1).findViewById(R.id.add).performClick();
		row(list, 2, 0).findViewById(R.id.ok).performClick();
		only(stored(2));
		slide(row(list, 2, 0), -150);
		View delete = row(list, 2, 0).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The clock moves 400 ms before checking, so work the delete schedules on the main looper
		// within that time has run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(stored(2).isEmpty());
		assertEquals("0", text(row(list, 2, -1), R.id.count));
		only(stored(1));
	}

	@Test
	public void checkedFestivalIsLinkedAndUncheckingRemovesTheLink() throws Exception {
		// Only festival 1 gets checked; festival 2 shows that the link and the count cover the
		// checked one alone.
		Festival midAutumn = festival(1, "中秋", 1915401600000L); // 2030-09-12
		festival(2, "春节", 1926892800000L);
		ExpandableListView list = start();
		clickGroup(list, 3);
		CheckBox box = (CheckBox) row(list, 3, 0);
		assertEquals("中秋 2030-09-12", box.getText().toString());
		box.performClick();

		ContactFestival link = only(db.queryForSpecifiedContactFestival(mom));
		assertEquals(midAutumn, link.festival);
		// Besides the link, checking the box creates a type 4 notification that copies the
		// festival's time and name, with repeatType 8.
		PhoneNotification notification = only(stored(4));
		assertEquals(link.phoneNotification, notification);
		assertEquals(8, notification.repeatType);
		assertEquals(midAutumn.time, notification.when);
		assertEquals("中秋", notification.memo);

		// a new screen shows the stored link, and unchecking there removes it
		list = start();
		clickGroup(list, 3);
		assertEquals("1", text(row(list, 3, -1), R.id.count));
		box = (CheckBox) row(list, 3, 0);
		assertTrue(box.isChecked());
		box.performClick();
		assertTrue(db.queryForSpecifiedContactFestival(mom).isEmpty());
		assertTrue(stored(4).isEmpty());
		assertEquals("0", text(row(list, 3, -1), R.id.count));
	}

	/** Recreated while its pickers are open (a rotation): the pickers, their rows gone, close. */
	@Test
	public void openPickersCloseWhenTheScreenIsRecreated() throws Exception {
		ExpandableListView list = start();
		openBirthdayDialog(list);
		row(list, 1, -1).findViewById(R.id.add).performClick();
		row(list, 1, 0).findViewById(R.id.date).performClick();
		idle();
		// recreate destroys and rebuilds the activity; neither open picker fragment may come back
		// without the row it edited.
		controller.recreate();
		idle();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		assertNull(fragments.findFragmentByTag("ComboDatePicker"));
		assertNull(fragments.findFragmentByTag("DatePick"));
	}

	private ExpandableListView start() {
		// createContactIfNotExists lets a test call start twice with the same contact. Each call
		// replaces controller with a new DetailActivity opened through getJumpIntent.
		mom.contactId = 1;
		mom.name = "Mom";
		db.createContactIfNotExists(mom);
		controller = Robolectric.buildActivity(DetailActivity.class, DetailActivity.getJumpIntent(context, mom)).setup();
		idle();
		return (ExpandableListView) controller.get().findViewById(R.id.list);
	}

	private Festival festival(long id, String name, long time) {
		Festival festival = new Festival();
		festival.id = id;
		festival.name = name;
		festival.time = time;
		db.createOrUpdateFestival(festival);
		return festival;
	}

	private static Dialog openBirthdayDialog(ExpandableListView list) {
		row(list, 0, -1).findViewById(R.id.add).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Turns a NumberPicker of the lunar picker to a value, as a user's scroll would. */
	private static void turn(Dialog dialog, int id, int value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		int old = picker.getValue();
		// setValue does not notify the OnValueChangeListener, so the listener is taken from the
		// shadow and called with the old and new values, as a scroll would.
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** What the centre of a NumberPicker of the lunar picker reads: its input field. */
	private static String centre(Dialog dialog, int id) {
		// numberpicker_input is the framework's internal id of the picker's text field and is not
		// public in android.R, so it is resolved by name.
		View input = dialog.findViewById(id).findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
		return ((EditText) input).getText().toString();
	}

	/**
	 * This works for DatePickerDialog and TimePickerDialog too, as both extend AlertDialog.
	 * AlertDialog hands button clicks to its listener through a Handler message, so the idle is
	 * what runs it.
	 */
	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Drags a notification row sideways by touch: dx > 0 uncovers the left menu, dx < 0 the right one. */
	private static void slide(View menu, float dx) {
		// Starts at the view's centre, sends five moves 10 ms apart, and lifts at x + dx 60 ms
		// after the down. For dx 150 the moves reach +30, +60, +90, +120 and +150. The 300 ms idle
		// lets what the release schedules run before the row is used.
		float x = menu.getWidth() / 2f;
		float y = menu.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private List<PhoneNotification> stored(int type) {
		return db.queryForSpecifiedContactAndTypePhoneNotifications(mom, type);
	}

	private static <T> T only(List<T> items) {
		assertEquals(1, items.size());
		return items.get(0);
	}

	private static Calendar today() {
		// Today at 00:00:00.000 in the default zone, the form in which stored birthday times are
		// compared.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
