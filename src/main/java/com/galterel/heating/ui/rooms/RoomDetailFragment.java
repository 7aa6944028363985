/*
 * Shows one room's heating, cooling and ventilation state and lets the user change the target
 * temperature, the not-in-use mode, passive cooling and the ventilation modes. The room, the
 * cooling state and the support flags come from the activity intent in onActivityCreated. After
 * that, polled services post events, and the @Subscribe handlers store the new data and call
 * updateViews. updateViews re-runs setupAllViews to choose the visible widgets, then refreshes the
 * texts, jog, toggles, icons and switches. User input goes out through static service calls and
 * starts a polling boost; a later matching RoomDetailsEvent ends the boost and clears the pending
 * toggle state. Polling and the tilt detector run only between onResume and onPause.
 */
package com.galterel.heating.ui.rooms;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.heating.cloud_1_1.GetTemperatureInformationService;
import com.galterel.heating.data.heating.cloud_1_1.NotUsedScheduleService;
import com.galterel.heating.data.heating.cloud_1_1.OperationModeService;
import com.galterel.heating.data.heating.cloud_1_1.SetPassiveCoolingStateService;
import com.galterel.heating.data.heating.cloud_1_1.SetTemperatureService;
import com.galterel.heating.data.heating.cloud_1_1.SetVentilationModeService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationInformationService;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingControllerState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.ZonePassiveCoolingState;
import com.galterel.heating.dto.Mode;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.NotUsedChangedEvent;
import com.galterel.heating.events.OrientationChangeEvent;
import com.galterel.heating.events.RoomDetailsEvent;
import com.galterel.heating.events.SetOperationModeEvent;
import com.galterel.heating.events.SetTemperatureEvent;
import com.galterel.heating.events.VentilationInformationChangedEvent;
import com.galterel.heating.ui.BaseActivity;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.galterel.heating.ui.helper.JogView;
import com.galterel.heating.ui.helper.TiltDetector;
import com.galterel.heating.ui.history.RoomHistoryActivity;
import com.galterel.heating.ui.history.RoomHistoryFragment;
import com.galterel.heating.ui.views.SegmentedControlView;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.List;

/**
 * Contains all data regarding the heating control of the room. It enables the user to have the
 * overview of target temperature, current temperature, operation mode and whether if the room is
 * not used. It also enables the user to modify the target temperature with the jog in the view (if
 * possible) or in the action menu to modify the default values of the target temperature.
 */
public class RoomDetailFragment extends BaseFragment {

    private static final String TAG = RoomDetailFragment.class.getSimpleName();

    /**
     * Lower end of the jog for plain Celsius targets. showJog casts it to int, so with
     * VALUE_RANGE_CELSIUS the knob covers 3 to 35; for example, knob 0.5 gives 3 + 32 × 0.5 = 19.
     */
    public static final float START_VALUE_CELSIUS = 3.0F;

    /**
     * Lower end of the jog for ZONE_FOLLOWER rooms. With VALUE_RANGE_OFFSET the knob spans -100 to
     * 300; for example, knob 0.25 gives -100 + 400 × 0.25 = 0.
     */
    private static final int START_VALUE_OFFSET = -100;

    private static final int VALUE_RANGE_OFFSET = 400;

    /**
     * Width of the Celsius jog range, cast to int in showJog and used as the divisor in updateJog.
     */
    public static final float VALUE_RANGE_CELSIUS = 32.0F;

    /**
     * Lower end of the jog when the target is a control value rather than a temperature; with
     * VALUE_RANGE_PERCENT it spans 0 to 100.
     */
    public static final int START_VALUE_PERCENT = 0;

    /**
     * updateJog divides control values directly by this, which only matches the knob mapping
     * because START_VALUE_PERCENT is 0.
     */
    public static final int VALUE_RANGE_PERCENT = 100;

    public static final float STEP_CELSIUS = 0.1F;

    public static final int STEP_PERCENT = 1;

    /**
     * Intent extra keys read in onActivityCreated. The apartment passive cooling flag is also
     * passed on to the default values activity.
     */
    public static final String EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED
            = "EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED";

    public static final String EXTRA_VENTILATION_SUPPORTED = "EXTRA_VENTILATION_SUPPORTED";

    public static final String EXTRA_AIR_RECIRCULATION_SUPPORTED
            = "EXTRA_AIR_RECIRCULATION_SUPPORTED";

    /**
     * Must hold the exact name of a ClimateState constant, because onActivityCreated parses it
     * with valueOf, which throws on null or on an unknown name.
     */
    public static final String EXTRA_CLIMATE_STATE = "EXTRA_CLIMATE_STATE";

    /**
     * Must hold the exact name of a CoolingState constant. It is parsed with valueOf just like the
     * climate state.
     */
    public static final String EXTRA_COOLING_STATE = "EXTRA_COOLING_STATE";

    private TextView bigTempTv;

    private TextView smallTempTv;

    private TextView smallTempLabel;

    private JogView jog;

    private TextView operationModeTv;

    private Room room;

    /**
     * Set by showJog for the current controller mode and read by the knob listener and updateJog.
     * showJog has to run before updateJog so that both use the same range.
     */
    private int startValue;

    private int valueRange;

    private View notUsedBar;

    private View notUsedIndicator;

    private View passiveCoolingBar;

    private View errorMessage;

    private View errorTitle;

    private View errorTriangle;

    private View errorTriangleTitle;

    private Switch notUsedToggle;

    private Switch passiveCoolingToggle;

    private View heatingIcon;

    private View coolingIcon;

    private TextView ventilationModeSwitchLabel;

    private SegmentedControlView ventilationModeSwitch;

    private TextView airReceirculationModeSwitchLabel;

    private SegmentedControlView airRecirculationModeSwitch;

