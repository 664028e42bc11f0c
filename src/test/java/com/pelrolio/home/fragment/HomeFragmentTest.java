/*
 * Drives HomeActivity under Robolectric against DeviceContactsProvider and a fresh DatabaseHelper.
 * save seeds contacts, open builds the screen, and the helpers at the bottom read, tap, slide and
 * answer rows. The tests cover the three tabs, the saved contacts with their two placeholder rows,
 * picking a contact for the add action or for a placeholder, the limits on adding, sort mode and
 * swipe-to-delete. Each step that posts work is followed by idling the main looper, so the
 * assertions see the settled UI.
 */
package com.pelrolio.home.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.DeviceContactsProvider;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.ui.DetailActivity;
import com.pelrolio.home.ui.HomeActivity;
import com.renribex.slidemenu.SlideMenu;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, its contacts, sorting them and deleting one. */
@Config(qualifiers = "h800dp")
public class HomeFragmentTest extends AppTestCase {

	/**
	 * The text a placeholder row shows in its name view, compared exactly.
	 */
	private static final String PLACEHOLDER = "点击选择联系人";

	private final Context app = RuntimeEnvironment.getApplication();
	private DatabaseHelper db;
	private HomeActivity activity;
	private DragSortListView list;

	@Before
	public void setUp() {
		// Clears the static contact map and registers the provider before any activity queries
		// contacts.
		DeviceContactsProvider.install();
		db = DatabaseHelper.getInstance(app);
	}

	@Test
	public void homeScreenHasThreePagesTitledInActionBarTabs() {
		open();
		TabPageIndicator indicator = (TabPageIndicator) activity.getSupportActionBar().getCustomView();
		assertTrue(indicator.isShown());
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// The tab texts match NavigationPagerAdapter's titles, in order.
		assertEquals(Arrays.asList("联系人", "联系记录", "设置"), titles);
		assertTrue(page(0) instanceof HomeFragment);
		assertTrue(page(1) instanceof ContactRecordFragment);

		// Clicking the third tab moves the pager. Page 2 is created only then, because
		// FragmentPagerAdapter builds just the current page and its neighbours.
		tabs.getChildAt(2).performClick();
		idle();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(page(2) instanceof SettingFragment);
	}

