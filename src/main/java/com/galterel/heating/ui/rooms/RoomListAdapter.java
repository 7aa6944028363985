/*
 * Supplies one row per room to a list view. Its data comes in through the setters: the room list,
 * a ventilation map and the apartment's climate and cooling states. Callers set the data and then
 * call notifyDataSetChanged, and getView reads all of it each time a row is bound, reusing a
 * recycled row when one is given. Every optional part of a row is shown or hidden on each bind, so
 * a recycled row never keeps the state of another room.
 */
package com.galterel.heating.ui.rooms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.dto.Humidity;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.VentilationInformationChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the room list: per room its name, operation mode, current temperature, target, humidity
 * where known, whether it is ventilated, and a heating or cooling icon when the apartment heats or
 * cools and the room takes part.
 */
public class RoomListAdapter extends BaseAdapter {

    private final Activity activity;

    /**
     * Starts empty so the list can be shown before any data arrives.
     */
    private List<Room> rooms = new ArrayList<Room>();

    /**
     * Keyed by room id; getView looks up each room's entry here.
     */
    private Map<Integer, VentilationInformationChangedEvent.ZoneVentilationInformation> ventilationPerZone =
            new HashMap<Integer, VentilationInformationChangedEvent.ZoneVentilationInformation>();

    /**
     * Both states stay UNKNOWN until they are set, and UNKNOWN never shows a heating or cooling
     * icon.
     */
    private ClimateState climateState = ClimateState.UNKNOWN;

    private CoolingState coolingState = CoolingState.UNKNOWN;

    public RoomListAdapter(final Activity activity) {
        this.activity = activity;
    }

    /**
     * The lists are kept, not copied; call notifyDataSetChanged after they change.
     */
    public void setRoomList(final List<Room> rooms,
                            final Map<Integer, VentilationInformationChangedEvent.ZoneVentilationInformation> ventilationPerZone) {
        this.rooms = rooms;
        this.ventilationPerZone = ventilationPerZone;
    }

    public void setClimateState(final ClimateState climateState) {
        this.climateState = climateState;
    }

    public void setCoolingState(final CoolingState coolingState) {
        this.coolingState = coolingState;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Room getItem(final int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The room id serves as the row id.
        return rooms.get(position).getRoomId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row may still show another room, which is why every view below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_room, parent, false);
        }
        final Room room = getItem(position);

        ((TextView) convertView.findViewById(R.id.room_name)).setText(room.getRoomName());
        ((TextView) convertView.findViewById(R.id.room_mode)).setText(room.getOperationMode().getModeNameResId());
        ((TextView) convertView.findViewById(R.id.room_current_temp)).setText(format(room.getCurrentTemp()));

        final TextView targetTv = (TextView) convertView.findViewById(R.id.room_target_temp);
        final String target = format(room.getTargetTemp());
        targetTv.setText(activity.getString(R.string.room_list_target, target));
        // Hidden when format gives an empty string, as it does for a null target, so the label
        // never shows without a value.
        targetTv.setVisibility(target.isEmpty() ? View.GONE : View.VISIBLE);

        final TextView humidityTv = (TextView) convertView.findViewById(R.id.room_humidity);
        final Humidity humidity = room.getHumidity();
        if (humidity != null && humidity.isValid()) {
            humidityTv.setText(activity.getString(R.string.room_list_humidity, humidity.getFormattedValue()));
            humidityTv.setVisibility(View.VISIBLE);
        } else {
            humidityTv.setVisibility(View.GONE);
        }

        // The room id is boxed to look up the Integer key; a room missing from the map gets no
        // ventilation icon.
        final VentilationInformationChangedEvent.ZoneVentilationInformation ventilation =
                ventilationPerZone.get(room.getRoomId());
        convertView.findViewById(R.id.room_ventilation).setVisibility(
                ventilation != null && ventilation.isVentilationSupported() ? View.VISIBLE : View.GONE);

        // Heating takes precedence: if both apply, only the heating icon shows. Example: state
        // HEATING with a room that supports heating, plus cooling ENABLED and passive cooling
        // supported, shows the heating icon only.
        final boolean heating = climateState == ClimateState.HEATING && room.isHeatingSupported();
        final boolean cooling = coolingState == CoolingState.ENABLED
                && (room.isActiveCoolingSupported() || room.isPassiveCoolingSupported());
        convertView.findViewById(R.id.room_heating).setVisibility(heating ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.room_cooling).setVisibility(cooling && !heating ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * A room may have no value yet: that shows as empty, like an invalid one.
     */
    private String format(final Temp temp) {
        return temp == null ? "" : temp.getFormattedValue();
    }
}
