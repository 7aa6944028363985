/*
 * Builds one row per configured operation mode from the room in the intent, then keeps the rows in
 * step with the server: each resume asks for the room's details, a matching RoomDetailsEvent
 * replaces the room and rebuilds the rows, and each answer to a sent value either asks again or
 * shows an error. The rows send nothing themselves; a row's ValueSender holds the call that sets
 * its value.
 */
package com.galterel.heating.ui.rooms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.heating.cloud_1_1.GetTemperatureInformationService;
import com.galterel.heating.data.heating.cloud_1_1.OperationModeService;
import com.galterel.heating.data.heating.cloud_1_1.SetPassiveCoolingStateService;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.ZonePassiveCoolingState;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.RoomDetailsEvent;
import com.galterel.heating.events.SetOperationModeValueEvent;
import com.galterel.heating.events.SetPassiveCoolingState;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

/**
 * Lists the room's default target value per operation mode and, when the apartment and the room
 * support passive cooling, its passive cooling threshold. A tap on a row picks a new value within
 * the ranges and steps of {@link RoomDetailFragment} and sends it.
 */
public class RoomDetailDefaultValuesFragment extends BaseFragment {

    /**
     * First from the intent, later replaced on the UI thread by the server's copy; the senders
     * read this field when they send, not when their row was built.
     */
    private Room room;

    /**
     * False unless the intent says otherwise, which hides the passive cooling row.
     */
    private boolean apartmentPassiveCoolingSupported;

    private LinearLayout list;

    /**
     * Sends the value picked for one row.
     */
    private interface ValueSender {
        void send(Temp newTemp);
    }

    /**
     * Shows the values the server reports for this room.
     */
    @Subscribe
    public void onEvent(final RoomDetailsEvent event) {
        // Events for other rooms and failures are ignored; the room and rows change on the UI
        // thread since the bus delivers on the posting thread.
        if (event.isSuccess() && event.getRoom() != null && event.getRoom().getRoomId() == room.getRoomId()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    room = event.getRoom();
                    refreshRows();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(SetOperationModeValueEvent event) {
        onValueSent(event.isSuccess());
    }

    @Subscribe
    public void onEvent(SetPassiveCoolingState event) {
        onValueSent(event.isSuccess());
    }

    /**
     * Reloads the room after a value was set, so the rows show what the server holds.
     */
    private void onValueSent(boolean success) {
        if (success) {
            GetTemperatureInformationService.refreshTemperatureInformation(room.getRoomId());
        } else {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title),
                    getString(R.string.hint_could_not_set_value));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_detail_default_values, container, false);
        list = (LinearLayout) view.findViewById(R.id.default_values_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, since onResume, which comes after, needs the room id.
        room = (Room) getActivity().getIntent().getSerializableExtra(EXTRA_ROOM);
        apartmentPassiveCoolingSupported = getActivity().getIntent().getBooleanExtra(
                RoomDetailFragment.EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED, false);
        refreshRows();
    }

    @Override
    public void onResume() {
        super.onResume();
        GetTemperatureInformationService.refreshTemperatureInformation(room.getRoomId());
        GAHelper.sendScreenViewEvent("Room default values");
    }

    private void refreshRows() {
        // Rows are rebuilt from scratch on each refresh, so a mode the server no longer lists
        // disappears.
        list.removeAllViews();
        // One row per map entry, in the map's iteration order.
        for (Map.Entry<HeatingOperationMode, Temp> entry : room.getConfiguredOperationModes().entrySet()) {
            final HeatingOperationMode mode = entry.getKey();
            String label = getString(mode.getModeNameResId());
            // Cooling modes share their names with the heating modes.
            if (mode.isActiveCoolingState()) {
                // Wraps the shared name in the cooling label format, so the two rows can be told
                // apart.
                label = getString(R.string.default_value_cooling_mode, label);
            }
            addRow(label, entry.getValue(), new ValueSender() {
                @Override
                public void send(Temp newTemp) {
                    // mode is the loop's final local, so each row sets its own mode.
                    OperationModeService.setOperationModeValue(room.getRoomId(), mode, newTemp);
                }
            });
        }
        // Needs both the apartment flag from the intent and the room's own support.
        if (apartmentPassiveCoolingSupported && room.isPassiveCoolingSupported()) {
            addRow(getString(R.string.label_passive_cooling_threshold), room.getPassiveCoolingThresholdTemp(),
                    new ValueSender() {
                        @Override
                        public void send(Temp newTemp) {
                            // Sends the current enabled state with the threshold, read from room
                            // at the time of the tap.
                            SetPassiveCoolingStateService.setPassiveCoolingThresholdTemperature(room.getRoomId(),
                                    newTemp, room.getPassiveCoolingState() == ZonePassiveCoolingState.ENABLED);
                        }
                    });
        }
    }

    private void addRow(final String label, final Temp temp, final ValueSender sender) {
        // Inflating against list gives the row its layout parameters; false leaves adding to
        // addView below.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_room_detail_default_values_item, list, false);
        ((TextView) row.findViewById(R.id.label)).setText(label);
        ((TextView) row.findViewById(R.id.value)).setText(temp.getFormattedValue());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from temp, the value this row was built with.
                showPicker(label, temp, sender);
            }
        });
        list.addView(row);
    }

    /**
     * Offers every value from the start of the range to its end in steps: Celsius for
     * temperatures, percent for control values. An invalid value opens at the start.
     */
    private void showPicker(String title, final Temp temp, final ValueSender sender) {
        final boolean percent = temp.isControlValue();
        final float start = percent ? RoomDetailFragment.START_VALUE_PERCENT : RoomDetailFragment.START_VALUE_CELSIUS;
        final float step = percent ? RoomDetailFragment.STEP_PERCENT : RoomDetailFragment.STEP_CELSIUS;
        float range = percent ? RoomDetailFragment.VALUE_RANGE_PERCENT : RoomDetailFragment.VALUE_RANGE_CELSIUS;

        // Both ends are included: a range of 10 in steps of 0.5 gives 20 steps and 21 labels;
        // round absorbs float error in the division.
        String[] labels = new String[Math.round(range / step) + 1];
        for (int i = 0; i < labels.length; i++) {
            // Labels come from withNewValue, so they are formatted the way the rows are.
            labels[i] = temp.withNewValue(valueAt(start, step, i)).getFormattedValue();
        }
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        // The index nearest the current value: with start 5 and step 0.5, a value of 21 selects
        // index 32.
        picker.setValue(Math.round((temp.getValue() - start) / step));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the value at the chosen index, rebuilt by valueAt, not the text of
                        // its label.
                        sender.send(temp.withNewValue(valueAt(start, step, picker.getValue())));
                        GAHelper.sendDefaultTempChangedEvent();
                    }
                })
                .show();
    }

    /**
     * Rounded to tenths, the finest step, so that adding 0.1 steps sends 21.0 and not 20.999998.
     */
    private static float valueAt(float start, float step, int index) {
        // Example: start 5, step 0.1 and index 3 give about 5.3 with float error; times 10 rounds
        // to 53, so the float nearest 5.3 is returned.
        return Math.round((start + index * step) * 10) / 10F;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_default_values;
    }
}