	@Test
	public void listsContactsInOrderAddsPickedOneAndOpensDetail() {
		save(2, "Bob", 1, 0);
		save(1, "Ann", 0, 1394000000000L); // 2014-03-05
		open();
		// Saved contacts come first, sorted by order value: Ann at 0, then Bob at 1. The two
		// placeholder rows remain while no parent has been picked.
		assertEquals(Arrays.asList("Ann", "Bob", PLACEHOLDER, PLACEHOLDER), names());
		assertEquals("上次联系：2014-03-05", text(0, R.id.lastContactTime));
		// A lastContactTime of 0 shows the never-contacted text instead of a date.
		assertEquals("上次联系：从未联系", text(1, R.id.lastContactTime));

		byte[] photo = { 1, 2, 3 };
		// The add item starts the contact picker, which pick answers. The stored avatar is the
		// photo the provider serves from its Data row.
		shadowOf(activity).clickMenuItem(R.id.add);
		pick(DeviceContactsProvider.add(7, "Cid", photo, "555"));
		Contact stored = db.queryForSpecifiedContact(7);
		assertEquals("Cid", stored.name);
		assertTrue(Arrays.equals(photo, stored.avatar));
		// A contact added through the menu goes after the placeholders.
		assertEquals(Arrays.asList("Ann", "Bob", PLACEHOLDER, PLACEHOLDER, "Cid"), names());

		// Tapping a saved contact's row opens DetailActivity with that contact as the Contact
		// extra.
		tap(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Bob", ((Contact) detail.getSerializableExtra("Contact")).name);
	}

	@Test
	public void pickingForPlaceholderReplacesIt() {
		open();
		tap(1); // the father's row
		pick(DeviceContactsProvider.add(9, "Dad", null, "555"));
		assertEquals(Arrays.asList(PLACEHOLDER, "Dad"), names());
		assertEquals("Dad", db.queryForSpecifiedContact(9).name);
		// Filling the father's placeholder sets hasFather and leaves hasMother unset.
		assertTrue(HomeConfig.getInstance(app).hasFather);
		assertFalse(HomeConfig.getInstance(app).hasMother);

		// each stores its row's index, so a restart shows the same order
		shadowOf(activity).clickMenuItem(R.id.add);
		pick(DeviceContactsProvider.add(7, "Cid", null, "555"));
		tap(0); // the mother's row
		pick(DeviceContactsProvider.add(8, "Mom", null, "555"));
		// Mom replaces row 0 while Dad and Cid keep their places. The reopened screen rebuilds the
		// same order from the database.
		assertEquals(Arrays.asList("Mom", "Dad", "Cid"), names());
		open();
		assertEquals(Arrays.asList("Mom", "Dad", "Cid"), names());
	}

	@Test
	public void addRefusesDuplicateUnreadableAndNinthContact() {
		// Five saved contacts plus the two placeholders make seven rows.
		for (int i = 1; i <= 5; i++) {
			save(i, "C" + i, i, 0);
		}
		open();
		shadowOf(activity).clickMenuItem(R.id.add);
		pick(DeviceContactsProvider.add(1, "C1", null, "555"));
		// Contact 1 is already stored, so the add is refused with a toast.
		assertEquals(app.getString(R.string.notification_contact_exsits), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.add);
		pick(ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath("404").build());
		// An id the provider does not know yields an empty cursor, which the fragment reports with
		// the permission toast while storing nothing.
		assertEquals(app.getString(R.string.notification_require_permission), ShadowToast.getTextOfLatestToast());
		assertEquals(5, db.queryForAllContact().size());

		shadowOf(activity).clickMenuItem(R.id.add);
		pick(DeviceContactsProvider.add(6, "C6", null, "555")); // the 8th row with the two placeholders
		assertEquals(6, db.queryForAllContact().size());
		shadowOf(activity).clickMenuItem(R.id.add);
		// With eight rows the add item refuses immediately with the limit toast and starts no
		// picker, so no request is pending.
		assertEquals(app.getString(R.string.notification_contact_limit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void sortModeShowsHandlesAndDropStoresOrder() {
		save(1, "Ann", 0, 0);
		save(2, "Bob", 1, 0);
		save(3, "Cid", 2, 0);
		open();
		// Sort mode shows drag handles, hides the add item and swaps the sort icon for the finish
		// icon.
		shadowOf(activity).clickMenuItem(R.id.sort);
		idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.handle).getVisibility());
		assertFalse(menu().findItem(R.id.add).isVisible());
		assertEquals(R.drawable.ic_sort_finish, shadowOf(menu().findItem(R.id.sort).getIcon()).getCreatedFromResId());

		((HomeFragment) page(0)).drop(0, 2);
		idle();
		assertEquals(Arrays.asList("Bob", "Cid", "Ann", PLACEHOLDER, PLACEHOLDER), names());
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(db.queryForSpecifiedContact(2).order,
				db.queryForSpecifiedContact(3).order, db.queryForSpecifiedContact(1).order));

		// Pressing sort again ends sort mode, hides the handles and restores the add item.
		shadowOf(activity).clickMenuItem(R.id.sort);
		idle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.handle).getVisibility());
		assertTrue(menu().findItem(R.id.add).isVisible());
	}

	@Test
	public void slidingRowOpenAndDeletingRemovesContactWithItsData() {
		Contact ann = save(1, "Ann", 0, 0);
		save(2, "Bob", 1, 0);
		// Ann gets a notification, a record and a festival link, so the delete can be checked to
		// remove each one.
		PhoneNotification notification = new PhoneNotification();
		notification.contact = ann;
		db.createPhoneNotification(notification);
		ContactRecord record = new ContactRecord();
		record.contact = ann;
		db.createContactRecord(record);
		Festival festival = new Festival();
		festival.id = 5;
		db.createOrUpdateFestival(festival);
		ContactFestival link = new ContactFestival();
		link.contact = ann;
		link.festival = festival;
		db.createContactFestival(link);
		// Collects record-changed broadcasts so the test can check that the delete sends exactly
		// one.
		final List<Intent> broadcasts = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, Constants.CONTACT_RECORD_CHANGED_FILTER);
		open();

		SlideMenu row = slideMenu(0);
		View delete = row.findViewById(R.id.delete);
		float y = row.getHeight() / 2f;
		// A drag to the right from x 20 to x 100 across the row's middle, in two moves, opens the
		// slide menu. The 300 ms idle lets the opening finish.
		touch(row, MotionEvent.ACTION_DOWN, 20, y);
		touch(row, MotionEvent.ACTION_MOVE, 40, y);
		touch(row, MotionEvent.ACTION_MOVE, 100, y);
		touch(row, MotionEvent.ACTION_UP, 100, y);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		// The database rows are removed at once on click, while the row view first animates
		// closed.
		assertEquals("Ann", names().get(0)); // the row collapses before it leaves
		assertNull(db.queryForSpecifiedContact(1));
		assertTrue(db.queryForAllPhoneNotifications().isEmpty());
		assertTrue(db.queryForAllContactRecord().isEmpty());
		assertTrue(db.queryForSpecifiedContactFestival(festival).isEmpty());
		idle();
		assertEquals(Arrays.asList("Bob", PLACEHOLDER, PLACEHOLDER), names());
		// After the collapse the row is gone, and the view that held it has its WRAP_CONTENT
		// height back.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
		assertEquals(1, broadcasts.size());
	}

	private Contact save(long id, String name, int order, long lastContactTime) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.name = name;
		contact.order = order;
		contact.lastContactTime = lastContactTime;
		db.createContactIfNotExists(contact);
		return contact;
	}

	private void open() {
		// Marks the app as past its first run before building the activity. Each call builds a new
		// activity and rereads list.
		HomeConfig.getInstance(app).isFirstRun = false;
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		list = (DragSortListView) activity.findViewById(R.id.list);
	}

	private static void idle() {
		// Advances the main looper clock by 100 ms, running posted and delayed work that falls due
		// in that span.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private Fragment page(int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	private Menu menu() {
		// Reads the options menu through the window's private getPanelState and the returned
		// panel's menu field.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private SlideMenu slideMenu(int position) {
		// Children are indexed from the first visible row, and the SlideMenu is the row's
		// R.id.menu view.
		return (SlideMenu) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.menu);
	}

	private String text(int position, int id) {
		return ((TextView) slideMenu(position).findViewById(id)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Lists only rows attached as children, so it covers the whole list only while every row
		// fits on the h800dp screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with metaState 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the content of the row at this position, beside its phone button. */
	private void tap(int position) {
		SlideMenu row = slideMenu(position);
		touch(row, MotionEvent.ACTION_DOWN, 20, row.getHeight() / 2f);
		touch(row, MotionEvent.ACTION_UP, 20, row.getHeight() / 2f);
		idle();
	}

	/** Answers the contact picker the fragment started with the given contact URI. */
	private void pick(Uri contact) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The pending request must be a pick from the contacts content URI. receiveResult then
		// delivers RESULT_OK with the contact URI as the data.
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, request.intent.getData());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(contact));
		idle();
	}
}
