/*
 * Built in code, not from a layout: the constructor stacks the two pickers, setDate fills them and
 * remembers the zone, and getTimeInMillis rebuilds the instant from their current fields in that
 * zone. Until setDate is called, the device's default zone is used.
 */
package com.galterel.heating.ui.helper;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date picker above a 24-hour time picker. The fields show a moment as wall-clock time in a
 * given time zone, and the picked fields are read back as a moment in that zone.
 */
public class DateTimePicker extends LinearLayout {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private TimeZone timeZone = TimeZone.getDefault();

    public DateTimePicker(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows {@code date} as wall-clock time in {@code timeZone}, which {@link #getTimeInMillis()}
     * then uses too.
     */
    public void setDate(final Date date, final TimeZone timeZone) {
        this.timeZone = timeZone;
        // Example: 11:30 UTC shown in a zone one hour ahead puts 12:30 in the time picker.
        final Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);
        // Calendar months count from 0, as DatePicker's do, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * The picked date and time in the time zone given to {@link #setDate}, to the minute.
     */
    public long getTimeInMillis() {
        final Calendar calendar = new GregorianCalendar(timeZone);
        // clear() drops the seconds and milliseconds of the current time; without it they would
        // leak into the result.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTimeInMillis();
    }
}
