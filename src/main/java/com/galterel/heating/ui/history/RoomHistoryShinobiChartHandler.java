/*
 * Drives a ShinobiChart that plots a room's history (inside and outside temperature, operation
 * modes, CO2 and humidity) against a date axis in the apartment time zone. Each GraphType owns one
 * data adapter shared by three prepared series: a line with point markers, a plain line and a
 * min/max band. The width of the visible time window picks which of the three is added, so filling
 * an adapter updates whichever variant is on screen. The shown map decides which types are
 * plotted. initChart must run first; after that, x axis range callbacks clamp the zoom, switch
 * label formats, re-pad the default range around the needle pixel and ask the data request for new
 * data. The needle pixel also selects and returns the nearest point of each shown series.
 */
package com.galterel.heating.ui.history;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.domain.GraphType;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.Interval;
import com.galterel.heating.dto.HistoryItem;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.shinobicontrols.charts.Annotation;
import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.BandSeries;
import com.shinobicontrols.charts.BandSeriesStyle;
import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.Data;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateFrequency;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.GridlineStyle;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.MultiValueDataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.PointStyle;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Listens to the chart's axis range changes; it is registered in initChart and detached briefly
 * whenever it sets a range itself.
 */
public class RoomHistoryShinobiChartHandler implements
        ShinobiChart.OnAxisRangeChangeListener {

	private static final String TAG = RoomHistoryShinobiChartHandler.class.getSimpleName();
	/**
	 * Six hours is 21,600,000 ms; this constant and the next two still fit in int arithmetic
	 * before widening to long.
	 */
	private static final long SIX_HOURS_IN_MILLIS = 6 * 60 * 60 * 1000;
	private static final long TWENTYFOUR_HOURS_IN_MILLIS = 24 * 60 * 60 * 1000;
	private static final long FOUR_DAYS_IN_MILLIS = 4 * 24 * 60 * 60 * 1000;
	/**
	 * Long literals are needed here, because 28 days is 2,419,200,000 ms, which is beyond the int
	 * maximum.
	 */
	private static final long TWENTYEIGHT_DAYS_IN_MILLIS = 4l * 7l * 24l * 60l * 60l * 1000l;
	/**
	 * Five blocks of 28 days, which is 140 days or 20 weeks.
	 */
	private static final long TWENTY_WEEKS_IN_MILLIS = 5l * 4l * 7l * 24l * 60l * 60l * 1000l;
	/**
	 * Widest allowed visible window, 140 weeks; enforceMinAndMaxZoomLevel clamps to it and to the
	 * one-hour minimum below.
	 */
	private static final long MAX_TIME_WINDOW_MILLIS = 7l * TWENTY_WEEKS_IN_MILLIS;
	private static final long MIN_TIME_WINDOW_MILLIS = 60l * 60l * 1000l;
	/**
	 * Windows shorter than four days count as narrow enough to show operation modes and to draw
	 * point markers on hourly data.
	 */
	private static final long OPERATION_MODE_SHOW_LIMIT_IN_MILLIS = FOUR_DAYS_IN_MILLIS;

	/**
	 * Plain holder for the displayed x bounds that getCurrentDisplayedRange returns.
	 */
	static class DisplayedDateRange {
		Date earliest, latest;
	}

	private ShinobiChart shinobiChart;
	private DateTimeAxis xAxisDate;
	private NumberAxis yAxisTemp, yAxisPercent, yAxisPpm;
	/**
	 * Fixed start of the default x range, set in initRangeMinDate; updateDefaultRange extends it
	 * to the left.
	 */
	private Calendar calRangeMinDate;
	/**
	 * One adapter per type, shared by that type's circled line, plain line and band series, so the
	 * fill methods feed all three.
	 */
	private final Map<GraphType, DataAdapter<Date, Float>> adapters = Maps.newHashMap();
	private final Map<GraphType, Axis<?, ?>> axes = Maps.newHashMap();
	private final Map<GraphType, LineSeries> lineSeriesMapWithCircles = Maps.newHashMap();
	private final Map<GraphType, LineSeries> lineSeriesMap = Maps.newHashMap();
	private final Map<GraphType, BandSeries> bandSeriesMap = Maps.newHashMap();
	/**
	 * Which types are plotted; it starts with TEMP only, and the toggle methods keep it non-empty
	 * and inside one group.
	 */
	private final Map<GraphType, Boolean> shown = Maps.newHashMap();
	private final Activity activity;
	/**
	 * Formats only the AM/PM marker, so the wider of the two markers can be measured.
	 */
	private final DateFormat ampmTestPattern = new SimpleDateFormat("a", Locale.getDefault());
	private final DateFormat HHmm12Format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
	private final DateFormat HHmm24Format = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Templates of the widest label for each format, passed to setExpectedLongestLabel in
	 * updateLabelFormatter.
	 */
	private final String HHmmExpectedLongestLabel = "00:00";
	private final DateFormat EEEHHmm12Format = new SimpleDateFormat("EEE hh:mm a", Locale.getDefault());
	private final DateFormat EEEHHmm24Format = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
	private final String EEEHHmmExpectedLongestLabel = "Wwww 00:00";
	private final DateFormat ddMMMFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
	private final String ddMMMExpectedLongestLabel = "00 Wwww";
	private final DateFormat MMMyyFormat = new SimpleDateFormat("MMM yy", Locale.getDefault());
	private final String MMMyyExpectedLongestLabel = "Wwww 00";
	private Room room;
	/**
	 * Needle position on the chart in pixels; getTimeForNeedlePos turns it into a time.
	 */
	private int needlePos;

	/**
	 * Width of the visible window at the last x range change. It starts at 0, so the first change
	 * always recalculates the default range.
	 */
	private long oldTimeWindowMillis;
	private RoomHistoryFragment.DataRequest dataRequest;

	RoomHistoryShinobiChartHandler(final Activity activity, final RoomHistoryFragment.DataRequest dataRequest) {
		this.activity = activity;
		this.dataRequest = dataRequest;

		// Every type gets its adapter and three series up front, so later map lookups by type find
		// an entry.
		for (GraphType gt : GraphType.values()) {
			adapters.put(gt, new SimpleDataAdapter<Date, Float>());
			lineSeriesMapWithCircles.put(gt, new LineSeries());
			lineSeriesMap.put(gt, new LineSeries());
			bandSeriesMap.put(gt, new BandSeries());
			shown.put(gt, gt == GraphType.TEMP);
		}

		// Labels are rendered in the apartment time zone, matching the calendars used for the
		// ranges.
		HHmm12Format.setTimeZone(TimeZoneStore.getApartmentTimeZone());
		HHmm24Format.setTimeZone(TimeZoneStore.getApartmentTimeZone());
		EEEHHmm12Format.setTimeZone(TimeZoneStore.getApartmentTimeZone());
		EEEHHmm24Format.setTimeZone(TimeZoneStore.getApartmentTimeZone());
		ddMMMFormat.setTimeZone(TimeZoneStore.getApartmentTimeZone());
		MMMyyFormat.setTimeZone(TimeZoneStore.getApartmentTimeZone());
	}

	/**
	 * Must run once the chart fragment exists and before the other chart methods, because it
	 * assigns shinobiChart and the axes they dereference.
	 */
	synchronized void initChart() {
		ChartFragment chartFragment = (ChartFragment) activity.getFragmentManager()
				.findFragmentById(R.id.chart);
		shinobiChart = chartFragment.getShinobiChart();
		// Axes are built before the series so refreshSimpleSeries can attach series to them.
		// initXAxis also installs the listener through setDefaultRange, which needs shinobiChart
		// assigned above.
		initYAxes();
		initXAxis();
		initSeries();
		shinobiChart.setLicenseKey(activity.getString(R.string.shinobi_license));
		chartFragment.setRetainInstance(false);

		shinobiChart.getStyle().setBackgroundColor(
				activity.getResources().getColor(R.color.graph_grid_bg));

		// Only TEMP is handled here; other types are added through refreshAllSeries.
		if (shown.get(GraphType.TEMP)) {
			refreshSimpleSeries(GraphType.TEMP, calcGranularity());
		}

		// Opens on a 24-hour window centred on now, from 12 hours ago to 12 hours ahead.
		Calendar cal = new GregorianCalendar(TimeZoneStore.getApartmentTimeZone());
		cal.add(Calendar.HOUR_OF_DAY, 12);
		final Date xMax = cal.getTime();
		cal.add(Calendar.HOUR_OF_DAY, -24);
		final Date xMin = cal.getTime();

		xAxisDate.requestCurrentDisplayedRange(xMin, xMax, false, false);

		// Labels are set once here; after this, onAxisRangeChange keeps them up to date.
		updateLabelFormatter();
		shinobiChart.setOnAxisRangeChangeListener(this);

	}

	/**
	 * Binds each series variant to its type's shared adapter and styles it; only the circled
	 * variant gets point styles.
	 */
	private void initSeries() {
		for (GraphType gt : lineSeriesMapWithCircles.keySet()) {
			LineSeries lineSeries = lineSeriesMapWithCircles.get(gt);
			lineSeries.setDataAdapter(adapters.get(gt));
			setupLineSeriesStyle(lineSeries, gt.getColorLine(activity),
					gt.getColorCircleCenter(activity),
					gt.getColorCircleSelected(activity), true);
		}

		for (GraphType gt : lineSeriesMap.keySet()) {
			LineSeries lineSeries = lineSeriesMap.get(gt);
			lineSeries.setDataAdapter(adapters.get(gt));
			setupLineSeriesStyle(lineSeries, gt.getColorLine(activity),
					gt.getColorCircleCenter(activity),
					gt.getColorCircleSelected(activity), false);
		}

		for (GraphType gt : bandSeriesMap.keySet()) {
			BandSeries bandSeries = bandSeriesMap.get(gt);
			bandSeries.setDataAdapter(adapters.get(gt));
			setupBandSeriesStyle(bandSeries, gt.getColorLine(activity),
					gt.getColorCircleSelected(activity));
		}
	}

	/**
	 * The x axis is the only axis users can pan and zoom, with momentum. It may not pan beyond the
	 * default range, and it keeps its displayed range when the data is updated.
	 */
	private void initXAxis() {
		// Configure the grid stylings (dashes/dots, colours, etc etc)
		GridlineStyle xGridStyle = new GridlineStyle();
		xGridStyle.setGridlinesShown(true);
		xGridStyle.setGridlinesDashed(false);
		xGridStyle.setLineColor(activity.getResources().getColor(R.color.graph_grid_x));

		xAxisDate = new DateTimeAxis();
		xAxisDate.allowPanningOutOfDefaultRange(false);
		xAxisDate.allowPanningOutOfMaxRange(true);
		xAxisDate.enableGesturePanning(true);
		xAxisDate.enableGestureZooming(true);
		xAxisDate.enableMomentumPanning(true);
		xAxisDate.enableMomentumZooming(true);
		xAxisDate.getStyle().setGridlineStyle(xGridStyle);
		xAxisDate.setCurrentDisplayedRangePreservedOnUpdate(true);
		initRangeMinDate();
	}

	/**
	 * Sets the default range from a fixed start on a UTC calendar to the current moment;
	 * updateDefaultRange later widens both ends.
	 */
	private void initRangeMinDate() {
		calRangeMinDate = new GregorianCalendar(TimeZoneStore.UTC); // basically 2014-09-01 00:00:00
		calRangeMinDate.set(2014, Calendar.SEPTEMBER, 1, 0, 0, 0);

		Calendar calMaxRangeDate = new GregorianCalendar(TimeZoneStore.getApartmentTimeZone()); // this is now
		setDefaultRange(new DateRange(calRangeMinDate.getTime(), calMaxRangeDate.getTime()));
	}

	/**
	 * Widens the default range by the needle's distance to each visible edge, so the needle can
	 * reach the first and the last data moment. For example, with a visible window of 10:00 to
	 * 16:00 and the needle at 12:00, two hours are added before the fixed start and four hours
	 * after the end.
	 */
	private void updateDefaultRange() {

		Date dataMaxDate = ((DateRange) xAxisDate.getDataRange()).getMaximum();
		Date now = new Date();
		Date maxDate;
		// The range ends at whichever is later, the newest data or the current time.
		if (now.after(dataMaxDate)) {
			maxDate = now;
		} else {
			maxDate = dataMaxDate;
		}

		Date visibleRangeMin = ((DateRange) xAxisDate.getCurrentDisplayedRange()).getMinimum();

		final Long timeForNeedlePos = getTimeForNeedlePos();

		if (timeForNeedlePos != null) {
			Date needleDate = new Date(timeForNeedlePos);
			Date visibleRangeMax = ((DateRange) xAxisDate.getCurrentDisplayedRange()).getMaximum();
			long paddingLeft = needleDate.getTime() - visibleRangeMin.getTime();
			long paddingRight = visibleRangeMax.getTime() - needleDate.getTime();

			Date newMinDate = new Date(calRangeMinDate.getTimeInMillis() - paddingLeft);
			Date newMaxDate = new Date(maxDate.getTime() + paddingRight);

			// Equal bounds would give a zero-width range, so no range is set in that case.
			if (!newMinDate.equals(newMaxDate)) {
				DateRange newRange = new DateRange(newMinDate, newMaxDate);
				setDefaultRange(newRange);
			}
		}
	}

	/**
	 * Detaches this listener around the call so that setting the default range does not feed back
	 * into onAxisRangeChange, then attaches it again.
	 */
	private void setDefaultRange(DateRange newRange) {
		shinobiChart.setOnAxisRangeChangeListener(null);
		xAxisDate.setDefaultRange(newRange);
		shinobiChart.setOnAxisRangeChangeListener(this);
	}

	/**
	 * Builds three value axes: temperatures with 5 units of padding, percent with 10 units on the
	 * reversed side, and ppm with 100 units. getAxisForType overrides the OPERATION_MODE entry set
	 * here.
	 */
	private void initYAxes() {
		// Configure the grid stylings (dashes/dots, colours, etc etc)
		GridlineStyle yGridStyleTemp = new GridlineStyle();
		yGridStyleTemp.setGridlinesShown(true);
		yGridStyleTemp.setGridlinesDashed(false);
		yGridStyleTemp.setLineColor(activity.getResources().getColor(R.color.graph_grid_y));

		yAxisTemp = setupYAxis(yGridStyleTemp, 5d, Axis.Position.NORMAL);

		GridlineStyle yGridStylePercent = new GridlineStyle();
		yGridStylePercent.setGridlinesShown(true);
		yGridStylePercent.setGridlinesDashed(false);
		yGridStylePercent.setLineColor(activity.getResources().getColor(R.color.graph_grid_y));

		yAxisPercent = setupYAxis(yGridStylePercent, 10d, Axis.Position.REVERSE);

		GridlineStyle yGridStylePpm = new GridlineStyle();
		yGridStylePpm.setGridlinesShown(true);
		yGridStylePpm.setGridlinesDashed(false);
		yGridStylePpm.setLineColor(activity.getResources().getColor(R.color.graph_grid_y));

		yAxisPpm = setupYAxis(yGridStylePpm, 100d, Axis.Position.NORMAL);

		axes.put(GraphType.OUTSIDE_TEMP, yAxisTemp);
		axes.put(GraphType.TEMP, yAxisTemp);
		axes.put(GraphType.OPERATION_MODE, yAxisTemp);
		axes.put(GraphType.CO2, yAxisPpm);
		axes.put(GraphType.HUMIDITY, yAxisPercent);

	}

	/**
	 * Y axes ignore gestures and re-fit to their data on every update, extended by the padding at
	 * both ends.
	 */
	private NumberAxis setupYAxis(GridlineStyle yGridStyle, double padding,
								  Axis.Position axisPosition) {
		NumberAxis yAxis;
		yAxis = new NumberAxis();
		yAxis.allowPanningOutOfDefaultRange(false);
		yAxis.allowPanningOutOfMaxRange(true);
		yAxis.enableGesturePanning(false);
		yAxis.enableGestureZooming(false);
		yAxis.enableMomentumPanning(false);
		yAxis.enableMomentumZooming(false);
		yAxis.getStyle().setGridlineStyle(yGridStyle);
		yAxis.setCurrentDisplayedRangePreservedOnUpdate(false);
		yAxis.setRangePaddingHigh(padding);
		yAxis.setRangePaddingLow(padding);
		yAxis.setPosition(axisPosition);
		return yAxis;
	}

	/**
	 * Fills the band between min and max with the line colour and draws both edges in the colour
	 * passed as colorCircle.
	 */
	private void setupBandSeriesStyle(BandSeries series, int colorLine, int colorCircle) {
		((BandSeriesStyle) series.getStyle()).setAreaColorNormal(colorLine);
		((BandSeriesStyle) series.getStyle()).setAreaColorInverted(colorLine);
		((BandSeriesStyle) series.getStyle()).setLineColorHigh(colorCircle);
		((BandSeriesStyle) series.getStyle()).setLineColorLow(colorCircle);
		((BandSeriesStyle) series.getStyle()).setFillShown(true);
		((BandSeriesStyle) series.getStyle()).setLineWidth(
				activity.getResources().getDimensionPixelSize(R.dimen.graph_band_line_width));
	}

	/**
	 * Only one point can be selected at a time. With withPointStyle, points are drawn as rings of
	 * colorLine around colorCircle, and the selected point as a solid disk of colorCircleSelected.
	 */
	private void setupLineSeriesStyle(LineSeries series, int colorLine, int colorCircle,
									  int colorCircleSelected, boolean withPointStyle) {
		series.setSelectionMode(Series.SelectionMode.POINT_SINGLE);
		((LineSeriesStyle) series.getStyle()).setLineColor(colorLine);
		((LineSeriesStyle) series.getStyle()).setLineColorBelowBaseline(colorLine);
		((LineSeriesStyle) series.getStyle()).setLineWidth(
				activity.getResources().getDimensionPixelSize(R.dimen.graph_line_width));

		if (withPointStyle) {
			PointStyle pointStyle = new PointStyle();
			pointStyle.setPointsShown(true);

			pointStyle.setColor(colorLine);
			pointStyle.setColorBelowBaseline(colorLine);
			pointStyle.setInnerColor(colorCircle);

			pointStyle.setRadius(activity.getResources().getDimensionPixelSize(
					R.dimen.graph_point_outer_radius));
			pointStyle.setInnerRadius(activity.getResources().getDimensionPixelSize(
					R.dimen.graph_point_inner_radius));

			PointStyle pointStyleSelected = new PointStyle();
			pointStyleSelected.setPointsShown(true);

			pointStyleSelected.setColor(colorCircleSelected);
			pointStyleSelected.setColorBelowBaseline(colorCircleSelected);
			pointStyleSelected.setInnerColor(colorCircleSelected);

			pointStyleSelected.setRadius(activity.getResources().getDimensionPixelSize(
					R.dimen.graph_point_outer_radius));
			pointStyleSelected.setInnerRadius(activity.getResources().getDimensionPixelSize(
					R.dimen.graph_point_inner_radius));

			((LineSeriesStyle) series.getStyle()).setPointStyle(pointStyle);
			((LineSeriesStyle) series.getStyle()).setSelectedPointStyle(pointStyleSelected);
		}
	}

	/**
	 * Copies the bounds of the displayed x range.
	 */
	DisplayedDateRange getCurrentDisplayedRange() {
		DateRange range = (DateRange) xAxisDate.getCurrentDisplayedRange();
		DisplayedDateRange result = new DisplayedDateRange();
		result.earliest = range.getMinimum();
		result.latest = range.getMaximum();
		return result;
	}

	/**
	 * Iterates over a copy because removeSeries changes the chart's series list.
	 */
	synchronized void clearAllSeries() {
		for (Series<?> s : Lists.newArrayList(shinobiChart.getSeries()))
			shinobiChart.removeSeries(s);
	}

	/**
	 * Detaches every y axis and clears the value axes' default ranges so they re-fit, then adds
	 * the series of each shown type in a fixed order.
	 */
	synchronized void refreshAllSeries(Interval currentGranularity) {

		for (Axis<?, ?> axis : shinobiChart.getAllYAxes()) {
			shinobiChart.removeYAxis(axis);
		}
		yAxisTemp.setDefaultRange(null);
		yAxisPercent.setDefaultRange(null);
		yAxisPpm.setDefaultRange(null);

		refreshSimpleSeries(GraphType.TEMP, currentGranularity);
		refreshSimpleSeries(GraphType.OUTSIDE_TEMP, currentGranularity);
		refreshSimpleSeries(GraphType.OPERATION_MODE, currentGranularity);
		refreshSimpleSeries(GraphType.CO2, currentGranularity);
		refreshSimpleSeries(GraphType.HUMIDITY, currentGranularity);
	}

	/**
	 * Adds the series variant that fits the granularity and the window, on the type's axis, but
	 * only when the type is shown.
	 */
	private synchronized void refreshSimpleSeries(GraphType type, Interval currentGranularity) {
		if (shown.get(type)) {
			Series<?> series = getCurrentSeries(type, currentGranularity);
			Axis<?, ?> axis = getAxisForType(type);
			shinobiChart.addSeries(series, xAxisDate, axis);
		}
	}

	/**
	 * OPERATION_MODE follows the room's controller mode: the temperature axis in PID mode,
	 * otherwise the percent axis. setRoom must have been called first.
	 */
	private Axis<?, ?> getAxisForType(GraphType type) {
		Axis<?, ?> axis = axes.get(type);
		if (GraphType.OPERATION_MODE == type) {
			if (room.getControllerMode() == HeatingControllerMode.PID) {
				axis = yAxisTemp;
			} else {
				axis = yAxisPercent;
			}
		}
		return axis;
	}

	/**
	 * CO2 and HUMIDITY form one group and the three temperature types form the other. Switching on
	 * a type hides the other group, and switching a type off is refused when nothing else would
	 * stay shown. These methods only change flags; refreshAllSeries applies them.
	 */
	void toggleCO2() {
		if (!shown.get(GraphType.CO2)) {
			shown.put(GraphType.TEMP, false);
			shown.put(GraphType.OUTSIDE_TEMP, false);
			shown.put(GraphType.OPERATION_MODE, false);
			shown.put(GraphType.CO2, true);
		} else {
			if (shown.get(GraphType.HUMIDITY)) { // we MUST have one of these two..
				shown.put(GraphType.CO2, false);
			}
		}
	}

	/**
	 * Same rule as toggleCO2: humidity can be turned off only while CO2 stays shown.
	 */
	void toggleHumidity() {
		if (!shown.get(GraphType.HUMIDITY)) {
			shown.put(GraphType.TEMP, false);
			shown.put(GraphType.OUTSIDE_TEMP, false);
			shown.put(GraphType.OPERATION_MODE, false);
			shown.put(GraphType.HUMIDITY, true);
		} else {
			if (shown.get(GraphType.CO2)) { // we MUST have one of these two..
				shown.put(GraphType.HUMIDITY, false);
			}
		}
	}

	/**
	 * Turning inside temperature on hides CO2 and humidity; turning it off works only if outside
	 * temperature or operation mode remains shown.
	 */
	void toggleInsideTemp() {
		if (!shown.get(GraphType.TEMP)) {
			shown.put(GraphType.CO2, false);
			shown.put(GraphType.HUMIDITY, false);
			shown.put(GraphType.TEMP, true);
		} else {
			if (shown.get(GraphType.OUTSIDE_TEMP) || shown.get(GraphType.OPERATION_MODE)) { // we MUST have at least one of these two..
				shown.put(GraphType.TEMP, false);
			}
		}
	}

	/**
	 * Works like toggleInsideTemp, for the outside temperature.
	 */
	void toggleOutsideTemp() {
		if (!shown.get(GraphType.OUTSIDE_TEMP)) {
			shown.put(GraphType.CO2, false);
			shown.put(GraphType.HUMIDITY, false);
			shown.put(GraphType.OUTSIDE_TEMP, true);
		} else {
			if (shown.get(GraphType.TEMP) || shown.get(GraphType.OPERATION_MODE)) { // we MUST have at least one of these two..
				shown.put(GraphType.OUTSIDE_TEMP, false);
			}
		}
	}

	/**
	 * Works like toggleInsideTemp; turning operation mode off needs another temperature type still
	 * shown.
	 */
	void toggleOperationMode() {
		if (!shown.get(GraphType.OPERATION_MODE)) {
			shown.put(GraphType.CO2, false);
			shown.put(GraphType.HUMIDITY, false);
			shown.put(GraphType.OPERATION_MODE, true);
		} else {
			if (shown.get(GraphType.OUTSIDE_TEMP) || shown.get(GraphType.TEMP)) {
				shown.put(GraphType.OPERATION_MODE, false);
			}
		}
	}

	/**
	 * For the x axis: clamps the zoom, refreshes the labels, re-pads the default range only when
	 * the window width changed (plain pans keep it), and requests data for the new window. For a
	 * value axis: keeps each annotation centred where it was but resizes its height to the axis'
	 * new span.
	 */
	@Override
	public void onAxisRangeChange(Axis<?, ?> axis) {

		if (xAxisDate.equals(axis)) {
			final long timeWindowMillis = getCurrentTimeWindowInMillis();

			enforceMinAndMaxZoomLevel((DateRange) xAxisDate.getCurrentDisplayedRange(), timeWindowMillis);

			updateLabelFormatter();

			if (timeWindowMillis != oldTimeWindowMillis) {
				updateDefaultRange();
				oldTimeWindowMillis = timeWindowMillis;
			}

			dataRequest.onVisibleDataChanged();
		} else if (axes.containsValue(axis)) {
			for (Annotation annotation : shinobiChart.getAnnotationsManager().getAnnotations()) {
				NumberRange range = (NumberRange) annotation.getYRange();
				// The centre is the minimum plus half the span; for example, a range of 20 to 22
				// gives 21, which calcAnnotationYRange then spreads by a tenth of the current span
				// in each direction.
				annotation.setYRange(calcAnnotationYRange((float) (range.getMinimum() + range.getSpan() / 2d)));
			}
		}
	}

	/**
	 * Picks a date format from the current major tick frequency: time only for seconds and for
	 * steps up to 30 minutes, weekday and time for longer minute steps and for hours, day and
	 * month for days, and month and year for anything coarser. Does nothing until the axis has a
	 * tick frequency.
	 */
	private void updateLabelFormatter() {
		if (xAxisDate.getCurrentMajorTickFrequency() != null) {
			DateFrequency.Denomination den = xAxisDate.getCurrentMajorTickFrequency()
					.getDenomination();
			int quant = xAxisDate.getCurrentMajorTickFrequency().getQuantity();

			// The device's 12/24-hour setting decides the time pattern; the 12-hour templates get
			// the wider AM/PM marker appended.
			final boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(activity);
			final DateFormat newFormat;
			final String newExpectedLongestLabel;
			switch (den) {
				case SECONDS:
					if (is24HourFormat) {
						newFormat = HHmm24Format;
						newExpectedLongestLabel = HHmmExpectedLongestLabel;
					} else {
						newFormat = HHmm12Format;
						newExpectedLongestLabel = HHmmExpectedLongestLabel + getAmPmMaxLengthString();
					}
					break;
				case MINUTES:
					if (quant <= 30) {
						if (is24HourFormat) {
							newFormat = HHmm24Format;
							newExpectedLongestLabel = HHmmExpectedLongestLabel;
						} else {
							newFormat = HHmm12Format;
							newExpectedLongestLabel = HHmmExpectedLongestLabel + getAmPmMaxLengthString();
						}
					} else {
						if (is24HourFormat) {
							newFormat = EEEHHmm24Format;
							newExpectedLongestLabel = EEEHHmmExpectedLongestLabel;
						} else {
							newFormat = EEEHHmm12Format;
							newExpectedLongestLabel = EEEHHmmExpectedLongestLabel + getAmPmMaxLengthString();
						}
					}
					break;
				case HOURS:
					if (is24HourFormat) {
						newFormat = EEEHHmm24Format;
						newExpectedLongestLabel = EEEHHmmExpectedLongestLabel;
					} else {
						newFormat = EEEHHmm12Format;
						newExpectedLongestLabel = EEEHHmmExpectedLongestLabel + getAmPmMaxLengthString();
					}
					break;
				case DAYS:
					newFormat = ddMMMFormat;
					newExpectedLongestLabel = ddMMMExpectedLongestLabel;
					break;
				default: // WEEKS, MONTHS, YEARS
					newFormat = MMMyyFormat;
					newExpectedLongestLabel = MMMyyExpectedLongestLabel;
					break;
			}
			xAxisDate.setLabelFormat(newFormat);
			xAxisDate.setExpectedLongestLabel(newExpectedLongestLabel);
		}
	}

	/**
	 * Formats two instants twelve hours apart, which fall in opposite halves of the day. It
	 * measures both markers with a default Paint and returns the wider one behind the prefix " l",
	 * to append to a longest-label template.
	 */
	public String getAmPmMaxLengthString() {
		String amString = ampmTestPattern.format(new Date(0));
		String pmString = ampmTestPattern.format(new Date(12 * 60 * 60 * 1000));
		Rect bounds = new Rect();
		Paint p = new Paint();
		p.getTextBounds(amString, 0, amString.length(), bounds);
		int widthAm = bounds.width();
		p.getTextBounds(pmString, 0, pmString.length(), bounds);
		int widthPm = bounds.width();
		return widthAm > widthPm ? " l" + amString : " l" + pmString;
	}

	/**
	 * Keeps the right edge and moves the left edge so the window is at most MAX_TIME_WINDOW_MILLIS
	 * and at least one hour; for example, a 30-minute window ending at 10:30 becomes 09:30 to
	 * 10:30. The listener is detached during the correction so it is not handled as a new range
	 * change.
	 */
	private void enforceMinAndMaxZoomLevel(DateRange range, long timeWindowMillis) {
		Date minimum = null;
		Date maximum = null;

		if (timeWindowMillis > MAX_TIME_WINDOW_MILLIS) {
			Log.d(TAG, "Zoomlevel too low");
			minimum = new Date(range.getMaximum().getTime() - MAX_TIME_WINDOW_MILLIS);
			maximum = new Date(range.getMaximum().getTime());
		} else if (timeWindowMillis < MIN_TIME_WINDOW_MILLIS) {
			Log.d(TAG, "Zoomlevel too high");
			minimum = new Date(range.getMaximum().getTime() - MIN_TIME_WINDOW_MILLIS);
			maximum = new Date(range.getMaximum().getTime());
		}

		if (minimum != null && maximum != null) {
			shinobiChart.setOnAxisRangeChangeListener(null);
			xAxisDate.requestCurrentDisplayedRange(minimum, maximum, false, false);
			shinobiChart.setOnAxisRangeChangeListener(this);
		}

	}

	/**
	 * Wider windows get coarser buckets: over 20 weeks gives weekly, over 28 days daily, over 24
	 * hours hourly, and anything else five minutes. For example, a 3-day window gives ONE_HOUR,
	 * and exactly 24 hours still gives FIVE_MINUTES.
	 */
	Interval calcGranularity() {
		long visibleWindowMillis = getCurrentTimeWindowInMillis();
		return (visibleWindowMillis > TWENTY_WEEKS_IN_MILLIS) ? Interval.ONE_WEEK
				: (visibleWindowMillis > TWENTYEIGHT_DAYS_IN_MILLIS) ? Interval.ONE_DAY
				: (visibleWindowMillis > TWENTYFOUR_HOURS_IN_MILLIS) ? Interval.ONE_HOUR
				: Interval.FIVE_MINUTES;
	}

	/**
	 * Converts the needle pixel to a time on the x axis; returns null until initChart has created
	 * the axis.
	 */
	synchronized Long getTimeForNeedlePos() {
		final Long result;
		if (xAxisDate == null) {
			result = null;
		} else {
			result = xAxisDate.getUserValueForPixelValue(needlePos).getTime();
		}
		return result;
	}

	/**
	 * True only for windows shorter than four days.
	 */
	boolean canShowOperationModes() {
		return getCurrentTimeWindowInMillis() < OPERATION_MODE_SHOW_LIMIT_IN_MILLIS;
	}

	synchronized void clearAnnotations() {
		shinobiChart.getAnnotationsManager().removeAllAnnotations();
	}

	/**
	 * Places the mode's name as a view behind the data. It spans the two items' times horizontally
	 * and is centred on the mode's temperature on the OPERATION_MODE axis.
	 */
	synchronized void addOperationModeAnnotation(HistoryItem startItem,
												 HistoryItem endItem, Temp modeTemp) {
		Date startDate = startItem.measurementTime;
		Date endDate = endItem.measurementTime;
		TextView modeText = createCustomAnnotationView(startItem.getOperationMode().operationMode.getModeNameResId());
		DateRange rangeX = new DateRange(startDate, endDate);
		NumberRange rangeY = calcAnnotationYRange(modeTemp.getValue());
		Annotation a = shinobiChart.getAnnotationsManager().addViewAnnotation(
				modeText, null, null, xAxisDate, getAxisForType(GraphType.OPERATION_MODE));
		a.setXRange(rangeX);
		a.setYRange(rangeY);
		a.setPosition(Annotation.Position.BEHIND_DATA);
	}

	/**
	 * The height is a fifth of the axis' displayed span, split evenly around the centre: with
	 * modeTemp 21 and a span of 10, the range is 20 to 22.
	 */
	private NumberRange calcAnnotationYRange(float modeTemp) {
		final double verticalHeight = 0.1 * getAxisForType(GraphType.OPERATION_MODE).getCurrentDisplayedRange().getSpan();
		return new NumberRange(modeTemp - verticalHeight, modeTemp + verticalHeight);
	}

	/**
	 * Builds a white, centred, single-line label that is cut off with an ellipsis, on the
	 * annotation background with horizontal padding.
	 */
	private TextView createCustomAnnotationView(int modeNameResID) {
		final int padding = activity.getResources().getDimensionPixelSize(R.dimen.history_annotations_padding);
		TextView modeText = new TextView(activity);
		modeText.setText(modeNameResID);
		modeText.setTextColor(Color.WHITE);
		modeText.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		modeText.setBackgroundResource(R.drawable.history_annotation_bg);
		modeText.setGravity(Gravity.CENTER);
		modeText.setSingleLine();
		modeText.setEllipsize(TextUtils.TruncateAt.END);
		modeText.setPadding(padding, 0, padding, 0);
		return modeText;
	}

	/**
	 * Daily and weekly data use the min/max band. Hourly data gets point markers for windows under
	 * four days, five-minute data for windows under six hours; otherwise the plain line is used.
	 */
	private Series<?> getCurrentSeries(GraphType type, Interval granularity) {
		Series<?> result = null;
		switch (granularity) {
			case ONE_WEEK:
			case ONE_DAY:
				result = bandSeriesMap.get(type);
				break;
			case ONE_HOUR:
				if (getCurrentTimeWindowInMillis() < OPERATION_MODE_SHOW_LIMIT_IN_MILLIS)
					result = lineSeriesMapWithCircles.get(type);
				else
					result = lineSeriesMap.get(type);
				break;
			case FIVE_MINUTES:
				if (getCurrentTimeWindowInMillis() < SIX_HOURS_IN_MILLIS)
					result = lineSeriesMapWithCircles.get(type);
				else
					result = lineSeriesMap.get(type);
				break;
		}
		return result;
	}

	/**
	 * Width of the displayed x range in ms, the value all window thresholds compare against.
	 */
	private long getCurrentTimeWindowInMillis() {
		DateRange range = (DateRange) xAxisDate.getCurrentDisplayedRange();
		return range.getMaximum().getTime() - range.getMinimum().getTime();
	}

	/**
	 * Repeats getCurrentSeries' choice of variant for the current window's granularity, then
	 * returns the entries of shown types from that live series map.
	 */
	Set<Map.Entry<GraphType, ?>> getShownSeries() {
		Set<Map.Entry<GraphType, ?>> result = Sets.newHashSet();
		Map<GraphType, ?> seriesMap = Maps.newHashMap();
		switch (calcGranularity()) {
			case ONE_WEEK:
			case ONE_DAY:
				seriesMap = bandSeriesMap;
				break;
			case ONE_HOUR:
				if (getCurrentTimeWindowInMillis() < OPERATION_MODE_SHOW_LIMIT_IN_MILLIS)
					seriesMap = lineSeriesMapWithCircles;
				else
					seriesMap = lineSeriesMap;
				break;
			case FIVE_MINUTES:
				if (getCurrentTimeWindowInMillis() < SIX_HOURS_IN_MILLIS)
					seriesMap = lineSeriesMapWithCircles;
				else
					seriesMap = lineSeriesMap;
				break;
		}

		for (Map.Entry<GraphType, ?> series : seriesMap.entrySet()) {
			if (shown.get(series.getKey())) {
				result.add(series);
			}
		}
		return result;
	}

	/**
	 * Replaces the type's data with one point per usable item; an unknown type or null items leave
	 * the adapter untouched. Because the adapter is shared, every variant of the type sees the
	 * same points.
	 */
	void fillLineSeriesAdapter(GraphType type, Collection<HistoryItem> items) {
		DataAdapter<Date, Float> adapter = adapters.get(type);
		if ((adapter == null) || (items == null)) {
			return;
		}

		adapter.clear();
		for (HistoryItem hi : items) {
			DataPoint<Date, Float> dataPoint = createDataPointFromMeasurement(hi);
			if (dataPoint != null) {
				adapter.add(dataPoint);
			}
		}
	}

	/**
	 * Same as fillLineSeriesAdapter, but with min/max pairs for the band series.
	 */
	void fillBandSeriesAdapter(GraphType type, Collection<HistoryItem> items) {
		DataAdapter<Date, Float> adapter = adapters.get(type);
		if ((adapter == null) || (items == null)) {
			return;
		}

		adapter.clear();

		for (HistoryItem hi : items) {
			MultiValueDataPoint<Date, Float> dataPoint = createMultiValueDataPointFromMeasurement(hi);
			if (dataPoint != null) {
				adapter.add(dataPoint);
			}
		}
	}

	/**
	 * A measurement plots its average. An operation mode plots the room's configured temperature
	 * for that mode, and yields null when the room has none configured.
	 */
	private DataPoint<Date, Float> createDataPointFromMeasurement(HistoryItem hi) {
		DataPoint<Date, Float> dataPoint = null;
		if (hi.isMeasurement()) {
			dataPoint = new DataPoint<Date, Float>(hi.measurementTime,
					hi.getMeasurement().measurementValueAvg);
		} else if (hi.isOperationMode()) {
			Temp temp = room.getConfiguredOperationModes().get(hi.getOperationMode().operationMode);
			if (temp != null) {
				dataPoint = new DataPoint<Date, Float>(hi.measurementTime,
						temp.getValue());
			}
		}
		return dataPoint;
	}

	/**
	 * A measurement band runs from min to max; an operation mode gives a zero-height band at its
	 * configured temperature.
	 */
	private MultiValueDataPoint<Date, Float> createMultiValueDataPointFromMeasurement(HistoryItem hi) {
		MultiValueDataPoint<Date, Float> dataPoint = null;
		if (hi.isMeasurement()) {
			dataPoint = new MultiValueDataPoint<Date, Float>(
					hi.measurementTime,
					hi.getMeasurement().measurementValueMin,
					hi.getMeasurement().measurementValueMax);
		} else if (hi.isOperationMode()) {
			Temp temp = room.getConfiguredOperationModes().get(hi.getOperationMode().operationMode);
			if (temp != null) {
				dataPoint = new MultiValueDataPoint<Date, Float>(hi.measurementTime,
						temp.getValue(), temp.getValue());
			}
		}
		return dataPoint;
	}

	boolean isShown(GraphType type) {
		return shown.get(type);
	}

	/**
	 * For each shown series with displayed points, collects the point nearest the given time;
	 * types without points are left out.
	 */
	Map<GraphType, Data<Date, Float>> getValuesForTime(long timeBehindNeedle) {
		Map<GraphType, Data<Date, Float>> result = Maps.newHashMap();
		for (Map.Entry<GraphType, ?> series : getShownSeries()) {
			Data<Date, Float> value = getValueForSeriesAndTime(timeBehindNeedle, series.getKey(),
					(Series) series.getValue());
			if (value != null) {
				result.put(series.getKey(), value);
			}
		}
		return result;
	}

	/**
	 * Deselects every point, then selects and returns the displayed point nearest the time,
	 * assuming the points are ordered by time.
	 */
	private Data<Date, Float> getValueForSeriesAndTime(long timeBehindNeedle, GraphType type,
													   final Series<?> series) {
		DataAdapter<Date, Float> dataAdapter = (DataAdapter<Date, Float>) series.getDataAdapter();
		List<Data<Date, Float>> dataPointsForDisplay = dataAdapter.getDataPointsForDisplay();
		if (dataPointsForDisplay.isEmpty()) {
			return null;
		} else {
			int foundValueIndex = -1;
			int indexOfLastValue = 0;
			// Counts the leading points earlier than the time. The check reads index
			// indexOfLastValue, not i, so the count grows only while the earlier points continue.
			for (int i = 0; i < dataPointsForDisplay.size(); i++) {
				series.setPointSelected(false, i);
				if (dataPointsForDisplay.get(indexOfLastValue).getX().getTime() < timeBehindNeedle) {
					indexOfLastValue++;
				}
			}
			// If the time is past all points, the last point is picked; if it is before all
			// points, the first. Otherwise the closer neighbour wins, and ties go to the newer
			// point. For example, with points at 10:00 and 10:05 and a time of 10:03, the count is
			// 1, the distances are 3 and 2 minutes, so 10:05 is chosen.
			if (indexOfLastValue >= dataPointsForDisplay.size()) {
				foundValueIndex = dataPointsForDisplay.size() - 1;
			} else if (indexOfLastValue > 0) {
				long olderTime = dataPointsForDisplay.get(indexOfLastValue - 1).getX().getTime();
				long newerTime = dataPointsForDisplay.get(indexOfLastValue).getX().getTime();
				if ((timeBehindNeedle - olderTime) < (newerTime - timeBehindNeedle)) {
					foundValueIndex = indexOfLastValue - 1;
				} else {
					foundValueIndex = indexOfLastValue;
				}
			} else if (indexOfLastValue <= 0) {
				foundValueIndex = 0;
			}

			if (foundValueIndex >= 0) {
				series.setPointSelected(true, foundValueIndex);
				return dataPointsForDisplay.get(foundValueIndex);
			} else {
				return null;
			}
		}
	}

	/**
	 * Must be set before OPERATION_MODE series or annotations are used, because getAxisForType and
	 * the point builders read it.
	 */
	void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * Recomputes the default range so the padding matches the new needle position.
	 */
	void setNeedlePos(int needlePos) {
		this.needlePos = needlePos;
		updateDefaultRange();
	}

	/**
	 * Detaches the series, the annotations and all four axes from the chart.
	 */
	synchronized void cleanUp() {
		clearAllSeries();
		clearAnnotations();
		shinobiChart.removeXAxis(xAxisDate);
		shinobiChart.removeYAxis(yAxisTemp);
		shinobiChart.removeYAxis(yAxisPercent);
		shinobiChart.removeYAxis(yAxisPpm);
	}
}
