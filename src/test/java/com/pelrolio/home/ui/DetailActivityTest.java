/*
 * Runs DetailActivity against the real database and checks three areas. First, a contact's header
 * (name, last contact date and frequency meter) and its grouped lists of notifications and call
 * records are shown and redrawn on the local sync broadcast. Second, the avatar dialog stores a
 * chosen default or gallery picture both in the contact row and in the avatar view. Third, a sync
 * merges database changes into a list that holds an unsaved draft. Helpers write rows straight
 * through DatabaseHelper and start the activity from its jump intent. They idle the main looper
 * after each step, because broadcasts, dialogs and results arrive as posted work.
 */
package com.pelrolio.home.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.PhoneNotification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics give Bitmap real pixels for encoding, decoding, scaling and sameAs, which the
 * avatar checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest extends AppTestCase {

	/** The device's gallery: answers any query with the path of the picture the test wrote. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared between the test and the provider. The test sets it before each pick to choose
		 * which file the next pick reads.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = DatabaseHelper.getInstance(context);

	@Test
	public void showsContactWithItsListsAndRefreshesOnSync() throws Exception {
		Contact mom = contact(1, "Mom", 3, 1709632800000L); // 2024-03-05 10:00 UTC
		Contact dad = contact(2, "Dad", 0, 0);
		notification(mom, 8, 1905897600000L, 8, null); // 2030-05-25
		notification(mom, 1, 1905897600000L, 1, "tea");
		notification(mom, 2, 1905897600000L, 4, "wedding");
		record(mom, 100, "hello");
		// Dad's record must not appear in Mom's records group.
		record(dad, 300, "not mine");

		DetailActivity activity = start(mom);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		assertEquals("Mom", text(activity, R.id.name));
		assertEquals(activity.getString(R.string.label_last_contact_time, "2024-03-05"),
				text(activity, R.id.lastContactTime));
		// The meter's level grows with frequency, 2000 per step: frequency 3 gives 6000 here, and
		// 5 gives 10000 after the sync.
		assertEquals(6000, frequencyLevel(activity));
		// Group 0 shows the type 8 row with its date as month and day; groups 1 and 2 count one
		// row each, of types 1 and 2.
		assertEquals(activity.getString(R.string.label_solaire, "05-25"), text(row(list, 0, -1), R.id.firstLine));
		assertEquals("1", text(row(list, 1, -1), R.id.count));
		assertEquals("1", text(row(list, 2, -1), R.id.count));
		// Group 4 holds the call records and is expanded so its children can be read.
		clickGroup(list, 4);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(4));
		assertTrue(((TextView) row(list, 4, 0)).getText().toString().endsWith("Mom打了电话：hello"));

		mom.contactFrequency = 5;
		mom.lastContactTime = 0;
		// Changing the database alone changes nothing on screen. The checks below show the sync
		// redraws both the header and the records.
		db.updateContact(mom);
		record(mom, 200, "again");
		sync(activity);
		assertEquals(10000, frequencyLevel(activity));
		// A last contact time of 0 shows the never-contacted label.
		assertEquals(activity.getString(R.string.label_last_contact_time,
				activity.getString(R.string.label_never_contacted)), text(activity, R.id.lastContactTime));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(4));
		// Newest first: the record at when 200 is now child 0.
		assertTrue(((TextView) row(list, 4, 0)).getText().toString().endsWith("again"));
	}

	@Test
	public void defaultAvatarFromTheGridIsStoredAndShown() throws Exception {
		Contact mom = contact(1, "Mom", 0, 0);
		DetailActivity activity = start(mom);
		activity.findViewById(R.id.avatar).performClick();
		idle();
		// Item 0 of the avatar dialog opens a grid of six default avatars.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		GridView grid = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(6, grid.getAdapter().getCount());
		// Position 2 is the third default, so default_avatar_3 is expected.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		idle();

		Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar_3);
		assertTrue(storedAvatar(mom).sameAs(expected));
		assertTrue(shownAvatar(activity).sameAs(expected));
	}

	@Test
	public void galleryPictureIsStoredAndPicasaPictureRefused() throws Exception {
		File picture = folder.newFile("picture.png");
		// A 40×30 PNG on disk, which the provider's path points each pick at.
		Bitmap small = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		small.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Contact mom = contact(1, "Mom", 0, 0);
		DetailActivity activity = start(mom);

		// A URI of the refused kind shows a toast and stores nothing, so the avatar stays null.
		pickFromGallery(activity, "content://com.google.android.gallery3d.provider/picasa/item/5");
		assertEquals(activity.getString(R.string.notification_picasa_not_allow), ShadowToast.getTextOfLatestToast());
		assertNull(db.queryForSpecifiedContact(1).avatar);

		pickFromGallery(activity, "content://media/external/images/media/12");
		Bitmap stored = storedAvatar(mom);
		// The 40×30 picture is stored as 170×170, and the view shows the same bitmap.
		assertEquals(170, stored.getWidth());
		assertEquals(170, stored.getHeight());
		assertTrue(shownAvatar(activity).sameAs(stored));

		// a file that is no picture leaves the avatar as it was
		Gallery.path = folder.newFile("notes.txt").getPath();
		pickFromGallery(activity, "content://media/external/images/media/13");
		assertTrue(storedAvatar(mom).sameAs(stored));
		assertTrue(shownAvatar(activity).sameAs(stored));
	}

	/** SyncReceiver.syncPhoneNotifications: drafts stay, rows gone from the database go, others are reloaded. */
	@Test
	public void syncKeepsTheDraftDropsDeletedRowsAndReloadsTheOthers() throws Exception {
		Contact mom = contact(1, "Mom", 0, 0);
		PhoneNotification first = notification(mom, 1, 1905897600000L, 1, "first");
		PhoneNotification second = notification(mom, 1, 1905897600000L, 1, "second");
		PhoneNotification third = notification(mom, 1, 1905897600000L, 1, "third");
		DetailActivity activity = start(mom);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		// The add button on group 1's row appends an unsaved draft after the three stored rows, at
		// child 3.
		row(list, 1, -1).findViewById(R.id.add).performClick();
		idle();
		((EditText) row(list, 1, 3).findViewById(R.id.memo)).setText("draft");

		first.memo = "first changed";
		db.updatePhoneNotification(first);
		db.deletePhoneNotification(second);
		third.memo = "third changed";
		db.updatePhoneNotification(third);
		sync(activity);
		// After the sync, second is gone, first and third show their changed memos, and the draft
		// moves up to child 2 with its text kept.
		assertEquals("3", text(row(list, 1, -1), R.id.count));
		assertEquals("first changed", text(row(list, 1, 0), R.id.memo));
		assertEquals("third changed", text(row(list, 1, 1), R.id.memo));
		assertEquals("draft", text(row(list, 1, 2), R.id.memo));

		db.deletePhoneNotification(first);
		db.deletePhoneNotification(third);
		sync(activity);
		// With every stored row deleted, the draft is the only child and still shows its ok
		// button.
		assertEquals("1", text(row(list, 1, -1), R.id.count));
		assertEquals("draft", text(row(list, 1, 0), R.id.memo));
		assertEquals(View.VISIBLE, row(list, 1, 0).findViewById(R.id.ok).getVisibility());
	}

	private void pickFromGallery(DetailActivity activity, String uri) {
		// Item 1 of the avatar dialog starts an ACTION_PICK. The test answers it with RESULT_OK
		// and the given URI as data.
		activity.findViewById(R.id.avatar).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		idle();
	}

	private Contact contact(long id, String name, int frequency, long lastContactTime) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.name = name;
		contact.contactFrequency = frequency;
		contact.lastContactTime = lastContactTime;
		db.createContactIfNotExists(contact);
		return contact;
	}

	private PhoneNotification notification(Contact contact, int type, long when, int repeat, String memo) {
		PhoneNotification n = new PhoneNotification();
		n.contact = contact;
		n.type = type;
		n.when = n.displayWhen = when;
		n.repeatType = repeat;
		n.memo = memo;
		db.createPhoneNotification(n);
		return n;
	}

	private void record(Contact contact, long when, String memo) {
		ContactRecord record = new ContactRecord();
		record.contact = contact;
		record.when = when;
		record.memo = memo;
		db.createContactRecord(record);
	}

	private Bitmap storedAvatar(Contact contact) {
		// Callers must have stored an avatar first, because a null array would throw at
		// avatar.length.
		byte[] avatar = db.queryForSpecifiedContact(contact.contactId).avatar;
		return BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
	}

	private static Bitmap shownAvatar(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.avatar)).getDrawable()).getBitmap();
	}

	private static int frequencyLevel(Activity activity) {
		// Layer 1 of the meter's LayerDrawable carries the frequency as its level.
		return ((LayerDrawable) activity.findViewById(R.id.contactFrequency).getBackground()).getDrawable(1).getLevel();
	}

	private static DetailActivity start(Contact contact) {
		// getJumpIntent builds the intent carrying the contact. setup runs create, start and
		// resume, and the idle then runs whatever the activity posted while starting.
		Intent intent = DetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), contact);
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void sync(Activity activity) {
		// LocalBroadcastManager delivers on the main looper, so the idle must come before any
		// check.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(Constants.SYNC_BROADCAST);
		idle();
	}

	private static String text(Object parent, int id) {
		// Looks up id in an Activity or in a View. Any other parent would throw
		// ClassCastException.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
