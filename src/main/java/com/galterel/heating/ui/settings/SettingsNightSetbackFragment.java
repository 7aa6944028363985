/*
 * Displays and edits the night setback schedule as up to seven rows, each labelled with a weekday
 * and the weekday after it. onActivityCreated asks NightSetbackScheduleService for the schedule,
 * and onEvent(NightSetbackChangedEvent) stores the received list in scheduleFromBackend and calls
 * refreshRows. refreshRows copies that list, keeps only the NIGHT or COOLING_NIGHT entries chosen
 * by the manual setting state and the heating/cooling switch, and inflates one row per entry. Rows
 * are selected through the selection map, and the time pickers or the disable button change the
 * selected ScheduleDay objects in place. refreshRows then recomputes allSchedulesValid before
 * submitToServer sends the shown list, and because the copies hold the same ScheduleDay objects as
 * scheduleFromBackend, edits survive each rebuild until a new event replaces the list.
 */
package com.galterel.heating.ui.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.events.NightSetbackChangedEvent;
import com.galterel.heating.events.SetNightSetbackTimeProfilesEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SettingsNightSetbackFragment extends BaseFragment {
    private static final String TAG = SettingsNightSetbackFragment.class.getSimpleName();
    private static final String EXTRA_MANUAL_SETTING_STATE = "extra_manual_setting_state";
    private static final String EXTRA_ACTIVE_COOLING_SUPPORTED = "extra_active_cooling_supported";
    /**
     * Resource identifiers for the weekday labels, starting with Sunday.
     */
    private static final List<Integer> weekdayLabelShortResIds = Lists.newArrayList();

    static {
        weekdayLabelShortResIds.add(R.string.weekday_sunday_short);
        weekdayLabelShortResIds.add(R.string.weekday_monday_short);
        weekdayLabelShortResIds.add(R.string.weekday_tuesday_short);
        weekdayLabelShortResIds.add(R.string.weekday_wednesday_short);
        weekdayLabelShortResIds.add(R.string.weekday_thursday_short);
        weekdayLabelShortResIds.add(R.string.weekday_friday_short);
        weekdayLabelShortResIds.add(R.string.weekday_saturday_short);
    }

    /**
     * Index of today in the weekday label list, from Sunday = 0 to Saturday = 6; the row at this
     * position is selected when it has no entry in selection yet.
     */
    private int dayOfWeek;

    private LinearLayout list;

    /**
     * Contains all lines of the shown table (depending on current heater state).
     */
    private List<ScheduleDay> schedule = Lists.newArrayList();

    /**
     * Contains all lines received from backend. Should not be changed.
     */
    private List<ScheduleDay> scheduleFromBackend = Lists.newArrayList();
    private TextView startValueTv;
    private TextView endValueTv;
    /**
     * Width of the widest row label text plus one pixel, measured once by calculateLongestLabel
     * and applied to every row label so the time columns line up.
     */
    private int labelWidthInPx;

    /**
     * Map of rows and their selection states
     */
    private Map<ScheduleDay, Boolean> selection = Maps.newHashMap();

    /**
     * Times the start and end pickers open with; updateStartEndValues sets them to the time shared
     * by the selected rows, or to cal1200 when there is none.
     */
    private final Calendar startValue = new GregorianCalendar(TimeZone.getDefault());
    private final Calendar endValue = new GregorianCalendar(TimeZone.getDefault());
    /**
     * Reference instant from create1200Calendar, the 12:00 the comments below refer to; times on
     * or after it belong to a row's own weekday, and earlier times belong to the next weekday.
     */
    private final Calendar cal1200 = NightSetbackScheduleService.create1200Calendar();

    private TextView selectWholeWeekButton;
    private TextView disableNightSetbackButton;
    /**
     * Reset to true at the start of each refreshRows and cleared by getView when a row's start and
     * end overlap; submitToServer reads it, so refreshRows must run between an edit and a submit.
     */
    private boolean allSchedulesValid;
    private ManualSettingState manualSettingState = ManualSettingState.UNKNOWN;

    // Active cooling
    private View heatingCoolingSwitch;
    private View heatingSwitchButton;
    private View coolingSwitchButton;
    private boolean apartmentSupportHeatingAndActiveCooling;
    /**
     * True when the heating segment is selected; refreshRows consults it only when
     * apartmentSupportHeatingAndActiveCooling is set.
     */
    private boolean heatingSwitchActive;

    /**
     * Stores the enums by name because the Bundle holds strings; onActivityCreated and
     * initializeHeatingCoolingSegmentedControlSwitch read the values back, and
     * ManualSettingState.valueOf throws if the name is missing or unknown.
     */
    public static SettingsNightSetbackFragment newInstance(ClimateState climateState, ManualSettingState manualSettingState, boolean isActiveCoolingSupported) {
        SettingsNightSetbackFragment fragment = new SettingsNightSetbackFragment();

        Bundle b = new Bundle();
        b.putString("extra_climate_state", climateState.name());
        b.putString(EXTRA_MANUAL_SETTING_STATE, manualSettingState.name());
        b.putBoolean(EXTRA_ACTIVE_COOLING_SUPPORTED, isActiveCoolingSupported);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Handles the schedule load result: the progress indicator is hidden in every case; a failure
     * opens the error dialog, and a success makes the received list the new source for
     * refreshRows.
     */
    @Subscribe
    public void onEvent(final NightSetbackChangedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        });

        if (!event.isSuccess()) {
            showError();
        } else {
            // Assigned before posting so the posted refreshRows reads the new list; the rows are
            // rebuilt on the UI thread because the rebuild touches views.
            scheduleFromBackend = event.getSchedule();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRows();
                }
            });
        }
    }

    /**
     * Information dialog whose button navigates back, used both for a failed load and for a
     * schedule with more than seven entries.
     */
    private void showError() {
        DialogHelper.showInformationDialog(
                getActivity(), getString(R.string.hint_title),
                getString(R.string.hint_could_not_parse_nightsetback_profile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getBaseActivity().goBack();
                    }
                });
    }

    /**
     * Reports only a failed save; the local edits stay on screen and are not rolled back.
     */
    @Subscribe
    public void onEvent(final SetNightSetbackTimeProfilesEvent event) {
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(
                    getActivity(),
                    getString(R.string.hint_title),
                    getString(R.string.hint_could_not_save_time_profiles)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        startValueTv = (TextView) view.findViewById(R.id.start_time_value);
        endValueTv = (TextView) view.findViewById(R.id.end_time_value);

        selectWholeWeekButton = (TextView) view.findViewById(R.id.schedule_left_button);
        selectWholeWeekButton.setText(R.string.night_setback_whole_week);

        disableNightSetbackButton = (TextView) view.findViewById(R.id.schedule_right_button);
        disableNightSetbackButton.setText(R.string.night_setback_disabled);

        // Active cooling
        heatingCoolingSwitch = view.findViewById(R.id.heating_cooling_switch);
        heatingSwitchButton = view.findViewById(R.id.heating_switch_button);
        coolingSwitchButton = view.findViewById(R.id.cooling_switch_button);

        list = (LinearLayout) view.findViewById(R.id.start_end_table);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When we enter this screen, reload the schedule from the backend
        NightSetbackScheduleService.refreshNightSetbackSchedule();
        // Hidden again in onEvent(NightSetbackChangedEvent) once the load result arrives.
        getActivity().setProgressBarIndeterminateVisibility(true);

        // Both calls must run before the first refreshRows below, because getView uses dayOfWeek
        // for the default selection and labelWidthInPx for the label width.
        calculateCurrentDayOfWeek();

        calculateLongestLabel();

        startValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.title_pick_start_time_night_setback);

                final TimePicker picker = new TimePicker(getActivity());
                picker.setIs24HourView(true);
                // The picker opens with the start time shared by the selected rows, or with
                // cal1200 when their times differ or none is set.
                picker.setCurrentHour(startValue.get(Calendar.HOUR_OF_DAY));
                picker.setCurrentMinute(startValue.get(Calendar.MINUTE));

                builder.setView(picker);

                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.button_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: the edit changes the selected rows, refreshRows redraws
                        // them and recomputes allSchedulesValid, and only then does submitToServer
                        // decide whether to send.
                        updateStartTimeForSelectedRows(picker.getCurrentHour(), picker.getCurrentMinute());
                        refreshRows();
                        submitToServer();
                    }
                });

                builder.create().show();
            }
        });

        endValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.title_pick_end_time_night_setback);

                final TimePicker picker = new TimePicker(getActivity());
                picker.setIs24HourView(true);
                picker.setCurrentHour(endValue.get(Calendar.HOUR_OF_DAY));
                picker.setCurrentMinute(endValue.get(Calendar.MINUTE));

                builder.setView(picker);

                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.button_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateEndTimeForSelectedRows(picker.getCurrentHour(), picker.getCurrentMinute());
                        refreshRows();
                        submitToServer();
                    }
                });

                builder.create().show();
            }
        });

        disableNightSetbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables both ends of every selected row, then redraws and sends in the same
                // order as the pickers.
                disableSelectedRows();
                refreshRows();
                submitToServer();
            }
        });

        selectWholeWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects every shown row without sending anything; refreshRows is needed so the
                // rebuilt rows take their selected state from the map.
                for (ScheduleDay day : schedule) {
                    selection.put(day, true);
                }
                refreshRows();
            }
        });

        // Read before the switch is set up, because manageHeatingCoolingSwitchState calls
        // refreshRows, which branches on this value.
        manualSettingState = ManualSettingState.valueOf(getArguments().getString(EXTRA_MANUAL_SETTING_STATE));

        initializeHeatingCoolingSegmentedControlSwitch();

        refreshRows();
    }

    /**
     * Shows the heating/cooling switch only when the arguments flag active cooling; without that
     * flag, refreshRows filters to NIGHT entries for AUTO, OFF and UNKNOWN.
     */
    private void initializeHeatingCoolingSegmentedControlSwitch() {
        if (getArguments().getBoolean(EXTRA_ACTIVE_COOLING_SUPPORTED, false)) {
            apartmentSupportHeatingAndActiveCooling = true;
            heatingCoolingSwitch.setVisibility(View.VISIBLE);

            // Initial state is with Heating selected
            manageHeatingCoolingSwitchState(true);

            heatingSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageHeatingCoolingSwitchState(true);
                }
            });

            coolingSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageHeatingCoolingSwitchState(false);
                }
            });
        } else {
            apartmentSupportHeatingAndActiveCooling = false;
        }
    }

    /**
     * Keeps the two segments mutually exclusive, records the choice and rebuilds the rows for the
     * chosen operation mode.
     */
    private void manageHeatingCoolingSwitchState(boolean heatingActive) {
        heatingSwitchButton.setSelected(heatingActive);
        coolingSwitchButton.setSelected(!heatingActive);
        heatingSwitchActive = heatingActive;
        refreshRows();
    }

    @Override
    public void onResume() {
        super.onResume();
        GAHelper.sendScreenViewEvent("Night setback");
    }

    /**
     * Rebuilds the whole table from scheduleFromBackend and is called after every load, mode
     * switch and edit.
     */
    private void refreshRows() {
        allSchedulesValid = true;
        list.removeAllViews();

        // A shallow copy that holds the same ScheduleDay objects, so edits made through schedule
        // also change scheduleFromBackend and survive the next rebuild.
        schedule = new ArrayList<ScheduleDay>(scheduleFromBackend);

        /*
         * In case of active cooling, show night or cooling night schedules depending on the switch.
         * In case of forced heating, show only night schedules.
         * In case of forced cooling, show only cooling night schedules.
         */
        switch (manualSettingState) {
            case AUTO:
            case OFF:
            case UNKNOWN:
                if (apartmentSupportHeatingAndActiveCooling) { // Active cooling
                    if (heatingSwitchActive) {
                        schedule = filterByOperationMode(schedule, HeatingOperationMode.NIGHT);
                    } else {
                        schedule = filterByOperationMode(schedule, HeatingOperationMode.COOLING_NIGHT);
                    }
                } else { // No active cooling
                    schedule = filterByOperationMode(schedule, HeatingOperationMode.NIGHT);
                }
                break;
            case FORCED_HEATING:
                schedule = filterByOperationMode(schedule, HeatingOperationMode.NIGHT);
                break;
            case FORCED_COOLING:
                schedule = filterByOperationMode(schedule, HeatingOperationMode.COOLING_NIGHT);
                break;
            default:
                break;
        }
        // When the check fails, showError has already opened its dialog and the header start and
        // end values are not updated.
        if (validateSchedule(schedule)) {
            for (ScheduleDay day : schedule) {
                // indexOf gives the position that getView uses both to read the entry back and to
                // choose its weekday label, so the list order, not the entry's recurrence, decides
                // which days a row shows.
                View view = getView(schedule.indexOf(day), list);
                list.addView(view);
            }
            // update start and end values on each refresh operation
            updateStartEndValues();
        } else {
            // no list
            list.removeAllViews();
        }
    }

    /**
     * getView indexes the seven weekday labels by row position, so rows beyond the seventh would
     * have no label; an empty list passes and shows no rows.
     */
    private boolean validateSchedule(List<ScheduleDay> toValidate) {
        // more entries than days of a week cannot be shown
        if (toValidate.size() > 7) {
            showError();
            return false;
        }
        return true;
    }

    /**
     * Returns a new list with the matching entries in their original order; the entries themselves
     * are not copied.
     */
    private List<ScheduleDay> filterByOperationMode(List<ScheduleDay> schedule, HeatingOperationMode filter) {
        List<ScheduleDay> result = Lists.newArrayList();
        for (ScheduleDay day : schedule) {
            if (day.heatingOperationMode == filter) {
                result.add(day);
            }
        }
        return result;
    }

    /**
     * Sends only the currently shown, filtered entries; allSchedulesValid reflects the last
     * refreshRows, so one overlapping row stops the whole submit.
     */
    private void submitToServer() {
        if (allSchedulesValid) {
            NightSetbackScheduleService.setNightSetbackSchedule(schedule);
            GAHelper.sendNightSetbackScheduleChangedEvent();
        } else {
            Log.w(TAG, "some schedules are not valid (end before start)");
        }
    }

    /**
     * Measures each weekday-pair label with the paint of the row layout's label view, so the width
     * matches what getView draws; the inflated view is used only for measuring and has no parent.
     */
    @SuppressLint("InflateParams")
    private void calculateLongestLabel() {
        labelWidthInPx = 0;
        TextView sampleLabelView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_settings_night_setback_item, null, false).findViewById(R.id.label);

        Paint textPaint = sampleLabelView.getPaint();
        for (int i = 0; i < weekdayLabelShortResIds.size(); i++) {
            String testLabel = createLabel(i);

            Rect boundingRect = new Rect();
            textPaint.getTextBounds(testLabel, 0, testLabel.length(), boundingRect);

            int currentLabelWidth = boundingRect.width();

            // Keeps the widest label plus one pixel; for example, widths 40, 52 and 47 leave 53.
            if (labelWidthInPx < currentLabelWidth) {
                labelWidthInPx = currentLabelWidth + 1;
            }
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 gives Sunday = 0 …
     * Saturday = 6, the order of the row labels.
     */
    private void calculateCurrentDayOfWeek() {
        GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
        cal.setTime(new Date());
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // normalize to start with Sunday, like the row labels
        dayOfWeek = dayOfWeek - 1;
        if (dayOfWeek < 0) {
            dayOfWeek = dayOfWeek + 7;
        }
    }

    /**
     * Builds the row label from a weekday and the weekday after it, separated by two spaces;
     * position 0 gives the Sunday label followed by the Monday label.
     */
    private String createLabel(int pos) {
        String weekdayStart = getWeekday(pos);
        String weekdayEnd = getNextWeekday(pos);
        return weekdayStart + "  " + weekdayEnd;
    }

    private String getWeekday(int pos) {
        return getString(weekdayLabelShortResIds.get(pos));
    }

    private String getNextWeekday(int pos) {
        // The modulo wraps Saturday (6) to Sunday (0), so the last row reads Saturday then Sunday.
        return getString(weekdayLabelShortResIds.get((pos + 1) % 7));
    }

    /**
     * Builds the row for schedule position pos, which must be 0 to 6 because it also indexes the
     * weekday labels; the method also writes allSchedulesValid and the row's entry in selection.
     */
    public View getView(int pos, ViewGroup parent) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_settings_night_setback_item, parent, false);

        final ScheduleDay day = schedule.get(pos);
        final String label = createLabel(pos);
        TextView labelTv = (TextView) view.findViewById(R.id.label);
        labelTv.setText(label);
        // Uses the fixed width from calculateLongestLabel plus the view's own padding, so the time
        // columns of every row start at the same x position.
        labelTv.setWidth(labelTv.getPaddingLeft() + labelWidthInPx + labelTv.getPaddingRight());

        TextView rangeStartTv = (TextView) view.findViewById(R.id.time_range_start);
        TextView rangeEndTv = (TextView) view.findViewById(R.id.time_range_end);

        // A row counts as disabled if either end is disabled; both columns then show the no-time
        // text and the overlap check is skipped, so a disabled row never clears allSchedulesValid.
        if (day.start.disabled || day.end.disabled) {
            rangeStartTv.setText(R.string.no_time);
            rangeEndTv.setText(R.string.no_time);
        } else {
            String weekdayStart;
            // Times on or after the reference take the row's own weekday and earlier ones take the
            // next weekday: in row 0, a start of 22:00 shows with the Sunday label and an end of
            // 06:00 with the Monday label.
            if (cal1200.getTimeInMillis() <= day.start.time.getTime()) {
                weekdayStart = getWeekday(pos);
            } else {
                weekdayStart = getNextWeekday(pos);
            }

            String weekdayEnd;
            if (cal1200.getTimeInMillis() <= day.end.time.getTime()) {
                weekdayEnd = getWeekday(pos);
            } else {
                weekdayEnd = getNextWeekday(pos);
            }

            rangeStartTv.setText(weekdayStart + " " + EncodingHelper.formatTimeString(day.start.time));
            rangeEndTv.setText(weekdayEnd + " " + EncodingHelper.formatTimeString(day.end.time));

            // check whether start end overlaps
            if (startEndOverlap(day)) {
                rangeStartTv.setTextColor(Color.RED);
                rangeEndTv.setTextColor(Color.RED);
                // Marks the whole table invalid, and submitToServer will not send until a later
                // refreshRows finds no overlap.
                allSchedulesValid = false;
            } else {
                rangeStartTv.setTextColor(getResources().getColorStateList(R.color.button_text));
                rangeEndTv.setTextColor(getResources().getColorStateList(R.color.button_text));
            }
        }

        final View itemView = view;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRowSelection(view, day, !itemView.isSelected());
                updateStartEndValues();
            }
        });

        // A row keeps its earlier selection state if it has one; otherwise only today's row starts
        // selected. This puts an entry for every shown row into selection, which the unboxing
        // selection.get calls in the update methods rely on.
        updateRowSelection(view, day, selection.containsKey(day) ? selection.get(day) : pos == dayOfWeek);

        return view;
    }

    /**
     * True when start and end cannot form one night. A start before the reference lies on the next
     * day, so the end must also be before the reference and later than the start. A start on or
     * after the reference accepts an end before the reference (next day) or a later end on the
     * same day. For example, 22:00 to 06:00 passes, 22:00 to 21:00 and 06:00 to 05:00 overlap, and
     * an equal start and end overlap in both branches.
     */
    private boolean startEndOverlap(ScheduleDay day) {
        boolean overlaps = false;
        long start = day.start.time.getTime();
        long end = day.end.time.getTime();
        if (start < cal1200.getTimeInMillis()) {
            if (end < cal1200.getTimeInMillis() && end > start) {
                // good
            } else {
                overlaps = true;
            }
        } else {
            if (end < cal1200.getTimeInMillis() || end > start) {
                // good
            } else {
                overlaps = true;
            }
        }
        return overlaps;
    }

    /**
     * Marks both ends of each selected row disabled; times and recurrence are kept but ignored
     * while disabled, and a later start or end edit gives the other end a default value, as the
     * update methods below show.
     */
    private void disableSelectedRows() {
        for (ScheduleDay day : schedule) {
            if (selection.get(day)) {
                day.start.disabled = true;
                day.end.disabled = true;
            }
        }
    }

    private void updateStartTimeForSelectedRows(Integer hour, Integer minute) {
        // Takes the reference date and replaces only the hour and minute, so every chosen time
        // lies on the same day as cal1200 and compares directly with it.
        final Calendar cal = NightSetbackScheduleService.create1200Calendar();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        for (int pos = 0, schedulesize = schedule.size(); pos < schedulesize; pos++) {
            ScheduleDay scheduleDay = schedule.get(pos);
            // Relies on getView having put an entry in selection for each row of schedule, since
            // the Boolean is unboxed directly.
            if (selection.get(scheduleDay)) {
                // Recurrence follows the same rule as the labels in getView: in row 6, a chosen
                // 01:00 is before the reference and gets recurrence 0, while 22:00 keeps 6.
                scheduleDay.start.disabled = false;

                // move the time to a full day date, so we don't have ambiguity of
                // earlier or later days
                long time = cal.getTimeInMillis();

                // set the day to either the same or the next one, depending on the time (before or after 12:00)
                scheduleDay.start.recurrence = cal1200.after(cal) ? (pos + 1) % 7 : pos; // modulo wraps the last day to the first
                // setTime changes the Date held by the entry in place, so the new time is also
                // visible through scheduleFromBackend.
                scheduleDay.start.time.setTime(time);

                // A row whose end was disabled gets a default end one minute before the reference
                // on the next day, which passes the overlap check for any start except that same
                // minute.
                if (scheduleDay.end.disabled) {
                    scheduleDay.end.disabled = false;
                    // activate the row, ending at 11:59 on the following day
                    scheduleDay.end.recurrence = (pos + 1) % 7;

                    Calendar cal1159 = NightSetbackScheduleService.create1200Calendar();
                    cal1159.add(Calendar.MINUTE, -1);

                    scheduleDay.end.time.setTime(cal1159.getTimeInMillis());
                }
            }
        }
    }

    /**
     * Mirrors updateStartTimeForSelectedRows for the end time, with the same recurrence rule based
     * on the reference.
     */
    private void updateEndTimeForSelectedRows(Integer hour, Integer minute) {
        final Calendar cal = NightSetbackScheduleService.create1200Calendar();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        for (int pos = 0, schedulesize = schedule.size(); pos < schedulesize; pos++) {
            ScheduleDay scheduleDay = schedule.get(pos);
            if (selection.get(scheduleDay)) {
                scheduleDay.end.disabled = false;

                // move the time to a full day date, so we don't have ambiguity of
                // earlier or later days
                long time = cal.getTimeInMillis();

                // set the day to either the same or the next one, depending on the time (before or after 12:00)
                scheduleDay.end.recurrence = cal1200.after(cal) ? (pos + 1) % 7 : pos; // modulo wraps the last day to the first
                scheduleDay.end.time.setTime(time);

                // A row whose start was disabled gets a default start at the reference on its own
                // weekday; the chosen end then passes the overlap check unless it equals the
                // reference.
                if (scheduleDay.start.disabled) {
                    scheduleDay.start.disabled = false;
                    // set it to the very same day, just activate the row
                    scheduleDay.start.recurrence = pos;
                    scheduleDay.start.time.setTime(cal1200.getTimeInMillis());
                }
            }
        }
    }

    /**
     * Keeps the map entry and the row view's selected state in step; the update methods read the
     * map, not the view.
     */
    private void updateRowSelection(View view, ScheduleDay day, boolean isSelected) {
        selection.put(day, isSelected);
        view.setSelected(isSelected);
    }

    /**
     * Finds the start and end times shared by all selected rows, where Long.MAX_VALUE means
     * nothing found yet and Long.MIN_VALUE means the rows disagree. For example, selected starts
     * of 22:00 and 22:00 show 22:00, starts of 22:00 and 23:00 show the no-time text, and so does
     * an empty selection.
     */
    private void updateStartEndValues() {
        long oldStart = Long.MAX_VALUE;
        for (ScheduleDay day : schedule) {
            if (selection.get(day)) {
                // A disabled first selected row falls into the else branch, where its time differs
                // from MAX_VALUE, so a disabled start anywhere in the selection leaves no shared
                // value.
                if (oldStart == Long.MAX_VALUE && !day.start.disabled) {
                    // first value
                    oldStart = day.start.time.getTime();
                } else {
                    // all following must match
                    if (day.start.time.getTime() != oldStart || day.start.disabled) {
                        oldStart = Long.MIN_VALUE;
                        break;
                    }
                }
            }
        }

        long oldEnd = Long.MAX_VALUE;
        for (ScheduleDay day : schedule) {
            if (selection.get(day)) {
                if (oldEnd == Long.MAX_VALUE && !day.end.disabled) {
                    // first value
                    oldEnd = day.end.time.getTime();
                } else {
                    // all following must match
                    if (day.end.time.getTime() != oldEnd || day.end.disabled) {
                        oldEnd = Long.MIN_VALUE;
                        break;
                    }
                }
            }
        }

        if (oldStart != Long.MAX_VALUE && oldStart != Long.MIN_VALUE) {
            startValue.setTimeInMillis(oldStart);
            startValueTv.setText(EncodingHelper.formatTimeString(startValue.getTime()));
        } else {
            // Without a shared value the picker opens at the reference time.
            startValue.setTime(cal1200.getTime());
            startValueTv.setText(getString(R.string.no_time));
        }

        if (oldEnd != Long.MAX_VALUE && oldEnd != Long.MIN_VALUE) {
            endValue.setTimeInMillis(oldEnd);
            endValueTv.setText(EncodingHelper.formatTimeString(endValue.getTime()));
        } else {
            endValue.setTime(cal1200.getTime());
            endValueTv.setText(getString(R.string.no_time));
        }

    }

    @Override
    protected int getTitleResId() {
        return R.string.title_night_setback_schedule;
    }
}
