/*
 * Shows up to six mode buttons in a row, filled from a list of modes and kept in step with a mode
 * the user picked and the mode the backend reports. Callers supply modes through updateModes and
 * state through updateState or checkVentilationMode, then call updateView to redraw; none of these
 * redraw by themselves. A click marks the mode as desired, shows the spinner and informs the
 * callback. checkVentilationMode clears the desired mode once the backend confirms it or polling
 * boost is inactive. A button's tag holds its mode id, and a button without a tag is unused.
 */
package com.galterel.heating.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.dto.Mode;
import com.google.common.collect.Lists;

import java.util.List;

public class SegmentedControlView extends RelativeLayout {

    private static final String TAG = SegmentedControlView.class.getSimpleName();

    /**
     * click receives the chosen mode id, and visibility mirrors showing or hiding the bar. The
     * polling-boost pair lets checkVentilationMode decide whether to keep waiting for the backend
     * and when to stop.
     */
    public interface Callback {
        void click(int modeId);

        void visibility(int visibility);

        boolean isPollingBoostActive();

        void endPollingBoost();
    }

    private LinearLayout buttonContainer;

    private TextView buttonModeLeft;
    private TextView buttonModeSecond;
    private TextView buttonModeThird;
    private TextView buttonModeFourth;
    private TextView buttonModeSixth;
    private TextView buttonModeRight;

    private LinearLayout iconBar;
    private View progress;

    /**
     * Until set to true, updateView hides the whole bar.
     */
    private boolean viewIsAvailable = false;
    /**
     * Either id may be null. A non-null desiredModeId means a chosen mode is still pending; it
     * shows the spinner and wins over currentModeId when a button is selected.
     */
    private Integer currentModeId;
    private Integer desiredModeId;

    private List<Mode> allModes = Lists.newArrayList();

    private Callback mCallback;

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void updateState(Integer desiredModeId, Integer currentModeId) {
        this.desiredModeId = desiredModeId;
        this.currentModeId = currentModeId;
    }

    public void updateModes(List<Mode> newModes) {

        allModes.clear();
        // Replaces the contents of the list; null or empty leaves no modes.
        if (newModes != null && !newModes.isEmpty()) {
            allModes.addAll(newModes);
        }

    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_segmented_control, this);

