/*
 * Backs a drag-and-sort list of rooms for the active server. Each room becomes a cursor row whose
 * _id is its index in the room list and whose value column holds the room name, shown with a
 * manual-mode switch. After a drag or a removal, each room's sortingPos is set to its new row
 * position, the list is resorted and saved through RoomListStore, and the cursor is rebuilt.
 */
package com.galterel.heating.ui.settings;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.app.RoomListStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_1_1.ControllerModeService;
import com.galterel.heating.dto.Room;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.Collections;
import java.util.List;

class SettingsRoomOptionsAdapter extends SimpleDragSortCursorAdapter {

    /**
     * Row i of the current cursor stands for rooms.get(i); updateDb and getView depend on this
     * alignment.
     */
    private List<Room> rooms = Lists.newArrayList();

    /**
     * When true, every row's switch is disabled and no listener is attached.
     */
    private boolean coolingEnabled;

    public SettingsRoomOptionsAdapter(Activity activity, boolean coolingEnabled) {
        // Starts without a cursor; the first one comes from refreshCursor.
        super(activity, R.layout.fragment_settings_room_options_item, null, new String[]{"value"},
                new int[]{R.id.room_name}, FLAG_REGISTER_CONTENT_OBSERVER);
        this.coolingEnabled = coolingEnabled;

    }

    @Override
    public void drop(int from, int to) {
        super.drop(from, to);
        // The library has only remapped list positions. Saving first and then rebuilding the
        // cursor from the resorted list makes row index and room index match again.
        updateDb();
        refreshCursor();
    }

    @Override
    public void remove(int which) {
        super.remove(which);
        updateDb();
        refreshCursor();
    }

    public synchronized void setRooms(List<Room> rooms) {
        // Keeps the given list itself, so later sortingPos updates and sorting also change the
        // caller's list.
        this.rooms = rooms;
        refreshCursor();
    }

    private void updateDb() {
        // Does nothing when the cursor has no rows. Each cursor row's room gets its position after
        // the drag. For example, dragging row 0 below rows 1 and 2 gives room 0 sortingPos 2, and
        // gives rooms 1 and 2 sortingPos 0 and 1.
        if (mCursor.moveToLast()) {
            do {
                int oldPos = mCursor.getPosition();
                int newPos = getListPosition(oldPos);
                rooms.get(oldPos).sortingPos = newPos;
            } while (mCursor.moveToPrevious());
            Collections.sort(rooms, Room.COMPARATOR);
            String serverId = Connection.getActiveConnectionData().getServerId();
            RoomListStore.updateRoomSorting(serverId, rooms);
        }
    }

    private synchronized MatrixCursor getCursorFromRoomList() {
        String activeServerId = Connection.getActiveConnectionData().getServerId();
        RoomListStore.sortRoomList(activeServerId, rooms);
        MatrixCursor mc = null;
        // Without an active server id no cursor is built and null is returned, so the list shows
        // no rows.
        if (!Strings.isNullOrEmpty(activeServerId)) {
            mc = new MatrixCursor(new String[]{"_id", "value"});
            for (int i = 0; i < rooms.size(); i++) {
                mc.newRow()
                        .add(i)
                        .add(rooms.get(i).getRoomName());
            }
        }
        return mc;
    }

    public void refreshCursor() {
        this.swapCursor(getCursorFromRoomList());
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        Switch manualModeSwitch = (Switch) view.findViewById(R.id.manual_mode_switch);

        if (coolingEnabled) {
            manualModeSwitch.setEnabled(false);
        } else {
            final Room room = rooms.get(position);
            // Removes a recycled view's old listener before setting the checked state, so binding
            // doesn't fire a toggle for the room this view showed before.
            manualModeSwitch.setOnCheckedChangeListener(null);
            manualModeSwitch.setChecked(room.isManualMode());
            manualModeSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Passes the negated checked value to the controller service, then
                            // mirrors the new state on the local room.
                            ControllerModeService.setManualControllerMode(room, !isChecked);
                            room.setManualMode(isChecked);
                            GAHelper.sendManualModeToggledEvent();
                        }
                    });

            manualModeSwitch.setEnabled(room.isManualControlSupported());
        }

        return view;
    }

}
