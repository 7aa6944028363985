/*
 * Hosts the room options screen, a draggable room list with a manual-mode switch per room,
 * configured by the climate state passed in the arguments. Each resume asks the heating service to
 * refresh, and the resulting ApartmentHeatingInformationChangedEvent hands the rooms to the
 * adapter. A failed SetControllerModeEvent shows a hint dialog. In passive cooling the switches
 * are disabled and a header note explains why.
 */
package com.galterel.heating.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.SetControllerModeEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.eventbus.Subscribe;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.util.List;

public class SettingsRoomOptionsFragment extends BaseFragment {

    private SettingsRoomOptionsAdapter adapter;

    public static SettingsRoomOptionsFragment newInstance(ClimateState climateState) {
        SettingsRoomOptionsFragment f = new SettingsRoomOptionsFragment();
        Bundle args = new Bundle();
        // The enum is stored by name. getClimateState turns it back with valueOf, so this argument
        // must be present.
        args.putString("EXTRA_CLIMATE_STATE", climateState.name());
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_room_options, container, false);
    }

    @Subscribe
    public void onEvent(ApartmentHeatingInformationChangedEvent event) {
        // A failed load just requests another refresh, whose result arrives as another event of
        // this type.
        if (!event.isSuccess()) {
            GetHeatingInformationService.refreshApartmentHeatingInformation();
        } else {
            final List<Room> newRooms = event.getRooms(false);
            // A null or empty room list leaves the adapter showing its previous rooms.
            if (newRooms != null && !newRooms.isEmpty()) {
                // The event may arrive off the main thread, while setRooms swaps the cursor and
                // notifies the list, which has to happen on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setRooms(newRooms);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(SetControllerModeEvent event) {
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title), getString(R.string.hint_could_not_set_manual_mode));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DragSortListView lv = (DragSortListView) getView().findViewById(R.id.drag_drop_list);

        SimpleFloatViewManager simpleFloatViewManager =
                new SimpleFloatViewManager(lv);
        simpleFloatViewManager.setBackgroundColor(Color.TRANSPARENT);
        lv.setFloatViewManager(simpleFloatViewManager);

        ClimateState climateState = getClimateState();
        // Passive cooling disables every manual-mode switch in the adapter.
        adapter = new SettingsRoomOptionsAdapter(getActivity(), climateState == ClimateState.PASSIVE_COOLING);

        // Builds a first cursor from the adapter's still empty room list; the rooms arrive later
        // through onEvent.
        adapter.refreshCursor();

        // Older Android versions require headers to be added before setAdapter, so this order is
        // kept.
        lv.addHeaderView(createHeader(lv));

        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the load whose event fills the list again each time the screen returns.
        GetHeatingInformationService.refreshApartmentHeatingInformation();
        GAHelper.sendScreenViewEvent("Room options");
    }

    private View createHeader(ListView list) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_room_options_header, list, false);
        View textManualModeUnavailable = view.findViewById(R.id.text_manual_mode_unavailable);
        ClimateState climateState = getClimateState();
        // The note that manual mode is unavailable appears only in passive cooling, matching the
        // disabled switches.
        if (climateState != ClimateState.PASSIVE_COOLING) {
            textManualModeUnavailable.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_room_options;
    }

    private ClimateState getClimateState() {
        return ClimateState.valueOf(getArguments().getString("EXTRA_CLIMATE_STATE"));
    }

}