    /**
     * Overwritten by every RoomDetailsEvent for this room and drawn by
     * updateHeatingCoolingIndicator; until the first event, no icon is shown.
     */
    private ClimateState.HeatingCoolingIndicator roomHeatingCoolingIndicatorState = ClimateState
            .HeatingCoolingIndicator.NONE_ICON;

    // The states of the toggles are set manually here.
    // Otherwise there will be a time gap between toggle input and data propagation.
    // Therefore the toggle will show the wrong state until the data is updated.
    // To prevent this, we set the states manually and wait for the matching update.
    private boolean currentUsedToggleState = false;

    /**
     * Null means no user change is pending. While it is non-null, the toggle is disabled, and
     * checkUsedToogleState compares each reported state against it.
     */
    private Boolean desiredUsedToggleState = null;

    /**
     * Shown position of the passive cooling toggle; it follows the same current/desired scheme as
     * the not-used toggle.
     */
    private boolean currentPassiveCoolingToggleState = false;

    /**
     * Null when no passive cooling change is pending. A non-null value disables the toggle until a
     * report settles it.
     */
    private Boolean desiredPassiveCoolingToggleState = null;

    private ClimateState climateState;

    private CoolingState coolingState;

    private boolean ventilationSupported;

    private boolean airRecirculationSupported;

    /**
     * Last modes reported for this room. Null means the event carried no selection, and the switch
     * is left as it was.
     */
    private Integer ventilationSelectedMode;

    private Integer airRecirculationSelectedMode;

    private List<Mode> availableVentilationModes;

    /**
     * Read from the intent only to be forwarded to the default values activity.
     */
    private boolean apartmentPassiveCoolingSupported;

    private List<Mode> availableAirRecirculationModes;

    private final TiltDetector tiltDetector = new TiltDetector();

    /**
     * Controller modes in which the default values and schedule menu entries are hidden, but only
     * while cooling is disabled.
     */
    private List<HeatingControllerMode> noMenuControllerModes =
            Lists.newArrayList(HeatingControllerMode.OFF, HeatingControllerMode.ZONE_FOLLOWER,
                    HeatingControllerMode.MANUAL);

    /**
     * Kept in a field so the update methods can detach and reattach it around setChecked without
     * sending a request.
     */
    private CompoundButton.OnCheckedChangeListener onUsedToggledListener;


    private CompoundButton.OnCheckedChangeListener onPassiveCoolingToggledListener;

