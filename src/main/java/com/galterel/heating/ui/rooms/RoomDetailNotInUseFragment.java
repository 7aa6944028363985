/*
 * Shows and edits a room's weekly not-in-use schedule, one row per day. onResume requests the
 * schedule from NotUsedScheduleService, and the answer arrives as a NotUsedChangedEvent that
 * replaces schedule and rebuilds the rows. Tapping rows toggles flags in selected. The user then
 * picks a start or end time for all selected rows, or disables them. Each edit changes the
 * ScheduleDay objects in place, reruns refreshRows to recompute allSchedulesValid, and calls
 * submitToServer, which sends the whole schedule only when every enabled row ends after it starts.
 * A failed save comes back as a SetNotUsedTimeProfilesEvent and shows a hint.
 */
package com.galterel.heating.ui.rooms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.heating.cloud_1_1.NightSetbackScheduleService;
import com.galterel.heating.data.heating.cloud_1_1.NotUsedScheduleService;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.dto.TimeProfile;
import com.galterel.heating.events.NotUsedChangedEvent;
import com.galterel.heating.events.SetNotUsedTimeProfilesEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The room's weekly not-in-use schedule: one row per day, Monday first, each with a start and an
 * end on that day. Selected rows get a start or end time or are disabled, and every change is
 * saved at once, as in the night setback schedule.
 */
public class RoomDetailNotInUseFragment extends BaseFragment {

    /**
     * Tag for the warning logged when an invalid schedule is held back.
     */
    private static final String TAG = RoomDetailNotInUseFragment.class.getSimpleName();

    /**
     * Weekday labels in the order of the schedule, starting with Monday.
     */
    private static final int[] WEEKDAY_LABEL_RES_IDS = {R.string.weekday_monday_short,
            R.string.weekday_tuesday_short, R.string.weekday_wednesday_short,
            R.string.weekday_thursday_short, R.string.weekday_friday_short,
            R.string.weekday_saturday_short, R.string.weekday_sunday_short};

    /**
     * Read from the activity's intent in onActivityCreated, before onResume uses it to request the
     * schedule; the same room is passed when saving.
     */
    private Room room;

    /**
     * Empty until the schedule is loaded.
     */
    private List<ScheduleDay> schedule = Lists.newArrayList();

    /**
     * Selection flags indexed like the rows, 0 being Monday, and read by sharedTime,
     * setTimeOfSelectedRows and the disable button. Every loop bounded by schedule.size() indexes
     * this array and the labels, so the schedule must not have more than seven days.
     */
    private final boolean[] selected = new boolean[WEEKDAY_LABEL_RES_IDS.length];

    private LinearLayout list;

    private TextView startValueTv;

    private TextView endValueTv;

    /**
     * Recomputed on every refreshRows and read by submitToServer, so each change must be followed
     * by refreshRows before it is submitted.
     */
    private boolean allSchedulesValid;