        iconBar = (LinearLayout) view.findViewById(R.id.ventilation_mode_icons);
        buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);
        buttonModeLeft = (TextView) view.findViewById(R.id.button_left);
        buttonModeSecond = (TextView) view.findViewById(R.id.button_second);
        buttonModeThird = (TextView) view.findViewById(R.id.button_third);
        buttonModeFourth = (TextView) view.findViewById(R.id.button_fourth);
        buttonModeSixth = (TextView) view.findViewById(R.id.button_sixth);
        buttonModeRight = (TextView) view.findViewById(R.id.button_right);
        progress = view.findViewById(R.id.ventilation_spinner);

        setupModes();
    }

    private void setupModes() {

        final List<TextView> allButtons = getAllModeButtons();

        for (final TextView button : allButtons) {
            // Listeners go only to buttons that already carry a mode tag, so updateView repeats
            // this after tagging.
            if (button.getTag() != null) {
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int modeId = (Integer) button.getTag();
                        handleModeClick(modeId);
                        // Selects the clicked button and shows the spinner right away, before the
                        // backend confirms the change.
                        desiredModeId = modeId;
                        setModeButtonStates(modeId);
                    }
                });
            }
        }
    }

    private void handleModeClick(int modeId) {
        Log.d(TAG, "ModeId '" + modeId + "' clicked!");
        if (mCallback != null) {
            mCallback.click(modeId);
        }
    }

    public void updateView() {
        List<TextView> modeSwitchAllButtons = getAllModeButtons();

        for (TextView b : modeSwitchAllButtons) {
            b.setTag(null); // We use the convention that buttons without a mode tag are not used.
        }

        if (viewIsAvailable) {

            List<TextView> modeSwitchMiddleButtons = Lists.newArrayList(buttonModeSecond,
                                                                        buttonModeThird,
                                                                        buttonModeFourth,
                                                                        buttonModeSixth);

            // Buttons are filled from copies, so the removals below leave allModes intact.
            List<Mode> workingCopy = Lists.newArrayList();
            for (Mode vm : allModes) {
                workingCopy.add(vm.copy());
            }

            int modes = allModes.size();
            // Six buttons exist, so the weight sum is the mode count capped at six; with no modes
            // it falls back to six.
            buttonContainer.setWeightSum(modes > 0 && modes <= 6 ? modes : 6);

            // For example, modes A, B, C put A on the left, C on the right and B on the second
            // button. The third, fourth and sixth buttons stay untagged and are hidden by
            // setModeButtonStates.
            if (modes >= 1) {
                showBar();

                Mode firstLevel = workingCopy.remove(0); // First element goes to the left button
                buttonModeLeft.setVisibility(View.VISIBLE);

                buttonModeLeft.setText(firstLevel.getDisplayName(getContext()));
                buttonModeLeft.setTag(firstLevel.getModeId());
            }

            if (modes >= 2) {
                Mode lastLevel = workingCopy.remove(workingCopy.size() - 1); // Last element goes to the right button
                buttonModeRight.setVisibility(View.VISIBLE);
                buttonModeRight.setText(lastLevel.getDisplayName(getContext()));
                buttonModeRight.setTag(lastLevel.getModeId());

                // Middle modes fill the four middle buttons in order. With seven modes, the fifth
                // middle mode has no button; it is dropped and logged as "Too many modes! 7".
                for (int mode = 0; mode < workingCopy.size(); mode++) {

                    if (modeSwitchMiddleButtons.size() - 1 < mode) {
                        Log.w(TAG, "Too many modes! " + (workingCopy.size() + 2)); // Plus first and last.
                    } else {
                        TextView button = modeSwitchMiddleButtons.get(mode);
                        button.setVisibility(View.VISIBLE);
                        button.setText(workingCopy.get(mode).getDisplayName(getContext()));
                        button.setTag(workingCopy.get(mode).getModeId());
                    }
                }
            }

            // With no modes, no button is tagged and showBar is not called, so the bar keeps its
            // previous visibility.
            if (allModes.isEmpty()) {
                Log.w(TAG, "No modes present! " + workingCopy.size());
            }

            //we have finished drawing the buttons and select the right button
            setModeButtonStates((desiredModeId == null ? currentModeId : desiredModeId));
        } else {

            // Also hides the spinner and informs the callback.
            hideBar();
        }

        setupModes();
    }

    private void setModeButtonStates(Integer selectButtonWithModeId) {
        // The spinner shows only while a chosen mode is pending. This runs after showBar in
        // updateView, which made the spinner visible regardless.
        progress.setVisibility(desiredModeId != null ? View.VISIBLE : View.GONE);
        List<TextView> modeSwitchAllButtons = getAllModeButtons();

        for (TextView b : modeSwitchAllButtons) {
            if (b.getTag() != null) {
                b.setVisibility(View.VISIBLE);
                // A null id selects no button. Unselected buttons also lose any compound drawable.
                if (selectButtonWithModeId != null
                        && ((Integer) b.getTag()).intValue() == selectButtonWithModeId.intValue()) {
                    b.setSelected(true);
                } else {
                    b.setSelected(false);
                    b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                b.setVisibility(View.GONE);
            }
        }
    }

    private void showBar() {
        visibility(View.VISIBLE);
    }

    private void hideBar() {
        visibility(View.GONE);
    }

    private void visibility(int visibility) {
        if (mCallback != null) {
            mCallback.visibility(visibility);
        }
        iconBar.setVisibility(visibility);
        progress.setVisibility(visibility);
        buttonContainer.setVisibility(visibility);
    }

    /**
     * Fixed left-to-right order, built fresh on each call.
     */
    private List<TextView> getAllModeButtons() {
        return Lists.newArrayList(
                buttonModeLeft,
                buttonModeSecond,
                buttonModeThird,
                buttonModeFourth,
                buttonModeSixth,
                buttonModeRight);
    }

    public void setViewAvailable(boolean viewAvailable) {
        viewIsAvailable = viewAvailable;
    }

    public void checkVentilationMode(int currentVentilationModeIdFromEvent) {

        if (desiredModeId != null) {
            Log.d(TAG, "desired state is " + desiredModeId + ", backend reports current state " + currentVentilationModeIdFromEvent);
        }

        // Without a callback, or with polling boost inactive, the else branch takes the reported
        // mode and drops any pending one. With boost active and 2 pending, a report of 1 keeps 2
        // pending, so the next updateView still selects 2 with the spinner. A report of 2 ends the
        // boost and clears the pending mode.
        if (mCallback != null && mCallback.isPollingBoostActive()) {

            if (desiredModeId != null && currentVentilationModeIdFromEvent == desiredModeId) {
                /*
                 * Success.
                 */
                if (mCallback != null) {
                    mCallback.endPollingBoost();
                }
                desiredModeId = null;
                currentModeId = currentVentilationModeIdFromEvent;
                Log.d(TAG, "success case: " + currentModeId);
            } else if (desiredModeId != null) {
                /*
                 * Desired state, but backend still reports current state.
                 * simply hold desired state for now.
                 */
                currentModeId = desiredModeId;
                Log.d(TAG, "hold desired state case: " + currentModeId);
            } else {
                currentModeId = currentVentilationModeIdFromEvent;
                Log.d(TAG, "desired state is already null: " + currentModeId);
            }
        } else {
            currentModeId = currentVentilationModeIdFromEvent;
            if (desiredModeId != null && currentVentilationModeIdFromEvent != desiredModeId) {
                Log.d(TAG, "this is an error state! " +
                        "desired state is " + desiredModeId + ", but " +
                        "current is still " + currentVentilationModeIdFromEvent + " (boost has ended!)");
            }
            desiredModeId = null;
        }

        // Stores the reported id as current in every branch; only desiredModeId decides whether a
        // pending mode outlives this call.
        updateState(desiredModeId, currentVentilationModeIdFromEvent);
    }

    /**
     * May be null; every use checks for it.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

}
