/*
 * Shows the apartment's rooms and an apartment-wide comfort/eco mode toggle, kept current by
 * event-bus handlers that receive heating, ventilation-mode and per-zone ventilation results from
 * polling services. Polling starts in onResume and after a successful login, and stops in onPause.
 * Each handler stores the new state in fields and then posts updateAllViews to the UI thread,
 * which re-sorts the rooms, refreshes the adapter and picks the visible mode buttons from the
 * climate state. A comfort or eco click records a desired mode and starts a polling boost, and
 * checkApartmentStandardMode compares later heating events against it to end or extend the boost,
 * or to report that the change did not happen.
 */
package com.galterel.heating.ui.rooms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.app.FlagStore;
import com.galterel.heating.data.config.app.RoomListStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_1_1.OperationModeService;
import com.galterel.heating.data.heating.cloud_1_1.SetVentilationModeService;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationFailureInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationModeService;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.heating.events.OrientationChangeEvent;
import com.galterel.heating.events.VentilationInformationChangedEvent;
import com.galterel.heating.events.VentilationModeChangedEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.galterel.heating.ui.helper.TiltDetector;
import com.galterel.heating.ui.settings.SettingsActivity;
import com.galterel.heating.ui.views.SegmentedControlView;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomListFragment extends BaseFragment {

	private static final String TAG = RoomListFragment.class.getSimpleName();

    /**
     * Flag that is set once an OrientationChangeEvent has opened a room history; while it is
     * unset, the tilt hint dialog may still appear.
     */
    private static final String KEY_TILT_DONE = "TILT_DONE";
    /**
     * Counts how many times checkNagscreen has run, which is once per onResume.
     */
    private static final String KEY_SCREEN_OPENED_COUNTER = "SCREEN_OPENED_COUNTER";
    /**
     * Counter values at which the tilt hint is shown. The counter is read before it is incremented
     * and defaults to 1, so the hint appears on the 3rd and 10th resume.
     */
    private static final ArrayList<Integer> TILT_INFO_DIALOG_NAG_COUNTS = Lists.newArrayList(3, 10);

    /**
     * Snapshot of each room's operation mode keyed by room id. handleClick fills it, boost-time
     * events update it, and it is cleared when the boost ends or a regular event arrives.
     */
    private Map<Integer, HeatingOperationMode> operationModePerRoomPreviousEvent = new HashMap<Integer, HeatingOperationMode>();

    /**
     * The list is cleared and refilled in place, never replaced, and it is sorted in place before
     * each hand-off to the adapter.
     */
    private List<Room> rooms = Lists.newArrayList();

    /**
     * Taken from the last successful heating event; it decides whether ventilation mode and
     * failure polling runs.
     */
    private boolean ventilationAvailable = false;

    private RoomListAdapter adapter;

    private final TiltDetector tiltDetector = new TiltDetector();

    /**
     * Mode shown as selected on the toggle. It is set right away on click, before the server
     * confirms it.
     */
    private HeatingOperationMode currentStandardApartmentMode = HeatingOperationMode.UNKNOWN;

    /**
     * Non-null only between a toggle click and the heating event that settles it; while it is
     * non-null, the progress spinner is visible.
     */
    private HeatingOperationMode desiredStandardApartmentMode = null;

    /**
     * Picks which mode buttons updateOperationMode shows; clear() forces ERROR.
     */
    private ClimateState climateState = ClimateState.UNKNOWN;

    private CoolingState coolingState = CoolingState.UNKNOWN;

    private ManualSettingState manualSettingState = ManualSettingState.UNKNOWN;

    /**
     * Passive support is passed to the room detail screen, and active support is passed to the
     * settings screen.
     */
    private boolean apartmentPassiveCoolingSupported = false;
    private boolean apartmentActiveCoolingSupported = false;

    // ui elements
    private View operationModeSpinner;
    /**
     * The comfort and eco views carry their HeatingOperationMode as a view tag, which
     * updateOperationMode reassigns according to the climate state.
     */
    private TextView operationModeComfort;
    private TextView operationModeEco;
    private TextView operationModeOff;
    private TextView operationModeCooling;
    /**
     * Visible only when the climate state is ERROR.
     */
    private TextView errorCallSupport;

    private SegmentedControlView ventilationModeSwitch;

    // Ventilation

    /**
     * Maps the zone id to {@link com.galterel.heating.events.VentilationInformationChangedEvent.ZoneVentilationInformation}.
     * If there is no entry for a zone, the zone has no ventilation.
     */
    private Map<Integer, VentilationInformationChangedEvent.ZoneVentilationInformation> ventilationInformationPerZone = new HashMap<Integer, VentilationInformationChangedEvent.ZoneVentilationInformation>();

    /**
     * Only a successful login restarts heating and per-zone ventilation polling; other results are
     * ignored.
     */
    @Subscribe
    public void onEvent(LoginResultEvent event) {
        if (event.getResult() == LoginResult.LOGIN_RESULT_OK) {
            startPollingHeatingInformation();
            startPollingVentilationInformationPerZone();
        }
    }

    @Subscribe
    public void onEvent(ApartmentHeatingInformationChangedEvent event) {
        // A failed load keeps all previously stored state and leaves the views untouched.
        if (!event.isSuccess()) {
            Log.w(TAG, "Could not load heating information");
            return;
        }

        // update gui
        List<Room> newRooms = event.getRooms(false);
        // A null or empty room list from the event leaves rooms empty, which also stops the
        // orientation handler from opening a history.
        rooms.clear();
        if (newRooms != null && !newRooms.isEmpty()) {
            rooms.addAll(newRooms);
        }

        climateState = event.getClimateState();
        coolingState = event.getCoolingState();
        manualSettingState = event.getManualSettingState();
        apartmentPassiveCoolingSupported = event.isCentralHeatingSupportsPassiveCooling();
        apartmentActiveCoolingSupported = event.isCentralHeatingSupportsActiveCooling();

        // Logs only when availability changes, not on every poll.
        if(ventilationAvailable != event.isApartmentHasVentilationDevices()) {
            Log.i(TAG, "Ventilation is available in apartment: " + event.isApartmentHasVentilationDevices());
        }
        ventilationAvailable = event.isApartmentHasVentilationDevices();
        ventilationModeSwitch.setViewAvailable(ventilationAvailable);

        // Must run before updateAllViews so the toggle reflects the boost outcome.
        checkApartmentStandardMode(event.getApartmentStandardMode(), event.getRooms(false));

        // Ventilation mode and failure polling follows availability on every heating event, so it
        // stops as soon as an event reports no devices.
        if (ventilationAvailable) {
            startPollingVentilationState();
        }
        else {
            stopPollingVentilationMode();
        }

        // View updates are posted to the UI thread, whatever thread posted the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAllViews();
            }
        });
    }

    /**
     * Settles the apartment mode against a pending click. With a boost active and the reported
     * mode equal to the desired one, the boost ends and the pending state is cleared. With a boost
     * active but no desired mode, the reported mode is taken as it is. With a desired mode not yet
     * reported, the toggle keeps showing it, and the boost is increased whenever some room newly
     * switched. Without a boost, the reported mode wins.
     */
    private void checkApartmentStandardMode(HeatingOperationMode apartmentStandardMode, List<Room> rooms) {
        if (GetHeatingInformationService.isPollingBoostActive()) {
            if (apartmentStandardMode == desiredStandardApartmentMode) {
                GetHeatingInformationService.endPollingBoost();
                currentStandardApartmentMode = apartmentStandardMode;
                desiredStandardApartmentMode = null;
                operationModePerRoomPreviousEvent.clear();
            } else {
                // Example: the user picks ECO while the apartment reports COMFORT, and an event
                // shows room 5 now in ECO, so the boost is increased; a later event reporting ECO
                // for the apartment ends it.
                if (desiredStandardApartmentMode == null) {
                    // only apartment mode changed
                    currentStandardApartmentMode = apartmentStandardMode;
                } else {
                    // we have a desired apartment operationMode
                    if (detectOperationModeChangeInRooms(rooms)) {

                        // desired operationMode has been set in some rooms - increase
                        GetHeatingInformationService.increasePollingBoost();
                    }
                    // set apartment standard operationMode to the desired one
                    currentStandardApartmentMode = desiredStandardApartmentMode;
                }
            }
        } else {
            // we have a regular event
            currentStandardApartmentMode = apartmentStandardMode;

            // Reached when the boost ran out before the apartment reported the desired mode; for
            // example, the desired mode is ECO but the reported mode is still COMFORT, so the hint
            // dialog names ECO.
            if (desiredStandardApartmentMode != null && currentStandardApartmentMode != desiredStandardApartmentMode) {
                String dlgTitle = getString(R.string.hint_title);
                String modeString = getString(desiredStandardApartmentMode.getModeNameResId());
                String dlgMsg = getString(R.string.hint_could_not_change_apartment_mode, modeString);
                DialogHelper.showInformationDialog(getActivity(), dlgTitle, dlgMsg);
            }

            desiredStandardApartmentMode = null;
            operationModePerRoomPreviousEvent.clear();
        }
    }

    /**
     * Returns true if any room whose mode differs from the snapshot now has the desired mode, and
     * it records every such change so the same switch counts only once. A room missing from the
     * snapshot has a null previous mode and therefore counts as changed. Room id 0, the id
     * handleClick sends the apartment mode to, is skipped.
     */
    private boolean detectOperationModeChangeInRooms(List<Room> rooms) {
        boolean atLeastOnRoomHasSwitched = false;
        for (Room room : rooms) {
            if (room.getRoomId() != 0) {
                HeatingOperationMode lastRound = operationModePerRoomPreviousEvent.get(room.getRoomId());
                if (lastRound != room.getOperationMode()) {
                    if (room.getOperationMode() == desiredStandardApartmentMode) {
                        atLeastOnRoomHasSwitched = true;
                    }
                    operationModePerRoomPreviousEvent.put(room.getRoomId(), room.getOperationMode());
                }
            }
        }
        return atLeastOnRoomHasSwitched;
    }

    /**
     * Rebuilds the segmented control's modes and then checks the current mode id, so the id is
     * looked up among the new modes.
     */
    @Subscribe
    public void onEvent(VentilationModeChangedEvent event) {
        if(!event.isSuccess()) {
            Log.w(TAG, "Could not load ventilation modes");
            return;
        }

        ventilationModeSwitch.updateModes(event.getVentilationModes());

        ventilationModeSwitch.checkVentilationMode(event.getCurrentVentilationModeId());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAllViews();
            }
        });
    }

    @Subscribe
    public void onEvent(VentilationInformationChangedEvent event) {
        if(!event.isSuccess()) {
            Log.w(TAG, "Could not load ventilation information");
            return;
        }

        // The whole map is replaced. The adapter receives the new map on the next updateRoomList,
        // which runs in the posted refresh.
        ventilationInformationPerZone = event.getVentilationInformationPerZone();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAllViews();
            }
        });
    }

    @Subscribe
    public void onEvent(OrientationChangeEvent event) {
        // With no rooms loaded there is nothing to open, and the tilt flag stays unset, so the
        // hint can still appear.
        if (rooms.isEmpty()) {
            Log.i(TAG, "Rotation detected. But no rooms present. So I will do nothing!");
        } else {
            // Marking the tilt as done suppresses the hint dialog from now on.
            FlagStore.setBool(KEY_TILT_DONE, true);
            // The first room follows the order set by the last updateRoomList sort.
            RoomDetailFragment.startHistory(getBaseActivity(), isTablet(), rooms.get(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Comfort and eco are bound to the left and right views of the layout.
        View view = inflater.inflate(R.layout.fragment_room_list, container, false);

        // bind ui elements
        operationModeSpinner = view.findViewById(R.id.spinner);
        operationModeComfort = (TextView) view.findViewById(R.id.left);
        operationModeEco = (TextView) view.findViewById(R.id.right);
        operationModeOff = (TextView) view.findViewById(R.id.off);
        operationModeCooling = (TextView) view.findViewById(R.id.cooling);
        errorCallSupport = (TextView) view.findViewById(R.id.error);

        ventilationModeSwitch = (SegmentedControlView) view.findViewById(R.id.ventilation_mode_switch);
        // The callback connects the segmented control to the ventilation mode services; see
        // VentilationCallback.
        ventilationModeSwitch.setCallback(new VentilationCallback());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // ventilationAvailable is true here only if a heating event already set it on this
        // instance.
        if (ventilationAvailable) {
            startPollingVentilationState();
        }
        // setupRoomList uses getView(), so it needs the view created in onCreateView.
        setupRoomList();
        setupApartmentOperationMode();
        tiltDetector.init(getActivity());
        tiltDetector.enable();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rooms_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_settings) {
            // Settings receives the climate state, whether any rooms exist, the manual setting
            // state and active cooling support. Request code 1 is matched in onActivityResult.
            Intent settingsIntent = SettingsActivity.getCallingIntent(getApplicationContext(), climateState, !rooms.isEmpty(), manualSettingState, apartmentActiveCoolingSupported);
            startActivityForResult(settingsIntent, 1);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session is refreshed before polling restarts, and views are redrawn from cached
        // state before fresh data arrives.
        Connection.refreshSession();
        tiltDetector.onResume();
        updateAllViews();
        startPollingHeatingInformation();
        startPollingVentilationInformationPerZone();
        if (ventilationAvailable) {
            startPollingVentilationState();
        }
        checkNagscreen();
        GAHelper.sendScreenViewEvent("Room list");
    }

    /**
     * Example: the counter reads 3 on the third resume, so the dialog shows unless the tilt flag
     * is set; on the fourth resume it reads 4, so no dialog appears.
     */
    private void checkNagscreen() {
        // check if nagscreen has to be displayed
        int screenOpenCounter = FlagStore.getInt(KEY_SCREEN_OPENED_COUNTER, 1);
        FlagStore.setInt(KEY_SCREEN_OPENED_COUNTER, screenOpenCounter + 1);
        boolean show = !FlagStore.getBool(KEY_TILT_DONE, false) && TILT_INFO_DIALOG_NAG_COUNTS.contains(screenOpenCounter);
        if (show) {
            DialogHelper.showInformationDialog(getActivity(), R.string.tilt_title, R.string.tilt_message, R.drawable.roomstatistics_hint);
        }
    }

    @Override
    public void onPause() {
        // All polling stops before super.onPause, so no service keeps polling while the fragment
        // is paused.
        stopPollingAll();
        tiltDetector.onPause();
        super.onPause();
    }

    private void startPollingHeatingInformation() {
        // Unlike the ventilation starts, this call has no isPolling guard.
        GetHeatingInformationService.startPolling();
    }

    /**
     * The isPolling checks keep already running services from being started again each time a
     * heating event arrives.
     */
    private void startPollingVentilationState() {
        if(!GetVentilationModeService.isPolling()) {
            Log.i(TAG, "starting polling GetVentilationMode");
            GetVentilationModeService.startPolling();
        }
        if(!GetVentilationFailureInformationService.isPolling()) {
            Log.i(TAG, "starting polling GetVentilationFailureInformation");
            GetVentilationFailureInformationService.startPolling();
        }
    }

    private void startPollingVentilationInformationPerZone() {
        if(!GetVentilationInformationService.isPolling()) {
            Log.i(TAG, "starting polling GetVentilationInformation");
            GetVentilationInformationService.startPolling();
        }
    }

    /**
     * Stops heating, ventilation mode and failure, and per-zone ventilation polling.
     */
    private void stopPollingAll() {
        GetHeatingInformationService.stopPolling();

        stopPollingVentilationMode();

        stopPollingVentilationInformationPerZone();
    }

    private void stopPollingVentilationMode() {
        if(GetVentilationModeService.isPolling()) {
            Log.i(TAG, "stopping polling GetVentilationMode");
            GetVentilationModeService.stopPolling();
        }
        if(GetVentilationFailureInformationService.isPolling()) {
            Log.i(TAG, "stopping polling GetVentilationFailureInformation");
            GetVentilationFailureInformationService.stopPolling();
        }
    }

    private void stopPollingVentilationInformationPerZone() {
        if(GetVentilationInformationService.isPolling()) {
            Log.i(TAG, "stopping polling GetVentilationInformation");
            GetVentilationInformationService.stopPolling();
        }
    }

    private void setupRoomList() {
        // The adapter starts with the current rooms and ventilation map, which may still be empty.
        ListView listView = (ListView) getView().findViewById(R.id.rooms_list);

        adapter = new RoomListAdapter(getActivity());
        adapter.setRoomList(rooms, ventilationInformationPerZone);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The room comes from the adapter position, so it follows the adapter's sorted
                // order.
                Room room = adapter.getItem(position);
                Intent intent = new Intent(getApplicationContext(), RoomDetailActivity.class);
                intent.putExtra(EXTRA_ROOM, room);
                intent.putExtra(RoomDetailFragment.EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED, apartmentPassiveCoolingSupported);
                // Enum states are passed by name.
                intent.putExtra(RoomDetailFragment.EXTRA_CLIMATE_STATE, climateState.name());
                intent.putExtra(RoomDetailFragment.EXTRA_COOLING_STATE, coolingState.name());
                // Ventilation extras are added only for zones that have an entry in the map, which
                // means the zone has ventilation; otherwise these extras are left out of the
                // intent.
                if(ventilationInformationPerZone.containsKey(room.getRoomId())) {
                    intent.putExtra(RoomDetailFragment.EXTRA_VENTILATION_SUPPORTED, ventilationInformationPerZone.get(room.getRoomId()).isVentilationSupported());
                    intent.putExtra(RoomDetailFragment.EXTRA_AIR_RECIRCULATION_SUPPORTED, ventilationInformationPerZone.get(room.getRoomId()).isAirRecirculationSupported());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Only comfort and eco get click listeners. Each reads its mode from the view tag, which is
     * COMFORT/ECO while heating and COOLING_COMFORT/COOLING_ECO under active cooling.
     */
    private void setupApartmentOperationMode() {
        operationModeComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeatingOperationMode mode = (HeatingOperationMode) v.getTag();
                handleClick(mode);
                GAHelper.sendStandardOperationModeChangedEvent(mode.name().toLowerCase());
            }
        });
        operationModeEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeatingOperationMode mode = (HeatingOperationMode) v.getTag();
                handleClick(mode);
                GAHelper.sendStandardOperationModeChangedEvent(mode.name().toLowerCase());
            }
        });
    }

    /**
     * Updates the UI before the server confirms anything: desired and current mode are set, and
     * each room's mode is recorded so that detectOperationModeChangeInRooms can spot rooms that
     * switch. The mode is then sent for id 0, and the boost makes the following heating events
     * arrive faster.
     */
    private void handleClick(HeatingOperationMode mode) {
        desiredStandardApartmentMode = mode;
        currentStandardApartmentMode = mode;
        for (Room room : rooms) {
            if(room.getRoomId() != 0) {
                operationModePerRoomPreviousEvent.put(room.getRoomId(), room.getOperationMode());
            }
        }
        OperationModeService.setOperationMode(0, mode);
        GetHeatingInformationService.startPollingBoost();
        // Refreshes the toggle right away, which shows the spinner because
        // desiredStandardApartmentMode is now set.
        updateApartmentModeToggle();
    }

    /**
     * Updates action bar, ventilation mode switch, room list view and operation mode toggle.
     */
    private void updateAllViews() {
        updateNavigation();
        ventilationModeSwitch.updateView();
        updateRoomList();
        updateOperationMode();
    }

    /**
     * Sorts rooms in place using the order stored for the current server id, then hands the list
     * and the ventilation map to the adapter.
     */
    private void updateRoomList() {
        adapter.setClimateState(climateState);
        adapter.setCoolingState(coolingState);
        String serverId = Connection.getCurrentConnectionServerId();
        RoomListStore.sortRoomList(serverId, rooms);
        adapter.setRoomList(rooms, ventilationInformationPerZone);
        adapter.notifyDataSetChanged();
    }

    private void updateOperationMode() {
        // Logged-out users get INVISIBLE instead of GONE for the visible mode buttons, so those
        // buttons keep their space in the layout; the toggle selection is refreshed only when
        // logged in.
        switch (climateState) {
            // Passive cooling offers no mode choice, so only the cooling label shows.
            case PASSIVE_COOLING:
                operationModeOff.setVisibility(View.GONE);
                operationModeComfort.setVisibility(View.GONE);
                operationModeEco.setVisibility(View.GONE);
                operationModeCooling.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                errorCallSupport.setVisibility(View.GONE);
                break;

            case ACTIVE_COOLING:
            case PASSIVE_AND_ACTIVE_COOLING:
                operationModeOff.setVisibility(View.GONE);
                operationModeCooling.setVisibility(View.GONE);
                operationModeComfort.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                // The tags set here are the modes handleClick will send.
                operationModeComfort.setTag(HeatingOperationMode.COOLING_COMFORT);
                operationModeEco.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                operationModeEco.setTag(HeatingOperationMode.COOLING_ECO);
                errorCallSupport.setVisibility(View.GONE);
                if (Connection.isLoggedIn) {
                    updateApartmentModeToggle();
                }
                break;

            case HEATING:
                operationModeOff.setVisibility(View.GONE);
                operationModeCooling.setVisibility(View.GONE);
                operationModeComfort.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                operationModeComfort.setTag(HeatingOperationMode.COMFORT);
                operationModeEco.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                operationModeEco.setTag(HeatingOperationMode.ECO);
                errorCallSupport.setVisibility(View.GONE);
                if (Connection.isLoggedIn) {
                    updateApartmentModeToggle();
                }
                break;

            // OFF shows only the off label.
            case OFF:
                operationModeCooling.setVisibility(View.GONE);
                operationModeComfort.setVisibility(View.GONE);
                operationModeEco.setVisibility(View.GONE);
                operationModeOff.setVisibility(Connection.isLoggedIn ? View.VISIBLE : View.INVISIBLE);
                errorCallSupport.setVisibility(View.GONE);
                break;

            // ERROR shows only the support hint, whether or not the user is logged in.
            case ERROR:
                operationModeOff.setVisibility(View.GONE);
                operationModeCooling.setVisibility(View.GONE);
                operationModeComfort.setVisibility(View.GONE);
                operationModeEco.setVisibility(View.GONE);
                errorCallSupport.setVisibility(View.VISIBLE);
                break;

            // UNKNOWN, the initial state, hides everything.
            case UNKNOWN:
            default:
                operationModeOff.setVisibility(View.GONE);
                operationModeCooling.setVisibility(View.GONE);
                operationModeComfort.setVisibility(View.GONE);
                operationModeEco.setVisibility(View.GONE);
                errorCallSupport.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The spinner shows while a click is pending. Heating and cooling variants select the same
     * buttons, and any other mode deselects both.
     */
    private void updateApartmentModeToggle() {
        operationModeSpinner.setVisibility(desiredStandardApartmentMode == null ? View.GONE : View.VISIBLE);

        switch (currentStandardApartmentMode) {
            case COMFORT:
            case COOLING_COMFORT:
                operationModeComfort.setSelected(true);
                operationModeEco.setSelected(false);
                break;

            case ECO:
            case COOLING_ECO:
                operationModeComfort.setSelected(false);
                operationModeEco.setSelected(true);
                break;

            default:
                operationModeComfort.setSelected(false);
                operationModeEco.setSelected(false);
        }
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected String getTitleString() {
        // The title is the current connection name, or the app name if that is null or empty.
        String connectionName = Connection.getCurrentConnectionName();
        if (Strings.isNullOrEmpty(connectionName)) {
            connectionName = getString(R.string.app_name);
        }
        return connectionName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings launch. An OK result from settings drops all loaded
        // apartment data.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                clear();
            }
        }
    }

    /**
     * Empties the rooms, sets ERROR so only the support hint shows, resets both modes so the
     * spinner hides, and clears the info bar fragment under R.id.info_bar before redrawing.
     */
    private void clear() {
        rooms.clear();
        climateState = ClimateState.ERROR;
        currentStandardApartmentMode = HeatingOperationMode.UNKNOWN;
        desiredStandardApartmentMode = null;

        RoomListInfoBarFragment roomListInfoBarFragment = (RoomListInfoBarFragment) getFragmentManager().findFragmentById(R.id.info_bar);
        roomListInfoBarFragment.clear();

        updateAllViews();
    }

    /**
     * Connects the ventilation segmented control to the mode services. A click starts the boost
     * before sending the new mode, so the change is polled back quickly. Boost end and status
     * calls are passed straight to GetVentilationModeService, and visibility changes are ignored.
     */
    private class VentilationCallback implements SegmentedControlView.Callback {

        @Override
        public void visibility(int visibility) {
        }

        @Override
        public void click(int modeId) {
            GetVentilationModeService.startPollingBoost();
            SetVentilationModeService.setApartmentVentilationMode(modeId);
            GAHelper.sendVentilationModeChangedEvent(String.valueOf(modeId));
        }

        @Override
        public void endPollingBoost() {
            GetVentilationModeService.endPollingBoost();
        }

        @Override
        public boolean isPollingBoostActive() {
            return GetVentilationModeService.isPollingBoostActive();
        }
    }
}
