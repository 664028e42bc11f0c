/*
 * Backs an ExpandableListView that shows one contact's notifications in five fixed groups: 0
 * birthday, 1 reminders, 2 memorials, 3 festivals, 4 contact records. Group rows show a summary
 * and an add button. Child rows are built by three holder types that also act as the rows'
 * listeners. Those listeners change the caller's lists and PhoneNotification objects in place,
 * write through DatabaseHelper where needed, and then call notifyDataSetChanged so every visible
 * row is rebound from the new state. The adapter also listens for group expansion so that only one
 * group is open at a time.
 */
package com.pelrolio.home.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renribex.lunardatepicker.ChineseDatePicker;
import com.renribex.lunardatepicker.ComboDatePickerDialog;
import com.renribex.slidemenu.SlideMenu;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.fragment.ComboDatePickerDialogFragment;
import com.pelrolio.home.fragment.DatePickerDialogFragment;
import com.pelrolio.home.fragment.TimePickerDialogFragment;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.utils.DebugUtils;
import com.ibm.icu.util.ChineseCalendar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupExpandListener {
    /**
     * Child view types returned by getChildType. getChildView uses them both to inflate a layout
     * and to cast the recycled view's tag, so each value must keep to one holder class.
     */
    private static final int CHILD_TYPE_GENERAL = 0;
    private static final int CHILD_TYPE_FESTIVAL = 1;
    private static final int CHILD_TYPE_CONTACT_RECORD = 2;

    private Context mContext;
    private HomeConfig mConfig;

    private LayoutInflater mInflater;
    private DatabaseHelper mDatabaseHelper;
    private ExpandableListView mListView;
    private Contact mContact;
    private FragmentManager mFragmentManager;

    /**
     * Only element 0 is read or written; group 0 shows it in its header and has no child rows.
     */
    private ArrayList<PhoneNotification> mBirthdayNotifications;
    /**
     * The caller's lists are used as they are, not copied. Add, delete and festival toggling add
     * or remove elements in them, so the caller sees those changes.
     */
    private ArrayList<PhoneNotification> mReminderNotifications;
    private ArrayList<PhoneNotification> mMemorialNotifications;
    private ArrayList<ContactRecord> mContactRecords;
    /**
     * Festivals this contact has selected. Its size is the festival group's count, and a festival
     * row is checked when a match is found here.
     */
    private ArrayList<ContactFestival> mContactFestival;
    /**
     * Every festival offered. Group 3's child rows come from this list, not from mContactFestival.
     */
    private ArrayList<Festival> mFestivals;

    /**
     * Both formats are applied to mTempDate during binding.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;
    //为了减少内存申请次数
    private Date mTempDate;
    /**
     * Overwritten on every group bind, so its value has no meaning outside getGroupView.
     */
    private ChineseCalendar mTempChineseCalendar;

    public NotificationListAdapter(Context context, Contact contact, ExpandableListView listView,
            FragmentManager fragmentManager,
            ArrayList<PhoneNotification> birthday,
            ArrayList<PhoneNotification> reminder,
            ArrayList<PhoneNotification> memorial,
            ArrayList<ContactRecord> contactRecords,
            ArrayList<ContactFestival> contactFestival,
            ArrayList<Festival> festivals) {
        mContext = context;
        mConfig = HomeConfig.getInstance(context);
        mInflater = LayoutInflater.from(context);
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        mListView = listView;
        // The adapter registers as the list's expand listener so that onGroupExpand can collapse
        // the other groups; listView should be the list this adapter fills.
        mListView.setOnGroupExpandListener(this);
        mContact = contact;
        mFragmentManager = fragmentManager;
        mBirthdayNotifications = birthday;
        mReminderNotifications = reminder;
        mMemorialNotifications = memorial;
        mContactRecords = contactRecords;
        mContactFestival = contactFestival;
        mFestivals = festivals;
        mDateFormat = Constants.DEFAULT_DATE_FORMAT;
        mTimeFormat = Constants.DEFAULT_TIME_FORMAT;
        mTempDate = new Date();
        mTempChineseCalendar = new ChineseCalendar();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object res = null;
        switch (groupPosition) {
            case 1:
                res = mReminderNotifications.get(childPosition);
                break;
            case 2:
                res = mMemorialNotifications.get(childPosition);
                break;
            case 4:
                res = mContactRecords.get(childPosition);
                break;
        }
        return res;
    }

    /**
     * Linear scan that returns the first entry whose festival equals the given one by
     * Festival.equals, or null when none does. An empty list always gives null.
     */
    public ContactFestival getContactFestival(Festival festival) {
        int count = mContactFestival.size();
        for (int i = 0; i < count; i ++) {
            ContactFestival cf = mContactFestival.get(i);
            if (cf.festival.equals(festival)) {
                return cf;
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int res = CHILD_TYPE_GENERAL;
        switch (groupPosition) {
            case 1:
            case 2:
                res = CHILD_TYPE_GENERAL;
                break;
            case 3:
                res = CHILD_TYPE_FESTIVAL;
                break;
            case 4:
                res = CHILD_TYPE_CONTACT_RECORD;
                break;
            default:
                res = super.getChildType(groupPosition, childPosition);
                break;
        }
        return res;
    }

    @Override
    public int getChildTypeCount() {
        return 4;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        int childViewType = getChildType(groupPosition, childPosition);
        if (convertView == null) {
            RemoveableViewHolder holder;
            switch (childViewType) {
                case CHILD_TYPE_GENERAL:
                    GeneralViewHolder generalViewHolder = new GeneralViewHolder();
                    holder = generalViewHolder;
                    generalViewHolder.menu = (SlideMenu) mInflater.inflate(
                            R.layout.layout_notification_item_2, parent, false);
                    convertView = generalViewHolder.menu;
                    generalViewHolder.menu.setOnSlideStateChangeListener(generalViewHolder);
                    generalViewHolder.content = convertView.findViewById(R.id.content);
                    generalViewHolder.index = (TextView) convertView.findViewById(R.id.index);
                    generalViewHolder.memo = (EditText) convertView.findViewById(R.id.memo);
                    generalViewHolder.memo.addTextChangedListener(generalViewHolder);
                    generalViewHolder.date = (TextView) convertView.findViewById(R.id.date);
                    generalViewHolder.date.setOnClickListener(generalViewHolder);
                    generalViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    generalViewHolder.time.setOnClickListener(generalViewHolder);
                    generalViewHolder.repeat = (RadioGroup) convertView.findViewById(R.id.repeat);
                    generalViewHolder.repeat.setOnCheckedChangeListener(generalViewHolder);
                    generalViewHolder.repeatResult = (TextView) convertView.findViewById(R.id.repeatResult);
                    generalViewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
                    generalViewHolder.delete.setOnClickListener(generalViewHolder);
                    generalViewHolder.edit = (ImageView) convertView.findViewById(R.id.edit);
                    generalViewHolder.edit.setOnClickListener(generalViewHolder);
                    generalViewHolder.ok = (TextView) convertView.findViewById(R.id.ok);
                    generalViewHolder.ok.setOnClickListener(generalViewHolder);
                    convertView.setTag(holder);
                    break;
                case CHILD_TYPE_FESTIVAL:
                    FestivalViewHolder festivalViewHolder = new FestivalViewHolder();
                    festivalViewHolder.checkBox = (CheckBox) mInflater.inflate(
                            R.layout.layout_notification_item_3, parent, false);
                    convertView = festivalViewHolder.checkBox;
                    convertView.setTag(festivalViewHolder);
                    break;
                case CHILD_TYPE_CONTACT_RECORD:
                    ContactRecordViewHolder contactRecordViewHolder = new ContactRecordViewHolder();
                    contactRecordViewHolder.record = (TextView) mInflater.inflate(
                            R.layout.layout_notification_item_4, parent, false);
                    convertView = contactRecordViewHolder.record;
                    convertView.setTag(contactRecordViewHolder);
                    break;
            }
        }
        switch (childViewType) {
            case CHILD_TYPE_GENERAL:
                RemoveableViewHolder holder = (RemoveableViewHolder) convertView.getTag();
                // Must be set before the fields are filled: memo.setText and repeat.check below
                // fire the holder's listeners, and those write into holder.notification.
                holder.notification = (PhoneNotification) getChild(groupPosition, childPosition);
                holder.index.setText(String.valueOf(childPosition + 1));
                // Outside edit mode the background carries the slide hint and both slide
                // directions are allowed; in edit mode only the left direction stays and the ok
                // button shows.
                holder.content.setBackgroundResource(holder.notification.isEditMode
                        ? R.drawable.notification_item_background
                        : R.drawable.notification_item_background_with_slide_indicator);
                holder.ok.setVisibility(holder.notification.isEditMode ? View.VISIBLE : View.INVISIBLE);
                holder.menu.setSlideDirection(holder.notification.isEditMode
                        ? SlideMenu.FLAG_DIRECTION_LEFT
                        : SlideMenu.FLAG_DIRECTION_LEFT | SlideMenu.FLAG_DIRECTION_RIGHT);

                // Views are recycled, so the slide state kept in the notification by
                // onSlideStateChange is reapplied on every bind. An open left or right menu is
                // reopened on the same side. Any other state closes it.
                if ((holder.notification.slideState & (SlideMenu.STATE_OPEN_LEFT | SlideMenu.STATE_OPEN_RIGHT)) != 0) {
                    holder.menu.open(holder.notification.slideState == SlideMenu.STATE_OPEN_RIGHT, false);
                } else {
                    holder.menu.close(false);
                }

                GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;
                boolean isEditMode = generalViewHolder.notification.isEditMode;

                // The row shows displayWhen, not when, although the pickers set both to the same
                // value.
                mTempDate.setTime(generalViewHolder.notification.displayWhen);
                generalViewHolder.date.setText(mDateFormat.format(mTempDate));
                generalViewHolder.time.setText(mTimeFormat.format(mTempDate));
                // Enables or disables the whole content subtree, so memo, date, time and repeat
                // accept input only while the notification is in edit mode.
                setEnableTraversal(generalViewHolder.content, isEditMode);
                // This also runs onTextChanged, which writes the same text back into
                // notification.memo.
                generalViewHolder.memo.setText(generalViewHolder.notification.memo);
                generalViewHolder.repeatResult.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                generalViewHolder.repeat.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);

                // check() fires onCheckedChanged, which also sets repeatResult's label, so binding
                // keeps the label in step with repeatType. Other repeat types leave the recycled
                // view's earlier check and label as they were.
                switch (generalViewHolder.notification.repeatType) {
                    case PhoneNotification.REPEAT_TYPE_NONE:
                        generalViewHolder.repeat.check(R.id.repeatNone);
                        break;
                    case PhoneNotification.REPEAT_TYPE_WEEK:
                        generalViewHolder.repeat.check(R.id.repeatWeek);
                        break;
                    case PhoneNotification.REPEAT_TYPE_MONTH:
                        generalViewHolder.repeat.check(R.id.repeatMonth);
                        break;
                }

                break;
            case CHILD_TYPE_FESTIVAL:
                // The holder keeps the matching ContactFestival so that unchecking can delete that
                // exact link without searching again.
                FestivalViewHolder festivalViewHolder = (FestivalViewHolder) convertView.getTag();
                festivalViewHolder.festival = mFestivals.get(childPosition);
                festivalViewHolder.contactFestival = getContactFestival(festivalViewHolder.festival);
                mTempDate.setTime(festivalViewHolder.festival.time);
                festivalViewHolder.checkBox.setText(String.format(
                        "%s %s",
                        festivalViewHolder.festival.name,
                        mDateFormat.format(mTempDate)));
                // The listener is detached while the checked state is set from data; otherwise
                // binding a recycled row would run onCheckedChanged and create or delete database
                // records.
                festivalViewHolder.checkBox.setOnCheckedChangeListener(null);
                festivalViewHolder.checkBox.setChecked(hasFestival(festivalViewHolder.festival));
                festivalViewHolder.checkBox.setOnCheckedChangeListener(festivalViewHolder);
                break;
            case CHILD_TYPE_CONTACT_RECORD:
                ContactRecordViewHolder contactRecordViewHolder = (ContactRecordViewHolder) convertView.getTag();
                ContactRecord contactRecord = (ContactRecord) getChild(groupPosition, childPosition);
                // Uses a new Date rather than mTempDate; the date-time format differs from the
                // date and time formats used for other rows.
                contactRecordViewHolder.record.setText(mContext.getString(R.string.label_contact_record_content,
                        Constants.DEFAULT_DATE_TIME_FORMAT.format(new Date(contactRecord.when)),
                        contactRecord.contact.name, contactRecord.memo));
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int res = 0;
        switch (groupPosition) {
            case 1:
                res = mReminderNotifications.size();
                break;
            case 2:
                res = mMemorialNotifications.size();
                break;
            case 3:
                res = mFestivals.size();
                break;
            case 4:
                res = mContactRecords.size();
                break;
        }
        return res;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return 5;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder holder;
        if (convertView == null) {
            holder = new ViewGroupHolder();
            convertView = mInflater.inflate(R.layout.layout_notification_group_item, parent, false);

            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.countWrapper = (FrameLayout) convertView.findViewById(R.id.countWrapper);
            holder.expandIndicator = (ImageView) convertView.findViewById(R.id.expandIndicator);
            holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
            holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);
            holder.add = (ImageView) convertView.findViewById(R.id.add);
            holder.add.setOnClickListener(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewGroupHolder) convertView.getTag();

        }

        // The add button's listener reads groupId to decide what to create, so it is refreshed on
        // every bind.
        holder.groupId = groupPosition;
        PhoneNotification phoneNotification;
        switch (groupPosition) {
            case 0:
                holder.count.setVisibility(View.INVISIBLE);
                holder.countWrapper.setBackgroundResource(R.drawable.blue_count_background);
                // With no birthday yet, both lines are cleared so a recycled header shows no old
                // text.
                if (mBirthdayNotifications.size() == 0) {
                    holder.firstLine.setText("");
                    holder.secondLine.setText("");
                } else {
                    phoneNotification = mBirthdayNotifications.get(0);
                    mTempDate.setTime(phoneNotification.when);
                    holder.firstLine.setText(mContext.getString(
                            R.string.label_solaire, Constants.DEFAULT_DATE_WITHOUT_YEAR_FORMAT.format(mTempDate)));
                    // The same instant is read in the Chinese calendar. MONTH is used directly as
                    // an index, while DAY_OF_MONTH starts at 1 and is lowered by one: day 15 reads
                    // DAY[14].
                    mTempChineseCalendar.setTime(mTempDate);
                    holder.secondLine.setText(mContext.getString(
                            R.string.label_lunar,
                            ChineseDatePicker.ChineseMonthFormatter.MONTH[mTempChineseCalendar.get(ChineseCalendar.MONTH)],
                            ChineseDatePicker.ChineseDayFormatter.DAY[mTempChineseCalendar.get(ChineseCalendar.DAY_OF_MONTH) - 1]));
                }
                holder.expandIndicator.setImageResource(R.drawable.ic_birthday);
                holder.expandIndicator.setVisibility(View.VISIBLE);
                holder.name.setText(R.string.label_birthday);
                holder.add.setVisibility(View.VISIBLE);
                holder.add.setImageResource(R.drawable.ic_edit_birthday);
                break;
            case 1:
                holder.count.setText(String.valueOf(mReminderNotifications.size()));
                holder.count.setBackgroundResource(0);
                holder.firstLine.setText("");
                holder.secondLine.setText("");
                holder.countWrapper.setBackgroundResource(R.drawable.orange_count_background);
                // When collapsed the header shows the item count; when expanded it shows the group
                // icon in that place.
                holder.count.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                holder.expandIndicator.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                holder.expandIndicator.setImageResource(R.drawable.ic_reminder);
                holder.name.setText(R.string.label_reminder);
                // The add button is hidden while any item in the group is in edit mode, so no
                // second item can be added until ok is pressed on the one being edited.
                holder.add.setVisibility(hasEditNotification(mReminderNotifications)
                        ? View.INVISIBLE
                        : View.VISIBLE);
                holder.add.setImageResource(R.drawable.ic_add);
                break;
            case 2:
                holder.count.setText(String.valueOf(mMemorialNotifications.size()));
                holder.count.setBackgroundResource(0);
                holder.firstLine.setText("");
                holder.secondLine.setText("");
                holder.countWrapper.setBackgroundResource(R.drawable.green_count_background);
                holder.count.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                holder.expandIndicator.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                holder.expandIndicator.setImageResource(R.drawable.ic_memorial);
                holder.name.setText(R.string.label_memorial);
                holder.add.setVisibility(hasEditNotification(mMemorialNotifications)
                        ? View.INVISIBLE
                        : View.VISIBLE);
                holder.add.setImageResource(R.drawable.ic_add);
                break;
            case 3:
                // The count is the number of festivals the contact has selected, while the
                // children list every festival.
                holder.count.setText(String.valueOf(mContactFestival.size()));
                holder.count.setBackgroundResource(0);
                holder.firstLine.setText("");
                holder.secondLine.setText("");
                holder.countWrapper.setBackgroundResource(R.drawable.yellow_count_background);
                holder.count.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                holder.expandIndicator.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                holder.expandIndicator.setImageResource(R.drawable.ic_festival);
                holder.name.setText(R.string.label_festival);
                holder.add.setVisibility(View.INVISIBLE);
                break;
            case 4:
                holder.firstLine.setText("");
                holder.secondLine.setText("");
                holder.countWrapper.setBackgroundResource(0);
                holder.expandIndicator.setVisibility(View.GONE);

                // Here the count view holds no number; its background is the expand-state arrow,
                // and the text is cleared so no earlier number shows over it.
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(null);
                holder.count.setBackgroundResource(isExpanded
                        ? R.drawable.ic_contact_record_group_indicator_expanded
                        : R.drawable.ic_contact_record_group_indicator_collapsed);

                holder.name.setText(R.string.label_contact_record);
                holder.add.setVisibility(View.INVISIBLE);
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private boolean hasFestival(Festival festival) {
        return getContactFestival(festival) != null;
    }

    /**
     * Depth-first recursion that gives the view and every descendant the same enabled flag, since
     * disabling a parent alone does not stop its children from taking input.
     */
    private void setEnableTraversal(View view, boolean enable) {
        view.setEnabled(enable);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i  < childCount; i ++) {
                View child = vg.getChildAt(i);
                setEnableTraversal(child, enable);
            }
        }
    }

    /**
     * Both dates are cut back to midnight, then the birthday is moved forward one year at a time
     * until it is not earlier than today's midnight. A birthday that falls today returns today,
     * and one already in the future returns unchanged. The loop runs once for each year passed, so
     * a birth date thirty years back whose day is already past this year takes thirty-one steps
     * and lands next year.
     */
    private long getNextBirthdayTime(long originalBirthday, int calendarType) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(System.currentTimeMillis());
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        long timeOfTheBeginningOfThisDay = target.getTimeInMillis();

        // In a ChineseCalendar, adding a YEAR steps one Chinese year, so a lunar birthday keeps
        // its lunar month and day and its solar date changes from year to year.
        if (ComboDatePickerDialog.TYPE_LUNAR == calendarType) {
            ChineseCalendar birthday = new ChineseCalendar();
            birthday.setTimeInMillis(originalBirthday);
            birthday.set(Calendar.HOUR_OF_DAY, 0);
            birthday.set(Calendar.MINUTE, 0);
            birthday.set(Calendar.SECOND, 0);
            birthday.set(Calendar.MILLISECOND, 0);
            while(timeOfTheBeginningOfThisDay > birthday.getTimeInMillis()) {
                birthday.add(Calendar.YEAR, 1);
            }

            return birthday.getTimeInMillis();
        } else {
            // The solar branch reuses target, whose midnight value was already saved in
            // timeOfTheBeginningOfThisDay.
            target.setTimeInMillis(originalBirthday);
            target.set(Calendar.HOUR_OF_DAY, 0);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);
            while(timeOfTheBeginningOfThisDay > target.getTimeInMillis()) {
                target.add(Calendar.YEAR, 1);
            }
            return target.getTimeInMillis();
        }
    }

    /**
     * True as soon as any item is in edit mode; an empty list gives false.
     */
    private boolean hasEditNotification(ArrayList<PhoneNotification> notifications) {
        int size = notifications.size();
        boolean hasEdit = false;
        for (int i = 0; i < size; i ++) {
            if (notifications.get(i).isEditMode) {
                hasEdit = true;
                break;
            }
        }

        return hasEdit;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        int size = getGroupCount();
        for (int i = 0; i < size; i ++) {
            if (groupPosition != i) {
                mListView.collapseGroup(i);
            }
        }

    }

    /**
     * Header row state plus the add button's listener. It also receives the birthday picker's
     * result for group 0.
     */
    private class ViewGroupHolder implements View.OnClickListener, ComboDatePickerDialog.OnComboDateSetListener {
        public int groupId;
        public TextView count;
        public TextView name;
        public TextView firstLine;
        public TextView secondLine;
        public FrameLayout countWrapper;
        public ImageView expandIndicator;
        public ImageView add;

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mConfig.notificationTimeOffset);
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);

            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.HOUR_OF_DAY, hours);
            c.set(Calendar.MINUTE, minutes);
            PhoneNotification phoneNotification = new PhoneNotification();
            phoneNotification.isEditMode = true;
            phoneNotification.when = phoneNotification.displayWhen = c.getTimeInMillis();
            phoneNotification.repeatType = PhoneNotification.REPEAT_TYPE_NONE;
            phoneNotification.contact = mContact;

            switch (groupId) {
                case 0:
                    // Group 0 does not use the notification built above. The birthday is created
                    // or changed in onDateSet once a date is picked.
                    ComboDatePickerDialogFragment comboDatePickerDialogFragment =
                    new ComboDatePickerDialogFragment(this, System.currentTimeMillis());
                    comboDatePickerDialogFragment.show(mFragmentManager, "ComboDatePicker");
                    break;
                case 1:
                    phoneNotification.type = PhoneNotification.TYPE_REMINDER;
                    // The new item is added to the list only, in edit mode, with no id. It reaches
                    // the database when its ok button calls createPhoneNotification.
                    mReminderNotifications.add(phoneNotification);
                    break;
                case 2:
                    phoneNotification.type = PhoneNotification.TYPE_MEMORIAL;
                    mMemorialNotifications.add(phoneNotification);
                    break;
            }
            notifyDataSetChanged();
            // Expanding shows the new row. If the group was closed, onGroupExpand also collapses
            // the others.
            mListView.expandGroup(groupId);
        }

        @Override
        public void onDateSet(int calendarType, long time) {
            if (mBirthdayNotifications.size() == 0) {
                PhoneNotification n = new PhoneNotification();
                mBirthdayNotifications.add(n);
                mDatabaseHelper.createPhoneNotification(n);
            }

            PhoneNotification n = mBirthdayNotifications.get(0);
            n.contact = mContact;
            // Picking a past birth date stores the next birthday from today onward, not the birth
            // date itself.
            n.when = n.displayWhen = getNextBirthdayTime(time, calendarType);
            n.type = PhoneNotification.TYPE_BIRTHDAY;
            // A lunar birthday repeats by the Chinese year and any other by the solar year, so the
            // repeat field records which calendar the date came from.
            n.repeatType = calendarType == ComboDatePickerDialog.TYPE_LUNAR
                    ? PhoneNotification.REPEAT_TYPE_CHINESE_YEAR
                    : PhoneNotification.REPEAT_TYPE_YEAR;
            mDatabaseHelper.updatePhoneNotification(n);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared part of rows that can slide open and be deleted. Subclasses choose which list loses
     * the item through onRemoveFinish.
     */
    private abstract class RemoveableViewHolder implements View.OnClickListener,
            SlideMenu.OnSlideStateChangeListener, DatePickerDialog.OnDateSetListener {
        public TextView index;
        public PhoneNotification notification;
        public SlideMenu menu;
        public View content;
        public TextView ok;
        public TextView date;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete:
                    final ViewGroup.LayoutParams lp = menu.getLayoutParams();
                    // This is the layout parameter value, which may be a constant such as wrap
                    // content, so it is kept apart from the measured height used to start the
                    // animation.
                    final int originalHeight = lp.height;
                    // The row may be rebound to another notification while it collapses.
                    final PhoneNotification removed = notification;
                    // The row's height shrinks from its measured size to zero over 250 ms before
                    // the item is removed, so the rows below slide up.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(menu.getHeight(), 0);
                    valueAnimator.setDuration(250L);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lp.height = (Integer) animation.getAnimatedValue();
                            menu.setLayoutParams(lp);
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The field is pointed back at the deleted item because onRemoveFinish
                            // reads the field, not the captured value.
                            notification = removed;
                            mDatabaseHelper.deletePhoneNotification(notification);
                            onRemoveFinish();
                            // The old height is restored after removal so that the view, once
                            // recycled for another row, is not left at zero height.
                            lp.height = originalHeight;
                            menu.setLayoutParams(lp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    valueAnimator.start();
                    break;
                case R.id.edit:
                    // Closing the menu without animation and rebinding switches the row to edit
                    // mode: fields enabled, ok shown, only left sliding.
                    notification.isEditMode = true;
                    menu.close(false);
                    notifyDataSetChanged();
                    break;
                case R.id.date:
                    // The picker starts at the shown date, and its result comes back to onDateSet
                    // in this same holder.
                    DatePickerDialogFragment fragment = new DatePickerDialogFragment(this, notification.displayWhen);
                    fragment.show(mFragmentManager, "DatePick");
                    break;
                case R.id.ok:
                    // An id above zero marks a stored notification, which is updated. Anything
                    // else, such as a new item from the add button, is created.
                    notification.isEditMode = false;
                    if (0 < notification.id) {
                        mDatabaseHelper.updatePhoneNotification(notification);
                    } else {
                        mDatabaseHelper.createPhoneNotification(notification);
                    }
                    DebugUtils.debug(notification);
                    notifyDataSetChanged();
                    break;
            }
        }

        public abstract void onRemoveFinish();

        @Override
        public void onSlideStateChange(int slideState) {
            notification.slideState = slideState;
        }

        @Override
        public void onSlideOffsetChange(float offsetPercent) {
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(notification.displayWhen);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            notification.when = notification.displayWhen = c.getTimeInMillis();
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder for reminders and memorials, adding time, repeat and memo editing to the base
     * behaviour.
     */
    private class GeneralViewHolder extends RemoveableViewHolder
    implements TimePickerDialog.OnTimeSetListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
        public TextView time;
        public TextView repeatResult;
        public RadioGroup repeat;
        public ImageView delete;
        public ImageView edit;
        public EditText memo;

        @Override
        public void onRemoveFinish() {
            // The item is tried in the reminder list first and removed from memorials only when it
            // was not there; List.remove compares by equals.
            if (!mReminderNotifications.remove(notification)) {
                mMemorialNotifications.remove(notification);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The base class handles delete, edit, date and ok. Only the time field is handled
            // here, and the id checks in the two switches do not overlap.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.time:
                    TimePickerDialogFragment fragment = new TimePickerDialogFragment(this, notification.displayWhen);
                    fragment.show(mFragmentManager, "TimePick");
                    break;
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(notification.displayWhen);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            notification.when = notification.displayWhen = c.getTimeInMillis();
            notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The repeat types must match the mapping in getChildView. This also runs while
            // binding, whenever check() changes the selection.
            switch (checkedId) {
                case R.id.repeatNone:
                    notification.repeatType = PhoneNotification.REPEAT_TYPE_NONE;
                    repeatResult.setText(R.string.label_repeat_none);
                    break;
                case R.id.repeatWeek:
                    notification.repeatType = PhoneNotification.REPEAT_TYPE_WEEK;
                    repeatResult.setText(R.string.label_repeat_week);
                    break;
                case R.id.repeatMonth:
                    notification.repeatType = PhoneNotification.REPEAT_TYPE_MONTH;
                    repeatResult.setText(R.string.label_repeat_month);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke is copied into the notification, so an unsaved edit survives the row
            // being scrolled off and rebound.
            notification.memo = s.toString();
        }
    }

    /**
     * Festival row. Its checkbox creates or removes both the contact's yearly festival
     * notification and the link record to it.
     */
    private class FestivalViewHolder implements CompoundButton.OnCheckedChangeListener {
        public Festival festival;
        public ContactFestival contactFestival;
        public CheckBox checkBox;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking creates a yearly notification at the festival's time, with the festival
            // name as memo. It then creates a ContactFestival pointing at it and adds that to
            // mContactFestival, so later binds see the row as checked.
            if (isChecked) {
                PhoneNotification phoneNotification = new PhoneNotification();
                phoneNotification.type = PhoneNotification.TYPE_FESTIVAL;
                phoneNotification.when = phoneNotification.displayWhen = festival.time;
                phoneNotification.memo = festival.name;
                phoneNotification.contact = mContact;
                phoneNotification.repeatType = PhoneNotification.REPEAT_TYPE_YEAR;
                mDatabaseHelper.createPhoneNotification(phoneNotification);

                contactFestival = new ContactFestival();
                contactFestival.contact = mContact;
                contactFestival.festival = festival;
                contactFestival.phoneNotification = phoneNotification;
                mDatabaseHelper.createContactFestival(contactFestival);

                mContactFestival.add(contactFestival);
            } else {
                // Removes the link that was found at bind time or created by an earlier check,
                // deleting its notification first. The rebind then lowers the group count.
                mDatabaseHelper.deletePhoneNotification(contactFestival.phoneNotification);
                mDatabaseHelper.deleteContactFestival(contactFestival);
                mContactFestival.remove(contactFestival);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Tag for a contact-record row; the row is a single TextView that getChildView fills from
     * getChild.
     */
    private class ContactRecordViewHolder {
        public TextView record;
        public ContactRecord contactRecord;
    }

}