    /**
     * Bus events may come on another thread, so the schedule and the views are updated on the UI
     * thread. On success the received list replaces schedule and the rows are rebuilt, while the
     * selection flags stay as they were.
     */
    @Subscribe
    public void onEvent(final NotUsedChangedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isSuccess()) {
                    schedule = event.getSchedule();
                    refreshRows();
                } else {
                    // Nothing can be edited without the schedule, so the screen is left.
                    DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title),
                            getString(R.string.hint_could_not_load_not_in_use_schedule),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getBaseActivity().goBack();
                                }
                            });
                }
            }
        });
    }

    /**
     * Only failures are reported; a successful save changes nothing, since the edited schedule is
     * already on screen.
     */
    @Subscribe
    public void onEvent(SetNotUsedTimeProfilesEvent event) {
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title),
                    getString(R.string.hint_could_not_save_time_profiles));
        }
    }

    /**
     * Reuses the shared schedule layout and relabels its two buttons for this screen, one to
     * select the whole week and one to disable. Tapping the shared start or end value opens the
     * time picker for that end of the selected rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        list = (LinearLayout) view.findViewById(R.id.start_end_table);
        startValueTv = (TextView) view.findViewById(R.id.start_time_value);
        endValueTv = (TextView) view.findViewById(R.id.end_time_value);
        TextView selectWholeWeekButton = (TextView) view.findViewById(R.id.schedule_left_button);
        TextView disableButton = (TextView) view.findViewById(R.id.schedule_right_button);
        selectWholeWeekButton.setText(R.string.not_in_use_whole_week);
        disableButton.setText(R.string.not_in_use_disabled);

        startValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        endValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        selectWholeWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all days only changes the selection; nothing is sent until a time is
                // picked or the rows are disabled.
                Arrays.fill(selected, true);
                refreshRows();
            }
        });
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends of each selected row are disabled, then the rows are rebuilt so
                // allSchedulesValid is current before sending. Disabled rows skip the range check,
                // so disabling an invalid row can make the schedule sendable again.
                for (int pos = 0; pos < schedule.size(); pos++) {
                    if (selected[pos]) {
                        schedule.get(pos).start.disabled = true;
                        schedule.get(pos).end.disabled = true;
                    }
                }
                refreshRows();
                submitToServer();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Today's row gets preselected below; for example, Sunday has DAY_OF_WEEK 1 and gives (1 +
        // 5) % 7 = 6, the last row, and Monday has 2 and gives 0.
        room = (Room) getActivity().getIntent().getSerializableExtra(EXTRA_ROOM);
        // Today's row is preselected. DAY_OF_WEEK runs from Sunday = 1, the rows from Monday = 0.
        selected[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested after registering, so the answer reaches onEvent.
        NotUsedScheduleService.refreshNotUsedSchedule(room);
        GAHelper.sendScreenViewEvent("Room not in use schedule");
    }

    /**
     * Opens a time picker at the time the selected rows share (12:00 if they share none) and
     * applies the picked time to their start or end.
     */
    private void pickTime(final boolean start) {
        // Only hour and minute are read from cal, so the date it carries does not matter here.
        final Calendar cal = NightSetbackScheduleService.create1200Calendar();
        Date shared = sharedTime(start);
        if (shared != null) {
            cal.setTime(shared);
        }
        final TimePicker picker = new TimePicker(getActivity());
        // The 24-hour view gives hours 0 to 23, which timeOfDay takes as they are.
        picker.setIs24HourView(true);
        picker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(cal.get(Calendar.MINUTE));

        // Cancel has no listener, so it leaves the schedule untouched.
        new AlertDialog.Builder(getActivity())
                .setTitle(start ? R.string.title_pick_start_time_not_in_use : R.string.title_pick_end_time_not_in_use)
                .setView(picker)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ScheduleDay objects held in schedule are edited in place.
                        setTimeOfSelectedRows(start, picker.getCurrentHour(), picker.getCurrentMinute());
                        // refreshRows checks the ranges that submitToServer relies on.
                        refreshRows();
                        submitToServer();
                    }
                })
                .show();
    }

    /**
     * Sets the start or end of every selected row and enables it. A disabled other end is enabled
     * too, at the widest range: a start at 00:00 or an end at 23:59.
     */
    private void setTimeOfSelectedRows(boolean start, int hour, int minute) {
        // Example: picking a start of 08:00 for a fully disabled Monday gives 08:00 to 23:59, and
        // picking an end of 07:00 there gives 00:00 to 07:00. An enabled other end is kept as it
        // is, so a start picked after it leaves the row invalid, and refreshRows then marks it
        // red.
        for (int pos = 0; pos < schedule.size(); pos++) {
            if (selected[pos]) {
                ScheduleDay day = schedule.get(pos);
                TimeProfile changed = start ? day.start : day.end;
                TimeProfile other = start ? day.end : day.start;
                // Writes into the existing Date rather than replacing it, so every reference to
                // that Date sees the new time.
                changed.time.setTime(timeOfDay(hour, minute));
                changed.disabled = false;
                if (other.disabled) {
                    other.time.setTime(start ? timeOfDay(23, 59) : timeOfDay(0, 0));
                    other.disabled = false;
                }
            }
        }
    }

    /**
     * On 1 Jan 1970, the date on which the schedule keeps its times.
     */
    private static long timeOfDay(int hour, int minute) {
        // Starts from the 12:00 calendar so that the date and the other fields come from
        // create1200Calendar; only hour and minute are replaced.
        Calendar cal = NightSetbackScheduleService.create1200Calendar();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    /**
     * The start or end time all selected rows share, or null when none is selected, one is
     * disabled or they differ.
     */
    private Date sharedTime(boolean start) {
        // Example: with Monday and Tuesday selected and both starting at 07:00, the result is
        // 07:00; if Tuesday started at 07:30, the second pass would find a different time and
        // return null. Times are compared with Date.equals, so they must match to the millisecond.
        Date shared = null;
        for (int pos = 0; pos < schedule.size(); pos++) {
            if (selected[pos]) {
                TimeProfile profile = start ? schedule.get(pos).start : schedule.get(pos).end;
                if (profile.disabled || (shared != null && !shared.equals(profile.time))) {
                    return null;
                }
                shared = profile.time;
            }
        }
        return shared;
    }

    /**
     * Rebuilds the rows and the shared start and end above them. A row whose end is not after its
     * start is shown in red and keeps the schedule from being sent.
     */
    private void refreshRows() {
        // Every row is inflated again on each change, so red text from an earlier invalid state
        // never carries over.
        list.removeAllViews();
        allSchedulesValid = true;
        for (int pos = 0; pos < schedule.size(); pos++) {
            // Copied into a final local because the click listener needs the row's index, and pos
            // keeps changing.
            final int row = pos;
            ScheduleDay day = schedule.get(pos);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_settings_night_setback_item, list, false);
            ((TextView) view.findViewById(R.id.label)).setText(WEEKDAY_LABEL_RES_IDS[pos]);
            TextView rangeStartTv = (TextView) view.findViewById(R.id.time_range_start);
            TextView rangeEndTv = (TextView) view.findViewById(R.id.time_range_end);
            // A row with only one end disabled is shown as fully disabled and is not
            // range-checked.
            if (day.start.disabled || day.end.disabled) {
                rangeStartTv.setText(R.string.no_time);
                rangeEndTv.setText(R.string.no_time);
            } else {
                rangeStartTv.setText(EncodingHelper.formatTimeString(day.start.time));
                rangeEndTv.setText(EncodingHelper.formatTimeString(day.end.time));
                // Equal times count as invalid too: 08:00 to 08:00 is red, while 08:00 to 08:01
                // passes.
                if (!day.start.time.before(day.end.time)) {
                    rangeStartTv.setTextColor(Color.RED);
                    rangeEndTv.setTextColor(Color.RED);
                    allSchedulesValid = false;
                }
            }
            // Selection is drawn through the row view's selected state; a tap flips the row's flag
            // and rebuilds every row.
            view.setSelected(selected[pos]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected[row] = !selected[row];
                    refreshRows();
                }
            });
            list.addView(view);
        }
        // Computed after the loop from the same selection the rows show; null shows the no-time
        // text.
        Date start = sharedTime(true);
        Date end = sharedTime(false);
        startValueTv.setText(start == null ? getString(R.string.no_time) : EncodingHelper.formatTimeString(start));
        endValueTv.setText(end == null ? getString(R.string.no_time) : EncodingHelper.formatTimeString(end));
    }

    /**
     * Sends the whole schedule, not only the changed rows. Callers run refreshRows first because
     * allSchedulesValid is recomputed only there. An invalid schedule is only logged, and its red
     * rows are the only sign of this on screen.
     */
    private void submitToServer() {
        if (allSchedulesValid) {
            NotUsedScheduleService.setNotUsedSchedule(room, schedule);
            GAHelper.sendRoomSetbackScheduleChangedEvent();
        } else {
            Log.w(TAG, "some schedules are not valid (end not after start)");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_not_in_use_schedule;
    }
}