    /**
     * Shows the schedule indicator if the room has a "not in use" schedule, otherwise hides it.
     *
     * @param event
     *         The {@link NotUsedChangedEvent} containing information about successful modification
     *         and the rooms with a "not in use" schedule.
     */
    @Subscribe
    public void onEvent(final NotUsedChangedEvent event) {
        // Visibility is changed inside runOnUiThread because views must be touched on the UI
        // thread. INVISIBLE keeps the indicator's space in the layout.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // update indicator in the view
                if (event.isSuccess() && event.roomHasNotUsedSchedule(room)) {
                    notUsedIndicator.setVisibility(View.VISIBLE);
                } else {
                    notUsedIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Specifies how the GUI should react when information about a room is updated. Updates the
     * name of the followed room or the information of the displayed room.
     *
     * @param event
     *         Information about the room in a {@link RoomDetailsEvent}.
     */
    @Subscribe
    public void onEvent(final RoomDetailsEvent event) {
        // A failed load leaves every view as it was; only a warning is logged.
        if (!event.isSuccess()) {
            Log.w(TAG, "Could not load temperature information");
            return;
        }

        if (event.getRoom() != null) {
            // In a follower setup, events for the followed room arrive here too. Only its name is
            // used, to fill the "follow" text that updateOperationModeView leaves to this event.
            if (event.getRoom().getRoomId() == room.getFollowingRoomId()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        operationModeTv.setText(getString(R.string.mode_follow, event.getRoom().
                                getRoomName()));
                    }
                });
            } else if (event.getRoom().getRoomId() == room.getRoomId()) {

                // These are stored before posting to the UI thread, so the updateViews call below
                // already sees the new indicator and modes.
                roomHeatingCoolingIndicatorState = event.getHeatingCoolingIndicatorState();
                ventilationSelectedMode = event.getRoom().getSelectedRoomVentilationMode();
                airRecirculationSelectedMode = event.getRoom().getSelectedRoomAirRecirculationMode();

                if (ventilationSelectedMode != null) {
                    ventilationModeSwitch.checkVentilationMode(ventilationSelectedMode);
                }

                if (airRecirculationSelectedMode != null) {
                    airRecirculationModeSwitch.checkVentilationMode(airRecirculationSelectedMode);
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boolean updateTargetTemperature;
                        // With cooling enabled the not-used state is reported as COOLING_NOT_USED;
                        // otherwise it is reported as NOT_USED. The toggle must compare against
                        // the one that matches.
                        if (coolingState == CoolingState.ENABLED) {
                            checkUsedToogleState(event.getRoom().getOperationMode() == HeatingOperationMode.COOLING_NOT_USED);
                        } else {
                            checkUsedToogleState(event.getRoom().getOperationMode() == HeatingOperationMode.NOT_USED);
                        }

                        // Rooms without passive cooling leave the passive cooling toggle state
                        // untouched.
                        if (event.getRoom().isPassiveCoolingSupported()) {
                            checkPassiveCoolingToogleState(event.getRoom().getPassiveCoolingState() == ZonePassiveCoolingState.ENABLED);
                        }

                        // This must be evaluated before room is replaced. Big value and jog are
                        // redrawn only when the operation mode changed, or always with cooling,
                        // where the big value is the measured temperature. A poll with the same
                        // heating mode therefore does not move the jog.
                        updateTargetTemperature = room.getOperationMode() != event.getRoom().
                                getOperationMode() || coolingState == CoolingState.ENABLED;

                        // The new room must be in place before updateViews, because every update
                        // method reads the room field.
                        room = event.getRoom();
                        updateViews(updateTargetTemperature);

                    }
                });
            }
        }
    }

    /**
     * Handles the ventilation information of the displayed room and updates the available modes
     * of the ventilation and air recirculation switches.
     *
     * @param event information about the ventilation system for every zone.
     */
    @Subscribe
    public void onEvent(VentilationInformationChangedEvent event) {
        if (!event.isSuccess()) {
            Log.w(TAG, "Could not load ventilation information");
            return;
        }

        // The room id serves as the zone key. Events without an entry for this zone change
        // nothing.
        int zoneId = room.getRoomId();
        if (event.getVentilationInformationPerZone().containsKey(zoneId)) {
            VentilationInformationChangedEvent.ZoneVentilationInformation zoneVentilationInformation
                    = event.getVentilationInformationPerZone().get(zoneId);

            ventilationSupported = zoneVentilationInformation.isVentilationSupported();
            availableVentilationModes = zoneVentilationInformation.getAvailableVentilationModes();

            airRecirculationSupported = zoneVentilationInformation.isAirRecirculationSupported();
            availableAirRecirculationModes = zoneVentilationInformation.
                    getAvailableAirRecirculationModes();

            // The switches get their new mode lists first; updateViews then shows or hides them
            // from the support flags stored above.
            ventilationModeSwitch.updateModes(availableVentilationModes);
            airRecirculationModeSwitch.updateModes(availableAirRecirculationModes);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // false keeps the big temperature and the jog as they are, since ventilation
                    // data does not change them.
                    updateViews(false);
                }
            });

        }
    }

    /**
     * Updates the segmented control views for ventilation modes. Shows the labels only if both
     * are available. Otherwise hides the labels.
     */
    private void updateVentilationModes() {
        // Each switch is shown or removed on its own. The labels appear only when both switches
        // are shown; for example, with ventilation only, its switch is visible and both labels are
        // GONE.
        ventilationModeSwitch.setViewAvailable(ventilationSupported);
        if (ventilationSupported) {
            ventilationModeSwitch.updateView();
            ventilationModeSwitch.setVisibility(View.VISIBLE);
        } else {
            ventilationModeSwitch.setVisibility(View.GONE);
        }

        airRecirculationModeSwitch.setViewAvailable(airRecirculationSupported);
        if (airRecirculationSupported) {
            airRecirculationModeSwitch.updateView();
            airRecirculationModeSwitch.setVisibility(View.VISIBLE);
        } else {
            airRecirculationModeSwitch.setVisibility(View.GONE);
        }

        if (ventilationSupported && airRecirculationSupported) {
            ventilationModeSwitchLabel.setVisibility(View.VISIBLE);
            airReceirculationModeSwitchLabel.setVisibility(View.VISIBLE);
        } else {
            ventilationModeSwitchLabel.setVisibility(View.GONE);
            airReceirculationModeSwitchLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the heating and cooling indicator of the room.
     */
    private void updateHeatingCoolingIndicator() {
        // Any value other than the two icon states falls through to the default branch, which
        // hides both icons.
        switch (roomHeatingCoolingIndicatorState) {
            case HEATING_ICON:
                coolingIcon.setVisibility(View.GONE);
                heatingIcon.setVisibility(View.VISIBLE);
                break;
            case COOLING_ICON:
                coolingIcon.setVisibility(View.VISIBLE);
                heatingIcon.setVisibility(View.GONE);
                break;
            case NONE_ICON:
            default:
                coolingIcon.setVisibility(View.GONE);
                heatingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reconciles the passive cooling toggle with the reported state. During a polling boost, a
     * pending request counts as in flight: a matching report ends the boost and clears the
     * request, while a differing report keeps showing the desired position. Without a boost, the
     * report wins; if a request is still pending and differs, the change failed and a dialog is
     * shown. Example: the user turns the toggle on, reports say off during the boost, and the
     * toggle stays on. If the boost ends with the report still off, the dialog appears and the
     * toggle returns to off.
     */
    private void checkPassiveCoolingToogleState(boolean hasPassiveCoolingToogleState){
        // The boost is static state of GetTemperatureInformationService. It is shared with the
        // not-used toggle and the ventilation callbacks, so any of them can end it for the others.
        if (GetTemperatureInformationService.isPollingBoostActive()) {
            if (desiredPassiveCoolingToggleState != null && hasPassiveCoolingToogleState == desiredPassiveCoolingToggleState) {
                GetTemperatureInformationService.endPollingBoost();
                currentPassiveCoolingToggleState = hasPassiveCoolingToogleState;
                desiredPassiveCoolingToggleState = null;
            } else if (desiredPassiveCoolingToggleState != null) {
                currentPassiveCoolingToggleState = desiredPassiveCoolingToggleState;
            }
        } else {
            currentPassiveCoolingToggleState = hasPassiveCoolingToogleState;

            if (desiredPassiveCoolingToggleState != null && currentPassiveCoolingToggleState != desiredPassiveCoolingToggleState) {
                String title = getString(R.string.hint_title);
                String message = getString(R.string.hint_could_not_set_mode, room.getRoomName());
                DialogHelper.showInformationDialog(getActivity(), title, message);
            }
            // Cleared whether or not the request succeeded, so the toggle is re-enabled on the
            // next updateViews.
            desiredPassiveCoolingToggleState = null;
        }
    }
    /**
     * Changes the current {@link Switch} state according to the current {@link HeatingOperationMode}.
     * Checks if the current state of the {@link Switch} is the same as the desired that suppose to
     * be set and displays an information dialog if not.
     *
     * @param hasNotUsedState True if the room is in the not used state, otherwise false.
     */
    private void checkUsedToogleState(boolean hasNotUsedState) {
        // The same reconciliation as for passive cooling, applied to the not-used toggle. A
        // matching report during the boost confirms the change; after the boost, a pending
        // mismatch shows the "could not switch to unused" hint.
        if (GetTemperatureInformationService.isPollingBoostActive()) {
            if (desiredUsedToggleState != null && hasNotUsedState == desiredUsedToggleState) {
                GetTemperatureInformationService.endPollingBoost();
                currentUsedToggleState = hasNotUsedState;
                desiredUsedToggleState = null;
            } else if (desiredUsedToggleState != null) {
                // While the request is in flight, the toggle keeps the user's choice instead of
                // the older reported state.
                currentUsedToggleState = desiredUsedToggleState;
            }
        } else {
            currentUsedToggleState = hasNotUsedState;

            if (desiredUsedToggleState != null && currentUsedToggleState != desiredUsedToggleState) {
                String title = getString(R.string.hint_title);
                String message = getString(R.string.hint_could_not_switch_room_to_unused, room.getRoomName());
                DialogHelper.showInformationDialog(getActivity(), title, message);
            }
            // Always cleared here, so the toggle is enabled again after any settled or failed
            // request.
            desiredUsedToggleState = null;
        }
    }

    /**
     * Displays an information dialog if setting the {@link HeatingOperationMode} failed.
     *
     * @param event
     *         A {@link SetOperationModeEvent} containing information of the success of setting
     *         the operation mode.
     */
    @Subscribe
    public void onEvent(SetOperationModeEvent event) {
        // Only failures are reported; a successful change shows up through the next
        // RoomDetailsEvent.
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title),
                    getString(R.string.hint_could_not_set_mode, room.getRoomName()));
        }
    }

    /**
     * Informs the users with an information dialog if the {@link SetTemperatureService} failed to
     * set a new temperature.
     *
     * @param event
     *         A {@link SetTemperatureEvent} containing information of the success of setting the
     *         target temperature.
     */
    @Subscribe
    public void onEvent(SetTemperatureEvent event) {
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title),
                    getString(R.string.hint_could_not_set_value));
        }
    }

    /**
     * Opens the history of the room after an orientation change.
     *
     * @param event
     *         A {@link OrientationChangeEvent}.
     */
    @Subscribe
    public void onEvent(OrientationChangeEvent event) {
        // Opens the same history screen as the graphs menu entry, choosing the pane or the
        // activity by isTablet.
        startHistory(getBaseActivity(), isTablet(), room);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_room_detail, container, false);

        bigTempTv = (TextView) view.findViewById(R.id.big_temp_value);
        smallTempLabel = (TextView) view.findViewById(R.id.small_temp_label);
        smallTempTv = (TextView) view.findViewById(R.id.small_temp_value);
        jog = (JogView) view.findViewById(R.id.jog);
        operationModeTv = (TextView) view.findViewById(R.id.operation_mode_value);
        notUsedBar = view.findViewById(R.id.not_in_use_bar);
        notUsedToggle = (Switch) view.findViewById(R.id.not_used_toggle);
        notUsedIndicator = view.findViewById(R.id.schedule_indicator);
        passiveCoolingBar = view.findViewById(R.id.passive_cooling_bar);
        passiveCoolingToggle = (Switch) view.findViewById(R.id.passive_cooling_toggle);
        errorTriangleTitle = view.findViewById(R.id.error_triangle_title);
        errorTriangle = view.findViewById(R.id.error_triangle);
        errorTitle = view.findViewById(R.id.error_title);
        errorMessage = view.findViewById(R.id.error_text);
        heatingIcon = view.findViewById(R.id.ic_heating);
        coolingIcon = view.findViewById(R.id.ic_cooling);

        ventilationModeSwitchLabel = (TextView)view.findViewById(R.id.ventilation_mode_switch_label);
        ventilationModeSwitch = (SegmentedControlView) view.findViewById(R.id.ventilation_mode_switch);
        // Each switch gets its own callback, which sends that switch's mode for this room.
        ventilationModeSwitch.setCallback(new RoomVentialtionCallback());

        airReceirculationModeSwitchLabel = (TextView)view.findViewById(R.id.air_recirculation_mode_switch_label);
        airRecirculationModeSwitch = (SegmentedControlView) view.findViewById(R.id.air_recirculation_mode_switch);
        airRecirculationModeSwitch.setCallback(new RoomAirRecirculationCallback());

        // Records the choice as both current and desired. The toggle keeps the new position but is
        // disabled until a report confirms or rejects it in checkUsedToogleState.
        onUsedToggledListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentUsedToggleState = isChecked;
                desiredUsedToggleState = isChecked;
                OperationModeService.setOperationMode(
                        room.getRoomId(),
                        isChecked ? HeatingOperationMode.NOT_USED : HeatingOperationMode.USED);
                // The boost runs until checkUsedToogleState sees the matching state, or until the
                // boost ends on its own.
                GetTemperatureInformationService.startPollingBoost();

                // false redraws the toggle in its disabled state without moving the jog.
                updateViews(false);
                GAHelper.sendNotUsedToggledEvent();
            }
        };

        // Same pattern as the not-used listener, but for the room's passive cooling state.
        onPassiveCoolingToggledListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentPassiveCoolingToggleState = isChecked;
                desiredPassiveCoolingToggleState = isChecked;
                SetPassiveCoolingStateService.setPassiveCoolingState(room.getRoomId(),
                        desiredPassiveCoolingToggleState);
                GetTemperatureInformationService.startPollingBoost();
                updateViews(false);
                GAHelper.sendPassiveCoolingToggledEvent();
            }
        };
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The room comes from the hosting activity's intent, so every screen that opens this
        // fragment must put it under EXTRA_ROOM.
        room = (Room) getActivity().getIntent().getSerializableExtra(EXTRA_ROOM);

        // Missing boolean extras default to false, which hides the related features.
        apartmentPassiveCoolingSupported = getActivity().getIntent().getBooleanExtra(EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED, false);
        climateState = ClimateState.valueOf(getActivity().getIntent().getStringExtra(EXTRA_CLIMATE_STATE));
        coolingState = CoolingState.valueOf(getActivity().getIntent().getStringExtra(EXTRA_COOLING_STATE));
        ventilationSupported = getActivity().getIntent().getBooleanExtra(EXTRA_VENTILATION_SUPPORTED, false);
        airRecirculationSupported = getActivity().getIntent().getBooleanExtra(EXTRA_AIR_RECIRCULATION_SUPPORTED, false);

        // setupAllViews needs the room and the flags read above, so it must come after them.
        setHasOptionsMenu(true);
        setupAllViews();
        updateNavigation();
        // The tilt detector is enabled here once; onResume and onPause only pause and resume it.
        tiltDetector.init(getActivity());
        tiltDetector.enable();
    }

    @Override
    public void onResume() {
        super.onResume();
        tiltDetector.onResume();
        // true also redraws the big value and the jog, since data may have changed while the
        // fragment was paused.
        updateViews(true);
        // Polling is bound to the displayed room's id and is stopped again in onPause.
        startPolling();
        NotUsedScheduleService.refreshNotUsedSchedule(room);

        GAHelper.sendScreenViewEvent("Room detail");
    }

    /**
     * In case if room is not <code>null</code>, it will update the customized views of the current
     * room. Furthermore, it will update the menu option entries and all displayed information.
     *
     * @param updateTarget
     *         If the big temperature view and the jog should be updated as well.
     */
    private void updateViews(boolean updateTarget) {
        // With a null room nothing is drawn, and the views keep whatever state they had.
        if (room != null) {
            setupAllViews();
            // Invalidating the menu makes the framework rebuild it, so updateMenu runs against the
            // new room data.
            getActivity().invalidateOptionsMenu();
            updateOperationModeView();
            updateSmallTempView();
            if (updateTarget) {
                updateBigTempView();
            }
            updateNotInUseToogle();
            updatePassiveCoolingToogle();
            updateHeatingCoolingIndicator();
            updateVentilationModes();
        }
    }

    @Override
    public void onPause() {
        // Polling stops before super.onPause, so no further events are requested for a paused
        // screen.
        stopPolling();
        tiltDetector.onPause();
        super.onPause();
    }

    /**
     * Starts the polling of the following services:
     * <li>{@link GetTemperatureInformationService}</li>
     * <li>{@link GetVentilationInformationService}</li>
     */
    private void startPolling() {
        GetTemperatureInformationService.startPolling(room.getRoomId());
        GetVentilationInformationService.startPolling();
    }

    /**
     * Stops the polling of the following services:
     * <li>{@link GetTemperatureInformationService}</li>
     * <li>{@link GetVentilationInformationService}</li>
     */
    private void stopPolling() {
        GetTemperatureInformationService.stopPolling();
        GetVentilationInformationService.stopPolling();
    }

    /**
     * All available views will be set up to display, according to the
     * {@link HeatingControllerState} and {@link HeatingControllerMode}, if the room is not
     * <code>null</code>. Otherwise it will hide all views.
     */
    private void setupAllViews() {
        if (room == null) {
            hideAllViews();
            return;
        }

        // UNKNOWN, INTERNAL and EXTERNAL are the normal states; any other controller state takes
        // the default branch, which shows the error triangle and hides the controls.
        switch (room.getControllerState()) {
            case UNKNOWN:
            case INTERNAL:
            case EXTERNAL:
                hideErrorTriangle();
                // The cooling branch always returns, so the heating controller-mode switch below
                // never overrides its choices.
                if (coolingState == CoolingState.ENABLED) {
                    // A room with passive cooling only gets no jog and no not-in-use bar, just the
                    // temperatures and the passive cooling bar.
                    if (isOnlyPassiveCoolingSupportedInRoom()) {
                        hideJog();
                        hideNotInUseBar();
                        showBigTemp();
                        showSmallTemp();
                        showPassiveCoolingBar();
                        return;
                    }

                    // With COOLING_OFF there is no target to adjust, so the jog is hidden while
                    // the rest of the controls stay visible.
                    if (room.getOperationMode() == HeatingOperationMode.COOLING_OFF) {
                        hideJog();
                    } else {
                        showJog();
                    }

                    showNotInUseBar();
                    showBigTemp();
                    showSmallTemp();
                    showOperationMode();
                    if (room.isPassiveCoolingSupported()) {
                        showPassiveCoolingBar();
                    } else {
                        hidePassiveCoolingBar();
                    }
                    return;
                }
                hidePassiveCoolingBar();
                // Rooms with ventilation start with the jog and the bar hidden. The
                // controller-mode switch below can still show them again, for example for PID. The
                // hidden state lasts only through the default branch, which leaves these views
                // unchanged when ventilation is supported.
                if (ventilationSupported || airRecirculationSupported) {
                    hideJog();
                    hideNotInUseBar();
                    showBigTemp();
                    showSmallTemp();
                    hidePassiveCoolingBar();
                }

                switch (room.getControllerMode()) {
                    case PID:
                        showSmallTemp();
                        showJog();
                        showNotInUseBar();
                        showBigTemp();
                        showOperationMode();
                        break;
                    case FIXED_OFFSET:
                        // A reference room under FIXED_OFFSET has no jog and no not-in-use bar;
                        // other rooms in that mode keep both.
                        if (room.isReferenceRoom()) {
                            showSmallTemp();
                            hideJog();
                            hideNotInUseBar();
                        } else {
                            showSmallTemp();
                            showJog();
                            showNotInUseBar();
                        }
                        showBigTemp();
                        showOperationMode();
                        break;
                    case ZONE_FOLLOWER:
                        showJog();
                        showBigTemp();
                        hideNotInUseBar();
                        showSmallTemp();
                        showOperationMode();
                        break;
                    case MANUAL:
                        showJog();
                        showBigTemp();
                        hideNotInUseBar();
                        showSmallTemp();
                        showOperationMode();
                        break;
                    default:
                        // Without any ventilation to show, an unknown controller mode leaves
                        // nothing useful on screen, so the activity is closed.
                        if (!ventilationSupported && !airRecirculationSupported) {
                            hideAllViews();
                            getActivity().finish();
                        }
                        break;
                }
                break;
            default:
                // hideAllViews does not touch the passive cooling bar, the heating and cooling
                // icons or the ventilation switches, so those keep their previous state.
                showErrorTriangle();
                hideAllViews();
                break;
        }
    }

    /**
     * INVISIBLE keeps the layout space of the temperature, jog and mode views, while the
     * not-in-use bar is removed with GONE.
     */
    private void hideAllViews() {
        hideJog();
        hideBigTemp();
        hideNotInUseBar();
        hideSmallTemp();
        hideOperationMode();
    }

    private void updateSmallTempView() {
        // The guard checks the current temperature even in cooling, where a target or threshold is
        // shown instead; without a current temperature the line is left as it was.
        if (room != null && room.getCurrentTemp() != null) {
            Temp temp;

            // In cooling the small line shows a lower limit: the passive cooling threshold for
            // rooms with passive cooling only, otherwise the target. A control value is labelled
            // as an offset, and an invalid temperature gets the empty label.
            if (coolingState == CoolingState.ENABLED) {
                if (isOnlyPassiveCoolingSupportedInRoom()) {
                    temp = room.getPassiveCoolingThresholdTemp();
                } else {
                    temp = room.getTargetTemp();
                }

                int labelResId;
                if (!temp.isValid()) {
                    labelResId = R.string.empty;
                } else if (temp.isControlValue()) {
                    labelResId = R.string.label_minimal_offset;
                } else {
                    labelResId = R.string.label_minimal_temp;
                }
                smallTempLabel.setText(labelResId);
            } else {
                // Heating shows the measured temperature, and the label is blanked when that
                // temperature is invalid.
                temp = room.getCurrentTemp();
                smallTempLabel.setText(temp.isValid() ? R.string.label_measured_temp : R.string.empty);
            }

            smallTempTv.setText(temp.getFormattedValue());
        }
    }

    /**
     * Updates the displayed information in the big temperature view. If cooling is enabled, the
     * big temperature view will display the current temperature. Otherwise, the view will display
     * the target temperature. The jog is set to the same value.
     */
    private void updateBigTempView() {
        // In cooling, the big value and the jog show the measured temperature; in heating they
        // show the target.
        if (room != null && room.getCurrentTemp() != null) {
            Temp temp;
            if(coolingState == CoolingState.ENABLED){
                temp = room.getCurrentTemp();
            }else{
                temp = room.getTargetTemp();
            }
            // The jog is set to the same value as the big text, using the range that showJog chose
            // earlier.
            updateJog(temp.getValue());
            bigTempTv.setText(temp.getFormattedValue());
        }
    }

    /**
     * Hides the jog if it is displayed. Removes the {@link JogView.JogListener}.
     */
    private void hideJog() {
        jog.setShowJog(false);
        // Removing the listener makes sure a hidden jog can never send a target temperature.
        jog.setKnobListener(null);
    }

    /**
     * Shows the jog if it is not displayed yet. Implements the listener for the jog view.
     */
    private void showJog() {
        // ZONE_FOLLOWER is checked first, so a follower always gets the -100 to 300 range, even if
        // its target is a control value. Otherwise control values get 0 to 100, and plain
        // temperatures get 3 to 35.
        if (room.getControllerMode() == HeatingControllerMode.ZONE_FOLLOWER) {
            startValue = START_VALUE_OFFSET;
            valueRange = VALUE_RANGE_OFFSET;
        } else if (room.getTargetTemp().isControlValue()) {
            startValue = START_VALUE_PERCENT;
            valueRange = VALUE_RANGE_PERCENT;
        } else {
            startValue = (int) START_VALUE_CELSIUS;
            valueRange = (int) VALUE_RANGE_CELSIUS;
        }
        jog.setShowJog(true);
        jog.setKnobListener(new JogView.JogListener() {

            @Override
            public void onKnobChanged(float percent) {
		// This only previews the value in the big text while the knob moves; nothing is sent.
		// Example: in the Celsius range, knob 0.5 shows 3 + 32 × 0.5 = 19.
		float newValue = startValue + valueRange * percent;
                Temp newTemp = room.getTargetTemp().withNewValue(newValue);
                bigTempTv.setText(newTemp.getFormattedValue());
            }

            @Override
            public void onKnobChangefinished(float percent) {
                // The value is sent once, when the knob is released. The control-value flag tells
                // the service whether the number is a temperature or a control value.
                float newValue = startValue + valueRange * percent;
                SetTemperatureService.setTargetTemperature(room.getRoomId(), newValue,
                        room.getTargetTemp().isControlValue());
		GAHelper.sendTargetTempChangedEvent();
            }
        });
    }

    private void showBigTemp() {
        // The dividers are looked up from the fragment's view, so this works only after
        // onCreateView has returned.
        getView().findViewById(R.id.big_temp_divider_top).setVisibility(View.VISIBLE);
        bigTempTv.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.big_temp_divider_bottom).setVisibility(View.VISIBLE);
    }

    private void hideBigTemp() {
        getView().findViewById(R.id.big_temp_divider_top).setVisibility(View.INVISIBLE);
        bigTempTv.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.big_temp_divider_bottom).setVisibility(View.INVISIBLE);
    }

    private void showSmallTemp() {
        getView().findViewById(R.id.small_temp_label).setVisibility(View.VISIBLE);
        smallTempTv.setVisibility(View.VISIBLE);
    }

    private void hideSmallTemp() {
        getView().findViewById(R.id.small_temp_label).setVisibility(View.INVISIBLE);
        smallTempTv.setVisibility(View.INVISIBLE);
    }

    private void showOperationMode() {
        getView().findViewById(R.id.operation_mode_label).setVisibility(View.VISIBLE);
        operationModeTv.setVisibility(View.VISIBLE);
    }

    private void hideOperationMode() {
        getView().findViewById(R.id.operation_mode_label).setVisibility(View.INVISIBLE);
        operationModeTv.setVisibility(View.INVISIBLE);
    }

    private void hideNotInUseBar() {
        notUsedBar.setVisibility(View.GONE);
    }

    private void hidePassiveCoolingBar() {
        passiveCoolingBar.setVisibility(View.GONE);
    }

    private void showErrorTriangle() {
        errorTriangleTitle.setVisibility(View.VISIBLE);
        errorTriangle.setVisibility(View.VISIBLE);
        errorTitle.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
    }

    private void hideErrorTriangle() {
        // The triangle views become INVISIBLE and keep their space, while the title and text are
        // removed with GONE.
        errorTriangleTitle.setVisibility(View.INVISIBLE);
        errorTriangle.setVisibility(View.INVISIBLE);
        errorTitle.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the whole not in use bar where user can directly enable/disable the {@link
     * HeatingOperationMode} and open the {@link RoomDetailNotInUseActivity} and fragment.
     */
    private void showNotInUseBar() {
        notUsedBar.setVisibility(View.VISIBLE);
        // A click anywhere on the bar opens the not-in-use schedule, while the toggle inside it
        // changes the mode directly.
        notUsedBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startNotInUseSchedule();
            }
        });
        // The listener is reattached here because updateNotInUseToogle detaches it while setting
        // the position.
        notUsedToggle.setOnCheckedChangeListener(onUsedToggledListener);
    }

    /**
     * Shows the whole passive cooling bar where user can directly enable/disable the passive
     * cooling of the room.
     */
    private void showPassiveCoolingBar() {
        passiveCoolingBar.setVisibility(View.VISIBLE);
        // Only the listener is reattached here; the toggle position is set by
        // updatePassiveCoolingToogle.
        passiveCoolingToggle.setOnCheckedChangeListener(onPassiveCoolingToggledListener);
    }

    private void updateOperationModeView() {
        // A follower room's own mode is not shown. Refreshing the followed room leads to a
        // RoomDetailsEvent for that room, and onEvent then writes the "follow" text with its name.
        if (room.getControllerMode() == HeatingControllerMode.ZONE_FOLLOWER) {
            GetTemperatureInformationService.refreshTemperatureInformation(room.getFollowingRoomId());
        } else if (isOnlyPassiveCoolingSupportedInRoom()) {
            if (room.getPassiveCoolingState() == ZonePassiveCoolingState.ENABLED) {
                operationModeTv.setText(R.string.label_passive_cooling);
            } else {
                operationModeTv.setText(R.string.mode_cooling_off);
            }
        } else if (room.getControllerMode() == HeatingControllerMode.MANUAL) {
            operationModeTv.setText(R.string.mode_manual);
        } else if (room.getControllerMode() == HeatingControllerMode.FIXED_OFFSET && room.isReferenceRoom()) {
            operationModeTv.setText(R.string.mode_reference_room);
        } else {
            // If the mode's string resource is missing, the raw id is shown behind "@" instead of
            // letting getString throw.
            int modeNameResId = room.getOperationMode().getModeNameResId();
            try {
                operationModeTv.setText(getResources().getString(modeNameResId));
            } catch (Resources.NotFoundException ex) {
                operationModeTv.setText("@" + modeNameResId);
            }
        }
    }

    /**
     * Inverse of the knob mapping in showJog. For example, 19 in the Celsius range gives (19 − 3)
     * / 32 = 0.5, and control value 40 gives 40 / 100 = 0.4. Followers and Celsius use the same
     * formula, but with the start and range that showJog stored.
     */
    private void updateJog(float newValue) {
        float newValuePercent;
        if (room.getControllerMode() == HeatingControllerMode.ZONE_FOLLOWER) {
            newValuePercent = (newValue - startValue) / (float) valueRange;
        } else if (room.getTargetTemp().isControlValue()) {
            newValuePercent = newValue / VALUE_RANGE_PERCENT;
        } else {
            newValuePercent = (newValue - startValue) / (float) valueRange;
        }
        jog.setValue(newValuePercent);
    }

    private void updateNotInUseToogle() {
        // The toggle is disabled while a change is pending, so a second request cannot start
        // before the first is settled.
        notUsedToggle.setEnabled(desiredUsedToggleState == null);
        // The listener is detached so that setChecked does not fire it and send an operation mode
        // request back to the controller.
        notUsedToggle.setOnCheckedChangeListener(null);
        notUsedToggle.setChecked(currentUsedToggleState);
        notUsedToggle.setOnCheckedChangeListener(onUsedToggledListener);
    }

    private void updatePassiveCoolingToogle() {
        // Same as the not-used toggle: disabled while pending, and updated with the listener
        // detached so no passive cooling request is sent.
        passiveCoolingToggle.setEnabled(desiredPassiveCoolingToggleState == null);
        passiveCoolingToggle.setOnCheckedChangeListener(null);
        passiveCoolingToggle.setChecked(currentPassiveCoolingToggleState);
        passiveCoolingToggle.setOnCheckedChangeListener(onPassiveCoolingToggledListener);
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected String getTitleString() {
        // Uses the app name until a room is available, then the room's name.
        return room == null ? getString(R.string.app_name) : room.getRoomName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.room_detail, menu);
        // The entries are adjusted right after inflation, and again in onPrepareOptionsMenu.
        updateMenu(menu);
    }

    private void updateMenu(Menu menu) {
        // Both entries are hidden for a FIXED_OFFSET reference room, for an EMERGENCY controller,
        // or for OFF, ZONE_FOLLOWER and MANUAL while cooling is disabled. In cooling without
        // active cooling, only the schedule entry is hidden.
        if ((room.getControllerMode() == HeatingControllerMode.FIXED_OFFSET && room.isReferenceRoom()) ||
                room.getControllerState() == HeatingControllerState.EMERGENCY || (noMenuControllerModes.contains(room.getControllerMode()) && coolingState == CoolingState.DISABLED)) {
            menu.findItem(R.id.action_default_values).setVisible(false);
            menu.findItem(R.id.action_schedule_usage).setVisible(false);
        } else if (coolingState == CoolingState.ENABLED && !room.isActiveCoolingSupported()) {
            menu.findItem(R.id.action_schedule_usage).setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go to the superclass, whose answer is returned instead of true.
        boolean consumed = true;
        int id = item.getItemId();
        if (id == R.id.action_default_values) {
            startDefaultValues();
        } else if (id == R.id.action_schedule_usage) {
            startNotInUseSchedule();
        } else if (id == R.id.action_show_graphs) {
            startHistory(getBaseActivity(), isTablet(), room);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Start {@link RoomDetailDefaultValuesFragment} as a fragment or {@link
     * RoomDetailDefaultValuesActivity} as a new activity.
     */
    private void startDefaultValues() {
        // On tablets the fragment opens in the secondary pane without extras. On phones the room
        // and the apartment flag travel in the intent.
        if (isTablet()) {
            RoomDetailDefaultValuesFragment fragment = new RoomDetailDefaultValuesFragment();
            getBaseActivity().showSecondaryFragment(fragment, true);
        } else {
            Intent intent = new Intent(getApplicationContext(), RoomDetailDefaultValuesActivity.class);
            intent.putExtra(EXTRA_ROOM, room);
            intent.putExtra(EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED, apartmentPassiveCoolingSupported);
            startActivity(intent);
        }
    }

    /**
     * Start {@link RoomDetailNotInUseFragment} as a fragment or {@link
     * RoomDetailNotInUseActivity} as a new activity.
     */
    private void startNotInUseSchedule() {
        // Same split as startDefaultValues; the phone activity receives only the room.
        if (isTablet()) {
            RoomDetailNotInUseFragment fragment = new RoomDetailNotInUseFragment();
            getBaseActivity().showSecondaryFragment(fragment, true);
        } else {
            Intent intent = new Intent(getApplicationContext(), RoomDetailNotInUseActivity.class);
            intent.putExtra(EXTRA_ROOM, room);
            startActivity(intent);
        }
    }

    /**
     * Start {@link RoomHistoryFragment} as a fragment or {@link RoomHistoryActivity} as a new
     * activity.
     *
     * @param activity
     *         The current activity of the app.
     * @param isTablet
     *         Indicates if the screen is a tablet-screen otherwise is a phone-screen
     * @param room
     *         The information about the current displayed room.
     */
    static void startHistory(BaseActivity activity, boolean isTablet, Room room) {
        // Static, with the activity passed in, so the history can be opened from this fragment's
        // events and menu alike.
        if (isTablet) {
            RoomHistoryFragment fragment = new RoomHistoryFragment();
            activity.showSecondaryFragment(fragment, true);
        } else {
            Intent intent = new Intent(activity, RoomHistoryActivity.class);
            intent.putExtra(EXTRA_ROOM, room);
            activity.startActivity(intent);
        }
    }

    private boolean isOnlyPassiveCoolingSupportedInRoom() {
        // True only with cooling enabled in a room that supports passive but not active cooling;
        // outside cooling it is always false.
        return coolingState == CoolingState.ENABLED && room.isPassiveCoolingSupported() && !room.isActiveCoolingSupported();
    }

    /**
     * Connects the ventilation switch to the services. Selecting a mode sends it for this room,
     * and the switch can check and end the shared polling boost through the last two methods.
     */
    private class RoomVentialtionCallback implements SegmentedControlView.Callback {
        @Override
        public void visibility(int visibility) {

        }

        @Override
        public void click(int mode) {
            // The boost starts before the request, so the new mode is polled back sooner.
            GetTemperatureInformationService.startPollingBoost();
            SetVentilationModeService.setRoomVentilationMode(room.getRoomId(), mode);
            // The mode number is reported as a string.
            GAHelper.sendRoomVentilationModeChangedEvent(mode + "");
        }

        @Override
        public boolean isPollingBoostActive() {
            return GetTemperatureInformationService.isPollingBoostActive();
        }

        @Override
        public void endPollingBoost() {
            GetTemperatureInformationService.endPollingBoost();
        }
    }

    /**
     * Same as the ventilation callback, but it sends the air recirculation mode for this room.
     */
    private class RoomAirRecirculationCallback implements SegmentedControlView.Callback {
        @Override
        public void visibility(int visibility) {
        }

        @Override
        public void click(int mode) {
            GetTemperatureInformationService.startPollingBoost();
            SetVentilationModeService.setRoomAirRecirculationMode(room.getRoomId(), mode);
            GAHelper.sendRoomAirRecirculationModeChangedEvent(mode + "");
        }

        @Override
        public boolean isPollingBoostActive() {
            return GetTemperatureInformationService.isPollingBoostActive();
        }

        @Override
        public void endPollingBoost() {
            GetTemperatureInformationService.endPollingBoost();
        }
    }
}
