/*
 * Main contact list. It loads saved contacts from DatabaseHelper into a drag-sortable list and
 * appends placeholder guide entries for a mother or father not yet chosen. A pick from the system
 * contacts either adds a new entry or replaces the tapped guide entry and records that in
 * HomeConfig; mLastContactId carries which case applies from the tap or menu to onActivityResult.
 * Dragging reorders the list and writes each entry's index back as its order. The root view and
 * the data survive view recreation.
 */
package com.pelrolio.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.ui.DetailActivity;
import com.pelrolio.home.utils.BitmapUtils;
import com.pelrolio.home.utils.ContactUtils;
import com.pelrolio.home.utils.DebugUtils;
import com.pelrolio.home.widget.ContactListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class HomeFragment extends SherlockFragment implements AdapterView.OnItemClickListener,
		DragSortListView.DropListener {

	public static final int REQUEST_PICK_CONTACT = 1;
	public static final int REQUEST_DIAL = 2;

	/**
	 * Shared with ContactListAdapter; it holds the saved contacts first, then any guide entries.
	 */
	private ArrayList<Contact> mData;
	private ContactListAdapter mAdapter;
	private DragSortListView mListView;
	private DatabaseHelper mDatabaseHelper;
	private HomeConfig mConfig;

	/**
	 * Zero means the add menu started the pick, and -1 or -2 names the guide entry to replace.
	 */
	private long mLastContactId;
	private View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached root is returned as it is; onDestroyView detaches it from its old parent so
		// it can be attached again.
		if (mRoot != null) {
			return mRoot;
		}
		setHasOptionsMenu(true);
		mRoot = inflater.inflate(R.layout.fragment_home, container, false);

		mListView = (DragSortListView) mRoot.findViewById(R.id.list);
		DragSortController controller = new DragSortController(mListView);
		controller.setDragHandleId(R.id.handle);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setSortEnabled(true);
		mListView.setFloatViewManager(controller);
		mListView.setOnTouchListener(controller);
		mListView.setDropListener(this);
		mListView.setOnItemClickListener(this);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mData != null) {
			return;
		}
		Activity activity = getActivity();
		mConfig = HomeConfig.getInstance(activity);
		mDatabaseHelper = DatabaseHelper.getInstance(activity);
		mData = new ArrayList<Contact>();
		mAdapter = new ContactListAdapter(activity, this, mData, mDatabaseHelper);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload on every resume picks up changes made elsewhere, and the guides are added after
		// it so they stay at the end.
		loadSavedContacts();
		showGuideItems();
	}

	public void loadSavedContacts() {
		DebugUtils.debug("Load contact list");
		// Clearing also drops the guide entries, which showGuideItems appends again.
		mData.clear();
		mData.addAll(mDatabaseHelper.queryForAllContact());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void showGuideItems() {
		Context context = getActivity();
		// Placeholder entries with negative ids prompt the user to pick mother and father
		if (!mConfig.hasMother) {
			Contact contact = new Contact();
			contact.contactId = -1L;
			contact.avatar = BitmapUtils.convertBitmapFromDrawable(context, R.drawable.mother_avatar);
			contact.name = getString(R.string.label_unspecified_contact_name);
			mData.add(contact);
		}
		if (!mConfig.hasFather) {
			Contact contact = new Contact();
			contact.name = getString(R.string.label_unspecified_contact_name);
			contact.contactId = -2L;
			contact.avatar = BitmapUtils.convertBitmapFromDrawable(context, R.drawable.father_avatar);
			mData.add(contact);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_PICK_CONTACT == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Activity activity = getActivity();
				Contact contact = ContactUtils.getContact(activity.getContentResolver(), data.getData());
				// A pick that contains already finds in the list is rejected. A null contact leads
				// to the message that permission is required.
				if (mData.contains(contact)) {
					Toast.makeText(activity, R.string.notification_contact_exsits, Toast.LENGTH_LONG).show();
				} else if (contact == null) {
					Toast.makeText(activity, R.string.notification_require_permission, Toast.LENGTH_LONG).show();
				} else {
					// Zero comes from the add menu, so the contact is appended; a negative value
					// points at the guide entry to replace.
					if (0L <= mLastContactId) {
						mData.add(contact);
					} else {
						Contact guideContact = new Contact();
						// A Contact carrying only the remembered id lets indexOf find the guide
						// entry through Contact equality, and set puts the picked contact in the
						// same slot.
						guideContact.contactId = mLastContactId;
						mData.set(mData.indexOf(guideContact), contact);
						// -1 is the mother guide and -2 the father guide, as in showGuideItems;
						// setting the flag stops that guide from being added again.
						if (-1L == mLastContactId) {
							mConfig.hasMother = true;
						} else {
							mConfig.hasFather = true;
						}
					}
					// The order is the list position: the last index after an append, or the
					// guide's former slot after a replacement.
					contact.order = mData.indexOf(contact);
					mDatabaseHelper.createContactIfNotExists(contact);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else if (REQUEST_DIAL == requestCode) {
			loadSavedContacts();
			showGuideItems();
		}
	}

	private void pickContact() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
				REQUEST_PICK_CONTACT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mRoot.getParent()).removeView(mRoot);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			mLastContactId = 0L;
			// Guide entries are in mData too, so they count toward Constants.MAX_CONTACT_NUMBER.
			if (mData.size() >= Constants.MAX_CONTACT_NUMBER) {
				Toast.makeText(getActivity(), R.string.notification_contact_limit, Toast.LENGTH_LONG)
						.show();
				break;
			}
			pickContact();
			break;
		case R.id.sort:
			// Invalidating the menu makes onPrepareOptionsMenu swap the sort icon and hide add for
			// the new mode.
			mAdapter.setEditMode(!mAdapter.isEditMode());
			getActivity().supportInvalidateOptionsMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean editMode = mAdapter != null && mAdapter.isEditMode();
		MenuItem sort = menu.findItem(R.id.sort);
		sort.setIcon(editMode ? R.drawable.ic_sort_finish : R.drawable.ic_sort);
		MenuItem add = menu.findItem(R.id.add);
		add.setVisible(!editMode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mLastContactId = id;
		// A negative id is a guide entry: it opens the contact picker instead of the detail
		// screen, and the id stays in mLastContactId for onActivityResult.
		if (0L > id) {
			pickContact();
			return;
		}
		Intent intent = DetailActivity.getJumpIntent(getActivity(), (Contact) parent.getItemAtPosition(position));
		startActivity(intent);
	}

	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		// Example: moving from 0 to 2 on [A, B, C] removes A and inserts it at 2, giving [B, C,
		// A]; the loop then sets orders 0, 1, 2 and every entry is written back.
		mData.add(to, mData.remove(from));
		mAdapter.notifyDataSetChanged();

		int size = mData.size();
		for (int i = 0; i < size; i++) {
			Contact contact = mData.get(i);
			contact.order = i;
		}
		mDatabaseHelper.updateAllContact(mData);
	}

}
