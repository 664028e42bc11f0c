/*
 * Binds a list of contacts to swipeable SlideMenu rows in a ListView. A row's open or closed state
 * is saved in the contact's isInDeleteMode, so a recycled row shows the right state. Edit mode
 * closes the menus and shows a drag handle. Each row's ViewHolder handles its clicks: delete
 * removes the contact from the database, collapses the row, drops it from the list and broadcasts
 * the change. The phone button opens DialActivity for a result, and a content tap is passed to the
 * ListView as an item click.
 */
package com.pelrolio.home.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renribex.slidemenu.SlideMenu;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.fragment.HomeFragment;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.ui.DialActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The {@link BaseAdapter} for showing the available {@link Contact}s.
 * 
 */
public class ContactListAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as is; deleting a row removes the contact from this same list.
	 */
	private ArrayList<Contact> mData;
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	/**
	 * One Date is reused to format every row, so no new object is made for each bind.
	 */
	private Date mTempDate;
	private SimpleDateFormat mLastContactFormat;
	/**
	 * True in edit mode. It is read in getView and changed only through setEditMode.
	 */
	private boolean mIsSortMode;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Taken from the parent in getView so ViewHolder can forward content taps; it stays null until
	 * the first row is bound.
	 */
	private ListView mListView;

	public ContactListAdapter(Context context, Fragment fragment, ArrayList<Contact> contacts, DatabaseHelper helper) {
		mData = contacts;
		mContext = context;
		mFragment = fragment;
		mInflater = LayoutInflater.from(context);
		mDatabaseHelper = helper;
		mTempDate = new Date();
		mLastContactFormat = Constants.DEFAULT_DATE_FORMAT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Contact getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).contactId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The cast requires the adapter to be attached to a ListView.
		mListView = (ListView) parent;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_sortable_removeable_contact_item, parent, false);
			viewHolder.handle = convertView.findViewById(R.id.handle);
			viewHolder.menu = (SlideMenu) convertView.findViewById(R.id.menu);
			// The holder listens to its own row, so every callback acts on the contact the row
			// shows at that moment.
			viewHolder.menu.setOnContentTapListener(viewHolder);
			viewHolder.menu.setOnSlideStateChangeListener(viewHolder);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
			viewHolder.delete.setOnClickListener(viewHolder);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.phone = (ImageView) convertView.findViewById(R.id.phone);
			viewHolder.phone.setOnClickListener(viewHolder);
			viewHolder.lastContactTime = (TextView) convertView.findViewById(R.id.lastContactTime);
			viewHolder.contactFrequency = (ImageView) convertView.findViewById(R.id.contactFrequency);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Contact item = getItem(position);

		// Set on each bind, because a recycled row may have shown another contact before.
		viewHolder.contact = item;

		// Restores the saved slide state without animation, so a recycled row does not keep
		// another contact's open menu.
		if (item.isInDeleteMode) {
			viewHolder.menu.open(false, false);
		} else {
			viewHolder.menu.close(false);
		}

		// Edit mode closes the menu whatever isInDeleteMode says, but it leaves the flag
		// unchanged.
		if (mIsSortMode) {
			viewHolder.menu.close(false);
		}

		viewHolder.handle.setVisibility(mIsSortMode ? View.VISIBLE : View.GONE);

		viewHolder.menu.setClickable(!mIsSortMode);

		// 主人不能删除
		viewHolder.menu.setSlideDirection(item.contactId < 0 ? 0 : SlideMenu.FLAG_DIRECTION_LEFT | SlideMenu.FLAG_DIRECTION_RIGHT);

		viewHolder.name.setText(item.name);

		mTempDate.setTime(item.lastContactTime);
		// A lastContactTime of 0 shows the "never contacted" label; any other value is formatted
		// as a date.
		String lastContactTime = 0 == item.lastContactTime ? mContext.getString(R.string.label_never_contacted) : mLastContactFormat.format(mTempDate);

		viewHolder.lastContactTime.setText(mContext.getString(R.string.label_last_contact_time, lastContactTime));

		// The avatar bytes are decoded again on each bind; null clears the image.
		viewHolder.avatar
				.setImageBitmap(null != item.avatar ? BitmapFactory.decodeByteArray(item.avatar, 0, item.avatar.length) : null);

		// The second layer shows the contact frequency as a clip level
		ClipDrawable clipDrawable = (ClipDrawable) ((LayerDrawable) viewHolder.contactFrequency.getBackground()).getDrawable(1);
		// ClipDrawable levels run from 0 to 10000, so a frequency of 3 gives 6000 and shows 60% of
		// the layer, and 5 fills it.
		clipDrawable.setLevel(item.contactFrequency * 2000);

		return convertView;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows, so the handles, clickability and closed menus
	 * change at once.
	 */
	public void setEditMode(boolean sortable) {
		mIsSortMode = sortable;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return mIsSortMode;
	}

	private class ViewHolder implements View.OnClickListener, SlideMenu.OnContentTapListener, SlideMenu.OnSlideStateChangeListener {

		public View handle;
		public SlideMenu menu;
		public ImageView delete;
		public ImageView avatar;
		public TextView name;
		public ImageView phone;
		public TextView lastContactTime;
		public ImageView contactFrequency;
		public Contact contact;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:
				// The row collapses only if the database delete succeeds; otherwise nothing
				// changes.
				if (mDatabaseHelper.deleteContact(contact)) {
					final ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
					// Kept so the row view can get back its normal height after it collapses,
					// since the same view is reused for other contacts.
					final int originalHeight = layoutParams.height;
					// The row may be rebound to another contact while it collapses.
					final Contact deleted = contact;
					// Shrinks the row from its current pixel height to 0 over 250 ms; a row 120 px
					// high passes through the values in between on each frame.
					ValueAnimator animator = ValueAnimator.ofInt(menu.getHeight(), 0);
					animator.setDuration(250);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							layoutParams.height = (Integer) animation.getAnimatedValue();
							menu.setLayoutParams(layoutParams);
						}
					});
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The contact leaves the list only after the animation ends. The
							// height is then restored, and the broadcast tells other parts of the
							// app that contacts changed.
							mData.remove(deleted);
							notifyDataSetChanged();
							layoutParams.height = originalHeight;
							menu.setLayoutParams(layoutParams);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(Constants.CONTACT_RECORD_CHANGED_BROADCAST);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
					animator.start();
				}
				break;
			case R.id.phone:
				// REQUEST_DIAL routes the dial result back to the fragment.
				mFragment.startActivityForResult(DialActivity.getJumpIntent(mContext, contact), HomeFragment.REQUEST_DIAL);
				break;
			}
		}

		@Override
		public void onContentTap(SlideMenu slideMenu) {
			// The position comes from indexOf and the id is the contactId, so the list's
			// OnItemClickListener gets the same values as for a normal item click.
			mListView.performItemClick(menu, mData.indexOf(contact), contact.contactId);
		}

		@Override
		public void onSlideStateChange(int newState) {
			// An open left or right menu puts the contact into delete mode.
			contact.isInDeleteMode = ((SlideMenu.STATE_OPEN_LEFT | SlideMenu.STATE_OPEN_RIGHT) & newState) != 0;
		}

		@Override
		public void onSlideOffsetChange(float percent) {

		}
	}

}
