/*
 * Shows a room's measurement history as a scrollable chart with a needle, a title-bar label of the
 * values under the needle, toggle buttons per graph type and a menu for switching rooms. History
 * items are cached per graph type in deques kept oldest first. The UI thread and background
 * handler threads share these deques, and each deque serves as its own lock. When the chart
 * reports a new visible range, loadDataIfNeccesary either asks GetMeasurementHistoryService for a
 * full reload around the middle of the range or extends the cache forward or backward; successful
 * replies are queued on the loading handler thread, and insertData is the merge step that adds
 * fetched items and trims the cache. refreshChart then refills the series, button states,
 * operation-mode annotations and the needle label, while the two handler threads live only between
 * onResume and onPause.
 */
package com.galterel.heating.ui.history;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.heating.cloud_1_1.GetMeasurementHistoryService;
import com.galterel.heating.data.heating.cloud_1_1.GetTemperatureInformationService;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.domain.Direction;
import com.galterel.heating.domain.GraphType;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.Interval;
import com.galterel.heating.domain.MeasurementType;
import com.galterel.heating.domain.SensorType;
import com.galterel.heating.dto.HistoricOperationMode;
import com.galterel.heating.dto.HistoryItem;
import com.galterel.heating.dto.Measurement;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.MeasurementHistoryReceivedEvent;
import com.galterel.heating.events.OrientationChangeEvent;
import com.galterel.heating.events.RoomDetailsEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.NumberFormatter;
import com.galterel.heating.ui.helper.TiltDetector;
import com.galterel.heating.ui.history.RoomHistoryShinobiChartHandler.DisplayedDateRange;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.shinobicontrols.charts.Data;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.MultiValueDataPoint;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RoomHistoryFragment extends BaseFragment {

    static final String TAG = RoomHistoryFragment.class.getSimpleName();
    /**
     * Sets how much history is kept around the visible range, as a multiple of its width; see
     * calcRemoveWindowSize. For example, a 3-hour view keeps up to 21 hours of items.
     */
    private static final int CACHE_FACTOR_OF_VISIBLE_RANGE = 7;
    static final long THROTTELED_POLLING_INTERVAL = 10000;
    /**
     * One deque per graph type, filled in the constructor, holding items oldest first. Each deque
     * is its own lock, because the loading thread adds and trims items while the UI thread reads
     * them for series, annotations and the label; every access below synchronizes on the deque it
     * touches.
     */
    private final Map<GraphType, Deque<HistoryItem>> data = Maps.newHashMap();
    /**
     * Last value of isOperationModesShown seen by refreshOperationModesShownState, so button and
     * annotation refreshes run only when it changes.
     */
    private boolean oldIsOperationModesShown = false;
    /**
     * Toggle buttons keyed by graph type, filled in onCreateView; refreshButtons styles only the
     * types found here.
     */
    private Map<GraphType, TextView> buttons = Maps.newHashMap();
    // if granularity changes, full reload is needed
    Interval currentGranularity = null;
    Room room;
    /**
     * Rooms that report a current reading; a room's position in this list doubles as its submenu
     * item id.
     */
    private final List<Room> rooms = Lists.newArrayList();
    private RoomHistoryShinobiChartHandler shinobiChartHandler;
    private final StringBuilder dateTimeStringBuilder = new StringBuilder();
    /**
     * Writes into dateTimeStringBuilder, so the builder must be emptied before each reuse, as
     * updateIndicatorLabel does.
     */
    private final Formatter dateTimeFormatter = new Formatter(dateTimeStringBuilder);
    private LinearLayout labelView;
    private ThrottlingHandler throttlingHandler;
    private LoadingHandler loadingHandler;
    private HandlerThread loadingHandlerThread;
    private HandlerThread throttlingHandlerThread;
    private final TiltDetector tiltDetector = new TiltDetector();
    /**
     * Set by updateThrottling while the newest cached item lies within 200 granularity steps of
     * now; while it is true, the forward branch of loadDataIfNeccesary is skipped.
     */
    boolean throttleLoading = false;
    private View needleView;

    public RoomHistoryFragment() {
        Log.d(TAG, "Initializing History Graphs");

        // Every graph type gets an empty deque up front, so data.get(type) never returns null in
        // the methods below.
        for (GraphType type : GraphType.values()) {
            data.put(type, new LinkedList<HistoryItem>());
        }
    }

    /**
     * Replaces the room list with the rooms whose current reading is not one of the two no-value
     * Temp constants, compared by reference. A failed event, or a null or empty list, leaves the
     * previous list in place.
     */
    @Subscribe
    public void onEvent(ApartmentHeatingInformationChangedEvent event) {
        if (!event.isSuccess()) {
            Log.w(TAG, "Could not load heating information");
        } else {
            List<Room> newRooms = event.getRooms(false);
            if (newRooms != null && !newRooms.isEmpty()) {
                rooms.clear();
                for (Room r : newRooms) {
                    if (r.getCurrentTemp() != Temp.NONE_CELSIUS
                            && r.getCurrentTemp() != Temp.NONE_PERCENT) {
                        rooms.add(r);
                    } else {
                        Log.d(TAG, r.getRoomName() + " has no temp sensor");
                    }
                }
                // Invalidating the menu makes it be prepared again, so onPrepareOptionsMenu adds
                // submenu entries from the new list.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies fresh details only when they belong to the room on screen. The updated room is
     * written back into the activity intent so later reads of EXTRA_ROOM see it, and a forced
     * reload is requested. The chart reset and redraw are posted to the UI thread because they
     * touch views.
     */
    @Subscribe
    public void onEvent(RoomDetailsEvent event) {
        if (!event.isSuccess()) {
            Log.w(TAG, "Could not load temperature information");
        } else {
            Room newRoom = event.getRoom();
            if (newRoom.getRoomId() == room.getRoomId()) {
                room = newRoom;
                getActivity().getIntent().putExtra(EXTRA_ROOM, room);
                loadDataIfNeccesary(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshShinobiChartHandler();
                        updateNavigation();
                        refreshChart();
                    }
                });
            }
        }
    }

    /**
     * Any orientation change leaves this screen through the activity's back handling.
     */
    @Subscribe
    public void onEvent(OrientationChangeEvent event) {
        getActivity().onBackPressed();
    }

    /**
     * Marks an outstanding history request; the chart callback in createShinobiChartHandler starts
     * no new load while it is true. It is volatile so a write on one thread is seen by the others.
     */
    private volatile boolean refreshing = false;

    private boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Stores the flag at once on the calling thread, while the progress indicator is changed on
     * the UI thread. isAdded guards the case where the fragment is detached before the posted
     * runnable runs. Nothing is posted when no activity is attached.
     */
    void setRefreshing(final boolean refreshing) {
        final Activity activity = getActivity();
        this.refreshing = refreshing;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        activity.setProgressBarIndeterminateVisibility(refreshing);
                    }
                }
            });
        }

    }

    /**
     * A failed reply re-runs the load decision, which may issue the request again. A successful
     * reply is sent as message 0 to the loading handler thread; queued message-0 entries are
     * removed first, so at most one reply, the newest, waits there.
     */
    @Subscribe
    public void onEvent(MeasurementHistoryReceivedEvent event) {
        if (!event.isSuccess()) {
            loadDataIfNeccesary(false);
        } else {
            loadingHandler.removeMessages(0);
            Message m = loadingHandler.obtainMessage(0);
            m.obj = event;
            loadingHandler.sendMessage(m);
        }
    }

    /**
     * Similar to {@link ViewTreeObserver#removeOnGlobalLayoutListener(android.view.ViewTreeObserver.OnGlobalLayoutListener)} minus minimum version.
     */
    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists only from JELLY_BEAN on; older releases offer only
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_room_detail_history, container, false);

        needleView = rootView.findViewById(R.id.needle);
        // wait for needle layouting before calculating its pixel position
        needleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the needle position is handed to the chart handler
                // once and not on every later layout pass.
                removeOnGlobalLayoutListener(needleView, this);
                // Horizontal centre of the needle in its parent's coordinates; for example, left
                // 300 and width 4 give 302.
                int needlePos = needleView.getLeft() + needleView.getWidth() / 2;
                shinobiChartHandler.setNeedlePos(needlePos);
            }
        });

        // Each button toggles its series in the chart handler and redraws the chart, and
        // refreshChart restyles all buttons. Registering the button in buttons is what lets
        // refreshButtons find it.
        TextView buttonInsideTemp = (TextView) rootView.findViewById(R.id.buttonInsideTemp);
        buttonInsideTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shinobiChartHandler.toggleInsideTemp();
                refreshChart();
            }
        });
        this.buttons.put(GraphType.TEMP, buttonInsideTemp);

        TextView buttonOutsideTemp = (TextView) rootView.findViewById(R.id.buttonOutsideTemp);
        buttonOutsideTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shinobiChartHandler.toggleOutsideTemp();
                refreshChart();
            }
        });
        this.buttons.put(GraphType.OUTSIDE_TEMP, buttonOutsideTemp);

        TextView buttonOperationMode = (TextView) rootView.findViewById(R.id.buttonOperationMode);
        buttonOperationMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shinobiChartHandler.toggleOperationMode();
                refreshChart();
            }
        });
        this.buttons.put(GraphType.OPERATION_MODE, buttonOperationMode);

        TextView buttonCo2 = (TextView) rootView.findViewById(R.id.buttonCO2);
        buttonCo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shinobiChartHandler.toggleCO2();
                refreshChart();
            }
        });
        this.buttons.put(GraphType.CO2, buttonCo2);

        TextView buttonHumidity = (TextView) rootView.findViewById(R.id.buttonHumidity);
        buttonHumidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shinobiChartHandler.toggleHumidity();
                refreshChart();
            }
        });
        this.buttons.put(GraphType.HUMIDITY, buttonHumidity);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GetHeatingInformationService.refreshApartmentHeatingInformation();
        // The room comes from the activity intent; the navigation, temperature request and chart
        // setup below all read it, so it is read first.
        room = (Room) getActivity().getIntent().getSerializableExtra(EXTRA_ROOM);
        updateNavigation();

        GetTemperatureInformationService.refreshTemperatureInformation(room.getRoomId());
        // The chart handler must exist and be initialised before refreshShinobiChartHandler and
        // refreshIndicator use it.
        shinobiChartHandler = createShinobiChartHandler();
        shinobiChartHandler.initChart();
        // The label becomes the action bar's centred custom view, where updateIndicatorLabel
        // writes the needle's time and values.
        labelView = createLabelView();
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setCustomView(labelView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // With the cache still empty, the load decision made here takes the full-reload branch;
        // see earliestItemDate.
        refreshShinobiChartHandler();

        refreshIndicator();

        tiltDetector.init(getActivity());
        tiltDetector.enable();
    }

    /**
     * Resets the chart handler for the current room, then decides whether to load and redraws from
     * whatever is cached.
     */
    private void refreshShinobiChartHandler() {
        shinobiChartHandler.cleanUp();
        shinobiChartHandler.setRoom(room);
        loadDataIfNeccesary(false);
        refreshChart();
    }

    /**
     * The chart calls back when its visible data changes. The label and operation-mode state are
     * refreshed every time, but a load is decided only when no request is outstanding, so
     * continued scrolling does not stack up requests.
     */
    private RoomHistoryShinobiChartHandler createShinobiChartHandler() {
        return new RoomHistoryShinobiChartHandler(getActivity(), new DataRequest() {
            @Override
            public void onVisibleDataChanged() {
                refreshIndicator();
                refreshOperationModesShownState();
                if (!isRefreshing()) {
                    loadDataIfNeccesary(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both handler threads are created anew on each resume and quit in onPause; the handler
        // fields are null between a pause and the next resume.
        throttlingHandlerThread = new HandlerThread("MeasurementThrottlingHandler");
        throttlingHandlerThread.start();
        throttlingHandler = new ThrottlingHandler(throttlingHandlerThread.getLooper(), this);
        throttlingHandler.start(this);

        loadingHandlerThread = new HandlerThread("LoadingThrottlingHandler");
        loadingHandlerThread.start();
        loadingHandler = new LoadingHandler(loadingHandlerThread.getLooper(), this);
        loadingHandler.start(this);

        tiltDetector.onResume();

        GAHelper.sendScreenViewEvent("Room statistics");
    }

    @Override
    public void onPause() {
        throttlingHandlerThread.quit();
        throttlingHandler.stop();
        throttlingHandler = null;

        loadingHandlerThread.quit();
        loadingHandler.stop();
        loadingHandler = null;

        tiltDetector.onPause();

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.room_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Adds one submenu entry per room except the room on screen, using the room's position in
     * rooms as both item id and order. Example: rooms Kitchen, Bath and Hall with Bath shown give
     * items 0 Kitchen and 2 Hall.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        SubMenu subMenu = menu.findItem(R.id.action_select_room).getSubMenu();
        for (int i = 0; i < rooms.size(); i++) {
            Room r = rooms.get(i);
            if (r.getRoomId() != room.getRoomId()) {
                subMenu.add(Menu.NONE, i, i, r.getRoomName());
            }
        }
    }

    /**
     * Item ids within the range of rooms are read as positions set in onPrepareOptionsMenu; other
     * ids fall through to the default handling. Choosing a room stores it in the intent, forces a
     * reload, resets the chart and requests the room's current readings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index >= 0 && index < rooms.size()) {
            room = rooms.get(index);
            getActivity().getIntent().putExtra(EXTRA_ROOM, rooms.get(index));
            loadDataIfNeccesary(true);
            refreshShinobiChartHandler();
            updateNavigation();
            refreshChart();
            GetTemperatureInformationService.refreshTemperatureInformation(room.getRoomId());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only when the shown state of operation modes changes. It then restyles the buttons and
     * redraws the annotations on the UI thread, since both touch views.
     */
    private void refreshOperationModesShownState() {
        if (oldIsOperationModesShown != isOperationModesShown()) {
            oldIsOperationModesShown = isOperationModesShown();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshButtons();
                    refreshControlModes();
                }
            });
        }
    }

    /**
     * Draws operation-mode bands. Each span runs from the first item of a run of equal modes to
     * the first item of the next mode, at that mode's temperature. The final span ends at the
     * visible right edge, capped at now. Example: ECO 8:00, ECO 9:00, COMFORT 10:00 give ECO from
     * 8:00 to 10:00 and COMFORT from 10:00 to the edge. Annotations are cleared first, so hiding
     * modes leaves none.
     */
    private void refreshControlModes() {
        if (room == null || room.getConfiguredOperationModes().isEmpty()) {
            return;
        }
        shinobiChartHandler.clearAnnotations();
        if (isOperationModesShown()) {
            Iterator<HistoryItem> it;
            synchronized (data.get(GraphType.OPERATION_MODE)) {
                it = data.get(GraphType.OPERATION_MODE).iterator();
                HistoryItem left = null;
                Temp leftTemp;
                while (it.hasNext()) {
                    HistoryItem right = it.next();
                    if (left != null) {
                        // Passive cooling on uses the room's threshold, passive cooling off has no
                        // temperature, and every other mode uses its configured temperature, which
                        // may be absent.
                        if (left.getOperationMode().operationMode == HeatingOperationMode.PASSIVE_COOLING_ON) {
                            leftTemp = room.getPassiveCoolingThresholdTemp();
                        } else if (left.getOperationMode().operationMode == HeatingOperationMode.PASSIVE_COOLING_OFF) {
                            leftTemp = null;
                        } else {
                            leftTemp = room.getConfiguredOperationModes().get(left.getOperationMode().operationMode);
                        }

                        // A mode without a temperature gets no band, and the next item starts a
                        // new span.
                        if (leftTemp == null) {
                            left = right;
                            continue;
                        }

                        // same mode continues, keep the start of the current span
                        if (left.getOperationMode().operationMode == right
                                .getOperationMode().operationMode) {
                            continue;
                        }
                        shinobiChartHandler.addOperationModeAnnotation(left, right, leftTemp);
                    }
                    left = right;
                }

                // The last span has no following item, so a synthetic item of the same mode closes
                // it at the chart's right edge, or at now when the edge lies in the future.
                if (left != null) {
                    final Temp lastModeDefaultTemp = left.getOperationMode().operationMode == HeatingOperationMode.PASSIVE_COOLING_ON
                            ? room.getPassiveCoolingThresholdTemp()
                            : room.getConfiguredOperationModes().get(left.getOperationMode().operationMode);

                    if (lastModeDefaultTemp != null) {
                        Date rightScreenDate = shinobiChartHandler.getCurrentDisplayedRange().latest;
                        Date now = new Date();
                        if (rightScreenDate.after(now)) {
                            rightScreenDate = now;
                        }

                        HistoryItem right = new HistoryItem(GraphType.OPERATION_MODE,
                                rightScreenDate, new HistoricOperationMode(
                                left.getOperationMode().operationMode));
                        shinobiChartHandler.addOperationModeAnnotation(left, right, lastModeDefaultTemp);
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private LinearLayout createLabelView() {
        // Inflated without a parent because it becomes the action bar's custom view rather than
        // part of this fragment's layout.
        return (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.history_title_view, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState called");
        super.onSaveInstanceState(outState);
        outState.putBoolean("refreshing", isRefreshing());
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected String getTitleString() {
        // Falls back to the app name until a room has been read from the intent.
        return room == null ? getString(R.string.app_name) : room.getRoomName();
    }

    private void refreshIndicator() {
        // A null time leaves the label as it is.
        Long timeBehindNeedle = shinobiChartHandler.getTimeForNeedlePos();
        if (timeBehindNeedle != null) {
            updateIndicatorLabel(timeBehindNeedle);
        }
    }

    /**
     * Rebuilds the action-bar label. It shows the needle's time first, then one entry per value
     * the chart handler reports for that time, then the operation mode with an icon when modes are
     * shown. The views are added through runOnUiThread, so they appear in the order of the calls.
     */
    private void updateIndicatorLabel(long timeBehindNeedle) {
        if (labelView == null) {
            return;
        }
        labelView.removeAllViews();

        int flags;
        // Five-minute and hourly data show the time of day, with an abbreviated date added for
        // days other than today; coarser granularities show only the date. Formatting uses the
        // apartment's time zone.
        if (currentGranularity == Interval.FIVE_MINUTES
                || currentGranularity == Interval.ONE_HOUR) {
            flags = DateUtils.FORMAT_SHOW_TIME;
            if (!DateUtils.isToday(timeBehindNeedle)) {
                flags |= DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
            }
        } else {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        }
        // reset the buffer used by the formatter
        dateTimeStringBuilder.setLength(0);
        // Equal start and end make formatDateRange format a single instant, and the result is the
        // content of the shared builder.
        addAvgActionView(Color.BLACK, DateUtils.formatDateRange(getActivity(),
                dateTimeFormatter, timeBehindNeedle, timeBehindNeedle, flags,
                TimeZoneStore.getApartmentTimeZone().getID()).toString());

        Map<GraphType, Data<Date, Float>> values = shinobiChartHandler.getValuesForTime(timeBehindNeedle);
        for (Map.Entry<GraphType, Data<Date, Float>> entry : values.entrySet()) {
            updateActionView(entry.getKey(), entry.getValue());
        }

        if (isOperationModesShown()) {
            HistoricOperationMode oldMode = getOperationModeForTime(timeBehindNeedle);
            // Active cooling states get the cooling icon; every other mode gets the heating icon,
            // tinted in the operation-mode text colour.
            if (oldMode != null && oldMode.operationMode != null) {
                int indicatorResourceId;
                if (oldMode.operationMode.isActiveCoolingState()) {
                    indicatorResourceId = R.drawable.ic_cooling;
                } else {
                    indicatorResourceId = R.drawable.ic_heating;
                }

                addAvgActionView(GraphType.OPERATION_MODE.getColorText(getActivity()), getString(
                        oldMode.operationMode.getModeNameResId()), indicatorResourceId);
            }
        }
    }

    private boolean isOperationModesShown() {
        return shinobiChartHandler.isShown(GraphType.OPERATION_MODE)
                && shinobiChartHandler.canShowOperationModes();
    }

    /**
     * Returns the mode of the last item at or before the given time, assuming oldest-first order.
     * A time before the second item yields the first item's mode, a time after the last item the
     * last item's mode, which is still in force. An empty deque yields UNKNOWN.
     */
    private HistoricOperationMode getOperationModeForTime(long timeBehindNeedle) {
        HistoryItem lastItem = null;
        synchronized (data.get(GraphType.OPERATION_MODE)) {
            Iterator<HistoryItem> it = data.get(GraphType.OPERATION_MODE).iterator();
            while (it.hasNext()) {
                HistoryItem next = it.next();
                if (lastItem == null) {
                    lastItem = next;
                } else if (next.measurementTime.getTime() > timeBehindNeedle) {
                    return lastItem.getOperationMode();
                } else {
                    lastItem = next;
                }
            }
        }
        return lastItem != null ? lastItem.getOperationMode() : new HistoricOperationMode(HeatingOperationMode.UNKNOWN);
    }

    /**
     * Band points (MultiValueDataPoint) show the low value above the high one, while single points
     * show one value, and NaN becomes a dash. The unit follows the type: Celsius for inside and
     * outside temperature, ppm for CO2, percent for humidity. Any other type adds no entry.
     */
    private void updateActionView(GraphType type, Data<Date, Float> data) {
        if (data instanceof MultiValueDataPoint) {
            @SuppressWarnings("unchecked")
            MultiValueDataPoint<Date, Float> multiValueDataPoint = (MultiValueDataPoint<Date, Float>) data;
            Float valueMin = multiValueDataPoint.getLow();
            Float valueMax = multiValueDataPoint.getHigh();
            String valueMinString;
            String valueMaxString;

            if (Float.isNaN(valueMin)) {
                valueMinString = getString(R.string.dash);
            } else {
                valueMinString = NumberFormatter.formatCelsius(valueMin);
            }

            if (Float.isNaN(valueMax)) {
                valueMaxString = getString(R.string.dash);
            } else {
                valueMaxString = NumberFormatter.formatCelsius(valueMax);
            }

            if (type == GraphType.TEMP || type == GraphType.OUTSIDE_TEMP) {
                addMinMaxActionView(type.getColorText(getActivity()),
                        getString(R.string.celsius, valueMinString), getString(R.string.celsius, valueMaxString));
            } else if (type == GraphType.CO2) {
                addMinMaxActionView(type.getColorText(getActivity()),
                        getString(R.string.ppm, valueMinString), getString(R.string.ppm, valueMaxString));
            } else if (type == GraphType.HUMIDITY) {
                addMinMaxActionView(type.getColorText(getActivity()),
                        getString(R.string.percent, valueMinString), getString(R.string.percent, valueMaxString));
            }
        } else {
            @SuppressWarnings("unchecked")
            DataPoint<Date, Float> dataPoint = (DataPoint<Date, Float>) data;
            Float value = dataPoint.getY();
            String valueString;
            if (Float.isNaN(value)) {
                valueString = getString(R.string.dash);
            } else {
                valueString = NumberFormatter.formatCelsius(value);
            }
            if (type == GraphType.TEMP || type == GraphType.OUTSIDE_TEMP) {
                addAvgActionView(type.getColorText(getActivity()),
                        getString(R.string.celsius, valueString));
            } else if (type == GraphType.CO2) {
                addAvgActionView(type.getColorText(getActivity()),
                        getString(R.string.ppm, valueString));
            } else if (type == GraphType.HUMIDITY) {
                addAvgActionView(type.getColorText(getActivity()),
                        getString(R.string.percent, valueString));
            }
        }
    }

    /**
     * Skips when the label is missing or the text is null or empty; the view itself is built and
     * added on the UI thread.
     */
    private void addAvgActionView(final int color, final String string) {
        if (labelView == null || Strings.isNullOrEmpty(string)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView textTv = new TextView(getActivity());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int buttonPadding = getResources().getDimensionPixelSize(R.dimen.button_padding);
                layoutParams.setMargins(buttonPadding, 0, buttonPadding, 0);
                textTv.setLayoutParams(layoutParams);
                textTv.setTextColor(color);
                textTv.setText(string);
                labelView.addView(textTv);
            }
        });

    }

    /**
     * Same as the two-argument form, except that the text and a colour-filtered icon sit side by
     * side in one horizontal container. The icon is square and is sized and offset by the
     * indicator dimensions.
     */
    private void addAvgActionView(final int color, final String string, final int imageResourceId) {
        if (labelView == null || Strings.isNullOrEmpty(string)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout container = new LinearLayout(getActivity());
                container.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams containerLoayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int buttonPadding = getResources().getDimensionPixelSize(R.dimen.button_padding);
                containerLoayoutParams.setMargins(buttonPadding, 0, buttonPadding, 0);
                container.setLayoutParams(containerLoayoutParams);

                LinearLayout.LayoutParams textViewlayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final TextView textTv = new TextView(getActivity());
                textTv.setLayoutParams(textViewlayoutParams);
                textTv.setTextColor(color);
                textTv.setText(string);
                container.addView(textTv);

                LinearLayout.LayoutParams imageViewlayoutParams = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.heating_cooling_indicator_size), getResources()
                        .getDimensionPixelSize(R.dimen.heating_cooling_indicator_size));
                imageViewlayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.heating_cooling_indicator_margin),
                        getResources().getDimensionPixelSize(R.dimen.heating_cooling_indicator_margin), 0, 0);
                final ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(imageViewlayoutParams);
                imageView.setImageResource(imageResourceId);
                imageView.setColorFilter(color);
                container.addView(imageView);

                labelView.addView(container);
            }
        });
    }

    /**
     * Stacks min over max in a vertical layout; unlike addAvgActionView, it does not skip empty
     * strings.
     */
    private void addMinMaxActionView(final int color, final String stringMin,
                                     final String stringMax) {
        if (labelView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layout = new LinearLayout(getActivity());
                    final TextView textMinTv = new TextView(getActivity());
                    final TextView textMaxTv = new TextView(getActivity());

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int buttonPadding = getResources().getDimensionPixelSize(R.dimen.button_padding);
                    layoutParams.setMargins(buttonPadding, 0, buttonPadding, 0);
                    layout.setLayoutParams(layoutParams);

                    layout.setOrientation(LinearLayout.VERTICAL);
                    textMinTv.setTextColor(color);
                    textMinTv.setText(stringMin);
                    textMaxTv.setTextColor(color);
                    textMaxTv.setText(stringMax);
                    layout.addView(textMinTv);
                    layout.addView(textMaxTv);
                    labelView.addView(layout);
                }
            });
        }
    }

    /**
     * Chooses between an incremental and a full load. An incremental load needs no force, an
     * unchanged granularity and a visible range that overlaps the cached span. In that case it
     * loads forward from the newest item when less than one visible width of cached data remains
     * right of the view and loading is not throttled. It loads backward from the oldest item when
     * less than one width remains on the left. Otherwise it requests nothing and clears
     * refreshing.
     */
    void loadDataIfNeccesary(boolean force) {
        DisplayedDateRange currentDisplayedRange = shinobiChartHandler.getCurrentDisplayedRange();
        Interval currentInterval = shinobiChartHandler.calcGranularity();

        if (!force
                && currentInterval == currentGranularity
                && (!currentDisplayedRange.latest.before(earliestItemDate()) && !currentDisplayedRange.earliest
                .after(latestItemDate()))) {
            updateThrottling();

            // Example: a visible range of 09:00 to 12:00 and a newest item at 18:00 give a trigger
            // of 15:00, so the view must end after 15:00 before a forward load starts.
            if (currentDisplayedRange.latest.getTime() > getMaximumReloadTriggerDate() && !throttleLoading) {
                setRefreshing(true);
                GetMeasurementHistoryService.refreshMeasurementHistory(room.getRoomId(),
                        latestItemDate(), Direction.FORWARD, currentInterval);
            } else if (currentDisplayedRange.earliest.getTime() < getMinimumReloadTriggerDate()) {
                setRefreshing(true);
                GetMeasurementHistoryService.refreshMeasurementHistory(room.getRoomId(),
                        earliestItemDate(), Direction.BACKWARD, currentInterval);
            } else { // no refresh so set refreshing state back
                setRefreshing(false);
            }
        } else {
            // full reload around the middle of the visible range
            setRefreshing(true);
            // The granularity is recorded and the cache emptied before the request, so the reply
            // meets an empty cache at the new granularity.
            currentGranularity = currentInterval;
            clearData();
            Date earliest = currentDisplayedRange.earliest;
            Date latest = currentDisplayedRange.latest;
            // Example: a view from 09:00 to 12:00 gives a middle of 10:30, loaded in both
            // directions.
            Date middleDate = new Date(earliest.getTime()
                    + (latest.getTime() - earliest.getTime()) / 2);
            GetMeasurementHistoryService.refreshMeasurementHistory(room.getRoomId(),
                    middleDate, Direction.BOTH, currentInterval);
        }
    }

    /**
     * Merges fetched items into the per-type deques, keeping them oldest first. fetchedData is
     * changed in place: items already cached, compared with equals, are removed, and so are
     * temperature items whose source does not match their graph. Only items newer than the newest
     * or older than the oldest cached date, taken over all types, are added. When only one side
     * grows, the other side is trimmed.
     */
    void insertData(List<HistoryItem> fetchedData) {
        if (fetchedData.isEmpty()) {
            return;
        }

        // Removes every item equal to one already cached in any deque, so a repeated or
        // overlapping reply adds nothing twice.
        for (GraphType type : GraphType.values()) {
            Deque<HistoryItem> deque = data.get(type);
            synchronized (deque) {
                fetchedData.removeAll(deque);
            }
        }
        // The loop walks a copy because it removes from fetchedData, and removing from the
        // iterated list would make the for-each loop fail.
        List<HistoryItem> fetchedDataCopy = Lists.newArrayList(fetchedData);
        for (HistoryItem item : fetchedDataCopy) {
            if (item.isMeasurement()) {
                // drop temperature items whose sensor source doesn't match the graph
                Measurement m = item.getMeasurement();
                boolean isTemp = m.measurementType == MeasurementType.TEMPERATURE;
                boolean isOutsideTempGraphItem = isTemp && item.getGraphType() == GraphType.OUTSIDE_TEMP;
                boolean isInsideTempGraphItem = isTemp && item.getGraphType() == GraphType.TEMP;

                // A temperature item on the outside graph must come from the outdoor sensor, and
                // one on the inside graph from the indoor sensor; any other temperature item is
                // removed.
                if (isOutsideTempGraphItem && m.measurementSource != SensorType.TEMPERATURE_OUTDOORS) {
                    fetchedData.remove(item);
                } else if (isInsideTempGraphItem && m.measurementSource != SensorType.TEMPERATURE_INDOORS) {
                    fetchedData.remove(item);
                }
            }
        }


        List<HistoryItem> itemsOlderThenEarliest = Lists.newArrayList();
        List<HistoryItem> itemsYoungerThenLatest = Lists.newArrayList();

        // With an empty cache, earliest lies far in the future and latest is the epoch, so every
        // fetched item after the epoch counts as newer and is added at the back.
        Date earliest = earliestItemDate();
        Date latest = latestItemDate();

        // Items whose time falls within the cached span, or equals either end of it, land in
        // neither list and are dropped.
        for (HistoryItem item : fetchedData) {
            if (item.measurementTime.after(latest)) {
                itemsYoungerThenLatest.add(item);
            } else if (item.measurementTime.before(earliest)) {
                itemsOlderThenEarliest.add(item);
            }
        }

        // sort
        Collections.sort(itemsOlderThenEarliest, HistoryItem.DATE_COMPARATOR_YOUNG_TO_OLD);
        // Older items are sorted newest first, so adding each at the front leaves the deque oldest
        // first; newer items are sorted oldest first for adding at the back. Example: older items
        // 06:00 and 05:00 are added in that order, giving 05:00 and then 06:00 at the front.
        Collections.sort(itemsYoungerThenLatest, HistoryItem.DATE_COMPARATOR_OLD_TO_YOUNG);

        // Growth on one side trims only the opposite end. When both sides grow, as after a two-way
        // load, nothing is trimmed.
        if (!itemsOlderThenEarliest.isEmpty() && itemsYoungerThenLatest.isEmpty()) {
            addAllItems(itemsOlderThenEarliest, true);
            removeYoungerSurplusItems();
        } else if (itemsOlderThenEarliest.isEmpty() && !itemsYoungerThenLatest.isEmpty()) {
            addAllItems(itemsYoungerThenLatest, false);
            removeOlderSurplusItems();

        } else if (!itemsOlderThenEarliest.isEmpty() && !itemsYoungerThenLatest.isEmpty()) {
            addAllItems(itemsOlderThenEarliest, true);
            addAllItems(itemsYoungerThenLatest, false);
        }
    }

    /**
     * @return size of the cache in milli seconds
     */
    private long calcRemoveWindowSize(DisplayedDateRange currentDisplayedRange) {
        // Example: a 3-hour view gives a window of 21 hours.
        long visibleRange = (currentDisplayedRange.latest.getTime() - currentDisplayedRange.earliest.getTime());
        return visibleRange * CACHE_FACTOR_OF_VISIBLE_RANGE;
    }

    /**
     * Runs after the cache grew backward. It drops items newer than the visible start plus the
     * cache window from the end of each deque. Example: a view of 09:00 to 12:00 with a 21-hour
     * window removes items after 06:00 the next day.
     */
    private void removeYoungerSurplusItems() {
        DisplayedDateRange currentDisplayedRange = shinobiChartHandler.getCurrentDisplayedRange();
        Date removeBorder = new Date(currentDisplayedRange.earliest.getTime() + calcRemoveWindowSize(currentDisplayedRange));

        for (GraphType type : GraphType.values()) {
            Deque<HistoryItem> deque = data.get(type);
            synchronized (deque) {
                while (!deque.isEmpty()) {
                    // Deques are oldest first, so trimming from the end stops at the first item
                    // inside the border.
                    if (deque.getLast().measurementTime.after(removeBorder)) {
                        deque.removeLast();
                    } else {
                        break;
                    }
                }
                Log.d(TAG, "type " + type.name() + ", queuesize: " + deque.size());
            }
        }
    }


    /**
     * Runs after the cache grew forward. It drops items older than the visible end minus the cache
     * window from the front of each deque. Example: a view of 09:00 to 12:00 with a 21-hour window
     * gives a border at 15:00 the day before.
     */
    private void removeOlderSurplusItems() {
        DisplayedDateRange currentDisplayedRange = shinobiChartHandler.getCurrentDisplayedRange();
        Date removeBorder = new Date(currentDisplayedRange.latest.getTime() - calcRemoveWindowSize(currentDisplayedRange));

        for (GraphType type : GraphType.values()) {
            Deque<HistoryItem> deque = data.get(type);
            synchronized (deque) {
                while (!deque.isEmpty()) {
                    if (deque.getFirst().measurementTime.before(removeBorder)) {
                        deque.removeFirst();
                    } else {
                        // item is in border, need to stop removing!
                        break;
                    }
                }
                Log.d(TAG, "type " + type.name() + ", queuesize: " + deque.size());
            }
        }
    }

    /**
     * Each item goes to the front or back of its own type's deque, so the list must already be
     * sorted as insertData arranges for the deques to stay oldest first.
     */
    private void addAllItems(List<HistoryItem> items, boolean atFront) {
        for (HistoryItem item : items) {
            Deque<HistoryItem> deque = data.get(item.getGraphType());
            synchronized (deque) {
                if (atFront) {
                    deque.addFirst(item);
                } else {
                    deque.addLast(item);
                }
            }
        }
    }

    /**
     * Returns the oldest first item over all deques. With every deque empty it returns a date ten
     * thousand years ahead, so any visible range ends before it and loadDataIfNeccesary does a
     * full reload.
     */
    private Date earliestItemDate() {
        Calendar futureDateCalendar = Calendar.getInstance(TimeZoneStore.UTC);
        futureDateCalendar.add(Calendar.YEAR, 10000);
        Date res = futureDateCalendar.getTime();

        for (Deque<HistoryItem> deque : data.values()) {
            synchronized (deque) {
                if (deque == null || deque.isEmpty()) {
                    continue;
                }

                if (deque.getFirst().measurementTime.before(res)) {
                    res = deque.getFirst().measurementTime;
                }
            }
        }
        return res;
    }

    /**
     * Returns the newest last item over all deques. A cleared UTC calendar yields the epoch as the
     * result for an empty cache.
     */
    Date latestItemDate() {
        Calendar pastClearedDate = Calendar.getInstance(TimeZoneStore.UTC);
        pastClearedDate.clear();

        Date res = pastClearedDate.getTime();

        for (Deque<HistoryItem> deque : data.values()) {
            synchronized (deque) {
                if (deque == null || deque.isEmpty()) {
                    continue;
                }

                if (deque.getLast().measurementTime.after(res)) {
                    res = deque.getLast().measurementTime;
                }
            }
        }

        return res;
    }

    /**
     * Throttling is on while the newest cached item plus 200 granularity steps lies past now.
     * Example: hourly data whose newest item is 3 days old reaches about 5.3 days into the future,
     * so loading is throttled. Message 0 is removed on any change and sent again only when
     * throttling switches on; throttleLoading still holds the old value at that test.
     */
    void updateThrottling() {
        long loadingThroughDate = latestItemDate().getTime() + 200
                * currentGranularity.inMillis();

        boolean willDoThrottling = loadingThroughDate > new Date().getTime();
        if (throttleLoading != willDoThrottling) {
            throttlingHandler.removeMessages(0);

            if (!throttleLoading) {
                throttlingHandler.sendEmptyMessage(0);
            }

            throttleLoading = willDoThrottling;
        }
    }

    /**
     * Returns the newest cached time minus one visible width; a forward load starts once the view
     * ends after it.
     */
    private long getMaximumReloadTriggerDate() {
        final long visibleEarliest = shinobiChartHandler.getCurrentDisplayedRange().earliest
                .getTime();
        final long visibleLatest = shinobiChartHandler.getCurrentDisplayedRange().latest.getTime();
        final long latestLoaded = latestItemDate().getTime();
        return latestLoaded - (visibleLatest - visibleEarliest);
    }

    /**
     * Returns the oldest cached time plus one visible width; a backward load starts once the view
     * begins before it.
     */
    private long getMinimumReloadTriggerDate() {
        final long earliestLoaded = earliestItemDate().getTime();
        final long visibleEarliest = shinobiChartHandler.getCurrentDisplayedRange().earliest
                .getTime();
        final long visibleLatest = shinobiChartHandler.getCurrentDisplayedRange().latest.getTime();

        return visibleLatest - visibleEarliest + earliestLoaded;
    }

    /**
     * Rebuilds every series from the cache. Five-minute and hourly granularities are drawn as
     * lines and coarser ones as min/max bands. Buttons, annotations and the needle label are then
     * brought in line with the new series.
     */
    void refreshChart() {
        shinobiChartHandler.clearAllSeries();
        if (currentGranularity == Interval.FIVE_MINUTES || currentGranularity == Interval.ONE_HOUR) {
            refreshDataAdaptersAvg();
        } else {
            refreshDataAdaptersMinMax();
        }

        shinobiChartHandler.refreshAllSeries(currentGranularity);

        refreshButtons();
        refreshControlModes();
        refreshIndicator();

        Log.d(TAG, "refreshChart finished");
    }

    /**
     * The operation-mode button is made invisible, keeping its space, when modes cannot be shown;
     * its highlight follows isOperationModesShown. The other buttons follow the chart's shown
     * flag.
     */
    private void refreshButtons() {
        for (GraphType type : GraphType.values()) {
            if (buttons.containsKey(type)) {
                boolean isShown;
                if (type == GraphType.OPERATION_MODE) {
                    isShown = isOperationModesShown();
                    buttons.get(type).setVisibility(
                            shinobiChartHandler.canShowOperationModes() ? View.VISIBLE
                                    : View.INVISIBLE);
                } else {
                    isShown = shinobiChartHandler.isShown(type);
                }

                refreshButtonState(buttons.get(type), isShown);
            }
        }

    }

    /**
     * The inverted background and text colour mark a series that is shown.
     */
    private void refreshButtonState(TextView view, boolean isEnabled) {
        if (isEnabled) {
            view.setBackgroundResource(R.drawable.galterel_button_bg_inverted);
            view.setTextColor(App.getInstance().getResources().getColor(R.color.button_text_inverted));
        } else {
            view.setBackgroundResource(R.drawable.galterel_button_bg);
            view.setTextColor(App.getInstance().getResources().getColor(R.color.button_text));
        }
    }

    /**
     * Each deque stays locked while the chart handler reads it, because the loading thread may add
     * to it or trim it meanwhile.
     */
    private void refreshDataAdaptersAvg() {
        for (GraphType type : GraphType.values()) {
            Deque<HistoryItem> deque = data.get(type);
            synchronized (deque) {
                shinobiChartHandler.fillLineSeriesAdapter(type, deque);
            }
        }
    }

    private void refreshDataAdaptersMinMax() {
        for (GraphType type : GraphType.values()) {
            Deque<HistoryItem> deque = data.get(type);
            synchronized (deque) {
                shinobiChartHandler.fillBandSeriesAdapter(type, deque);
            }
        }
    }

    /**
     * Empties each deque under its lock; the map keeps all its keys, so data.get stays non-null.
     */
    private void clearData() {
        for (Deque<HistoryItem> deque : data.values()) {
            synchronized (deque) {
                deque.clear();
            }
        }
    }

    /**
     * Callback from the chart handler, implemented in createShinobiChartHandler.
     */
    interface DataRequest {

        void onVisibleDataChanged();

    }
}
