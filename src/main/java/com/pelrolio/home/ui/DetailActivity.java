/*
 * Shows one contact's detail screen: avatar, name, a contact-frequency bar and last-contact text
 * at the top, with an expandable list below of that contact's birthday, reminder and memorial
 * notifications, contact records, the contact's festivals and all festivals. Setup runs in
 * onContentChanged, which fills six lists once and hands them to a NotificationListAdapter. A
 * local SyncReceiver later refreshes the header and edits the notification and record lists in
 * place, so the adapter keeps seeing the same list objects. The avatar can be replaced with a
 * bundled default drawable or with an image picked from another activity, and each change is
 * written to the database and redrawn.
 */
package com.pelrolio.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.fragment.AvatarPickDialogFragment;
import com.pelrolio.home.fragment.DefaultAvatarPickDialogFragment;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.utils.BitmapUtils;
import com.pelrolio.home.utils.DebugUtils;
import com.pelrolio.home.utils.IntentBuilder;
import com.pelrolio.home.utils.Utils;
import com.pelrolio.home.widget.NotificationListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DetailActivity extends SherlockFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/**
	 * Request code for the image-picker activity, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 2;
	private static final String EXTRA_CONTACT = "Contact";

	public static Intent getJumpIntent(Context context, Contact contact) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra(EXTRA_CONTACT, contact);
		return intent;
	}

	/**
	 * Registered in onContentChanged and unregistered in onDestroy, so it only receives sync
	 * broadcasts while this activity exists.
	 */
	private SyncReceiver mReceiver;

	private DatabaseHelper mDatabaseHelper;

	private ExpandableListView mListView;

	/**
	 * Replaced with a fresh database copy by each updateContactInfo call, so any edit to it must
	 * be saved before that call or it is lost.
	 */
	private Contact mContact;
	private ArrayList<PhoneNotification> mBirthdayNotifications;
	private ArrayList<PhoneNotification> mReminderNotifications;
	private ArrayList<PhoneNotification> mMemorialNotifications;
	private ArrayList<ContactRecord> mContactRecords;
	private ArrayList<ContactFestival> mContactFestival;
	private ArrayList<Festival> mFestivals;

	private BaseExpandableListAdapter mAdapter;

	private ImageView mAvatar;
	private TextView mName;
	private TextView mLastContactTime;
	private ImageView mContactFrequency;

	private AvatarPickDialogFragment mAvatarPickDialogFragment;
	private DefaultAvatarPickDialogFragment mDefaultAvatarPickDialogFragment;

	/**
	 * Handles the local SYNC broadcast by reloading header data, reconciling the three
	 * notification lists with the database and refilling contact records, then redrawing the list
	 * once.
	 */
	private class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugUtils.debug("Sync action received, notification list sync start");
			updateContactInfo();

			// update lists
			ArrayList<PhoneNotification> phoneNotifications = (ArrayList<PhoneNotification>) mDatabaseHelper
					.queryForAllPhoneNotifications();
			syncPhoneNotifications(mBirthdayNotifications, phoneNotifications);
			syncPhoneNotifications(mReminderNotifications, phoneNotifications);
			syncPhoneNotifications(mMemorialNotifications, phoneNotifications);

			mContactRecords.clear();
			mContactRecords.addAll(mDatabaseHelper.queryForSpecifiedContactRecord(mContact));
			mAdapter.notifyDataSetChanged();

			DebugUtils.debug("Sync finished");
		}

		/**
		 * Reconciles one shown list against the full database list in place: entries in edit mode
		 * stay, entries that indexOf cannot find are removed, and found ones are swapped for the
		 * database instance. Database entries not already shown are never added. Example: shown
		 * [A, B(edit), C] with database [A', D] gives [A', B], because C is missing and is
		 * dropped.
		 */
		private void syncPhoneNotifications(
				ArrayList<PhoneNotification> existsPhoneNotifications,
				ArrayList<PhoneNotification> lastPhoneNotifications) {
			int lastPhoneNotificationsSize = lastPhoneNotifications.size();
			int existsPhoneNotificationSize = existsPhoneNotifications.size();
			for (int existsIndex = 0; existsIndex < existsPhoneNotificationSize; existsIndex++) {
				PhoneNotification existsPhoneNotification = existsPhoneNotifications
						.get(existsIndex);

				if (existsPhoneNotification.isEditMode) {
					// keep it
					continue;
				}

				// With an empty database list, every non-edit entry is removed without calling
				// indexOf.
				if (lastPhoneNotificationsSize == 0) {
					existsPhoneNotifications.remove(existsIndex);
					// Stepping the index and the size back keeps the next entry, which has shifted
					// into this slot, from being skipped.
					existsIndex--;
					existsPhoneNotificationSize--;
					continue;
				}
				int index = lastPhoneNotifications.indexOf(existsPhoneNotification);
				if (index < 0) {
					existsPhoneNotifications.remove(existsPhoneNotification);
					existsIndex--;
					existsPhoneNotificationSize--;
				} else {
					existsPhoneNotifications.set(existsIndex, lastPhoneNotifications.get(index));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs when setContentView attaches the layout in onCreate, so views are found and the contact
	 * is loaded here.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mDatabaseHelper = DatabaseHelper.getInstance(this);

		mListView = (ExpandableListView) findViewById(R.id.list);

		mAvatar = (ImageView) findViewById(R.id.avatar);
		mAvatar.setOnClickListener(this);

		mName = (TextView) findViewById(R.id.name);

		findViewById(R.id.phone).setOnClickListener(this);

		mLastContactTime = (TextView) findViewById(R.id.lastContactTime);
		mContactFrequency = (ImageView) findViewById(R.id.contactFrequency);

		findViewById(R.id.edit_avatar).setVisibility(View.VISIBLE);

		// The intent's copy only supplies contactId and the name; updateContactInfo then swaps it
		// for the database row.
		Contact contact = mContact = (Contact) getIntent().getSerializableExtra(EXTRA_CONTACT);

		mName.setText(contact.name);

		updateContactInfo();

		// These lists must exist before the receiver is registered, because onReceive edits them.
		mBirthdayNotifications = new ArrayList<PhoneNotification>();
		mReminderNotifications = new ArrayList<PhoneNotification>();
		mMemorialNotifications = new ArrayList<PhoneNotification>();
		mContactRecords = new ArrayList<ContactRecord>();
		mContactFestival = new ArrayList<ContactFestival>();
		mFestivals = new ArrayList<Festival>();

		mReceiver = new SyncReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, Constants.SYNC_FILTER);

		prepareData();

		// The adapter holds these same list objects, which is why later updates change their
		// contents instead of replacing them.
		mAdapter = new NotificationListAdapter(this, contact, mListView,
				getSupportFragmentManager(), mBirthdayNotifications, mReminderNotifications,
				mMemorialNotifications, mContactRecords, mContactFestival, mFestivals);

		mListView.setAdapter(mAdapter);

	}

	/**
	 * Reloads the contact by id and redraws the frequency bar, last-contact text and avatar. It
	 * needs mDatabaseHelper, mContact and the header views to be set first.
	 */
	private void updateContactInfo() {
		mContact = mDatabaseHelper.queryForSpecifiedContact(mContact.contactId);
		// The frequency view's background is a LayerDrawable whose second layer is the clip
		// drawable that shows the fill.
		ClipDrawable drawable = (ClipDrawable) ((LayerDrawable) mContactFrequency.getBackground())
				.getDrawable(1);
		// each frequency step fills 2000 of the clip level range
		drawable.setLevel(mContact.contactFrequency * 2000);
		// A lastContactTime of zero or below shows the never-contacted label; otherwise the
		// timestamp is formatted with DEFAULT_DATE_FORMAT.
		String lastContactText = getString(R.string.label_last_contact_time, mContact.lastContactTime <= 0 ? getString(R.string.label_never_contacted) : Constants.DEFAULT_DATE_FORMAT.format(new Date(mContact.lastContactTime)));
		mLastContactTime.setText(lastContactText);

		// A null avatar leaves whatever image the view already shows.
		if (mContact.avatar != null) {
			mAvatar.setImageBitmap(BitmapFactory.decodeByteArray(mContact.avatar, 0, mContact.avatar.length));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * Fills the lists once. Each notification list gets one type from the database.
	 */
	private void prepareData() {
		mBirthdayNotifications.addAll(mDatabaseHelper
				.queryForSpecifiedContactAndTypePhoneNotifications(mContact, PhoneNotification.TYPE_BIRTHDAY));
		mReminderNotifications
				.addAll(mDatabaseHelper.queryForSpecifiedContactAndTypePhoneNotifications(mContact,
						PhoneNotification.TYPE_REMINDER));
		mMemorialNotifications
				.addAll(mDatabaseHelper.queryForSpecifiedContactAndTypePhoneNotifications(mContact,
						PhoneNotification.TYPE_MEMORIAL));
		mContactRecords.addAll(mDatabaseHelper.queryForSpecifiedContactRecord(mContact));
		mContactFestival.addAll(mDatabaseHelper.queryForSpecifiedContactFestival(mContact));
		mFestivals.addAll(mDatabaseHelper.queryForAllFestival());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			if (RESULT_OK == resultCode) {
				Uri selectedImage = data.getData();
				// Images whose URI contains PICASA_ITEM are refused with a message, and the avatar
				// stays unchanged.
				if (selectedImage.toString().contains(Constants.PICASA_ITEM)) {
					Toast.makeText(this, R.string.notification_picasa_not_allow, Toast.LENGTH_LONG)
							.show();
					return;
				}
				File file = Utils.getContentFileRealPath(this, selectedImage);
				byte[] avatar = BitmapUtils.convertBitmapFromFile(this, file.getPath());
				// A file that is no image leaves the avatar as it was.
				if (avatar == null) {
					return;
				}
				mContact.avatar = avatar;
				// The new avatar is saved first because updateContactInfo reloads the contact from
				// the database and shows what was stored.
				mDatabaseHelper.updateContact(mContact);
				updateContactInfo();
			}
			break;
		}
	}

	/**
	 * Only the phone view and the avatar register this listener, so the default branch handles an
	 * avatar tap by offering the avatar-source dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			startActivity(DialActivity.getJumpIntent(this, mContact));
			break;

		default:
			mAvatarPickDialogFragment = new AvatarPickDialogFragment();
			mAvatarPickDialogFragment.show(getSupportFragmentManager(), "AvatarPick");
			break;
		}
	}

	/**
	 * Called when a default avatar is picked; list position 0 maps to the drawable named
	 * default_avatar_1, position 1 to default_avatar_2, and so on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDefaultAvatarPickDialogFragment.dismiss();

		mContact.avatar = BitmapUtils.convertBitmapFromDrawable(this, getResources().getIdentifier(
				String.format("default_avatar_%d", position + 1), "drawable", getPackageName()));
		mDatabaseHelper.updateContact(mContact);
		updateContactInfo();
	}

	/**
	 * Handles the avatar-source dialog: choice 0 opens the grid of default avatars and choice 1
	 * starts the image picker, whose result arrives in onActivityResult.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mAvatarPickDialogFragment.dismiss();
		switch (which) {
		case 0:
			mDefaultAvatarPickDialogFragment = new DefaultAvatarPickDialogFragment();
			mDefaultAvatarPickDialogFragment.show(getSupportFragmentManager(), "DefaultAvatarPick");
			break;
		case 1:
			startActivityForResult(IntentBuilder.buildImagePickIntent(), REQUEST_CODE_PICK_IMAGE);
			break;

		default:
			break;
		}
	}
}
