/*
 * Shows a dialog where the user toggles the apartment between present and absent and can plan,
 * adjust or cancel a heating or cooling restart time. The caller's state goes into the arguments
 * Bundle at construction and is read back into fields in onActivityCreated, before the views are
 * wired up. A click on the toggle plays a short house-and-person animation, calls the leaving or
 * coming-home scene and asks for fresh heating information; the dialog then dismisses itself after
 * the animation. Results come back as events on the app event bus, which the fragment listens to
 * only between onResume and onPause, and failures are shown as information dialogs.
 */
package com.galterel.heating.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.DssConstants;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.apartment.cloud_1_0.CallSceneService;
import com.galterel.heating.data.apartment.cloud_1_0.ReturnTimeService;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingState;
import com.galterel.heating.events.SceneCalledEvent;
import com.galterel.heating.events.SetReturnTimeEvent;
import com.galterel.heating.ui.helper.DateTimePicker;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.eventbus.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PresenceDialogFragment extends DialogFragment {

    /**
     * Shared by every instance; it only delays the self-dismiss that follows an animation.
     */
    private static Handler handler = new Handler();

    public static final String KEY_TIME_ZONE = "time_zone",
            KEY_PRESENCE_STATE = "presence_state",
            KEY_RETURN_TIME = "return_time",
            KEY_MODE_NOT_USED_DURING_ABSENCE = "mode_not_used_during_absence",
            KEY_HEATING_ENABLED = "heating_enabled";

    public static final String KEY_COOLING_MODE_NOT_USED_DURING_ABSENCE = "cooling_mode_not_used_during_absence",
            KEY_COOLING_ENABLED = "cooling_enabled",
            KEY_CENTRAL_HEATING_SUPPORTS_ACTIVE_COOLING = "central_heating_supports_active_cooling";

    /**
     * Presence toggle; its label switches between the leave and come texts in updateDialog.
     */
    private TextView button;
    private ImageView houseAbsent, housePresent, personAbsent, personComingHome, personGoingOut;
    private ViewPropertyAnimator animatorHousePresent, animatorHouseAbsent, animatorPersonAbsent, animatorComingHome, animatorGoingOut;
    private TimeZone timeZone;
    private boolean isPresent;
    /**
     * All three stay zero until the first layout pass fills them in, so any positions set before
     * that are relative to x = 0.
     */
    private int moveWidth, pivotX, animationDuration;

    private Button planRestartButton;

    /**
     * UTC calendar for the planned return; it is only given a time when the dialog opens in the
     * absent state.
     */
    private Calendar restartTimeUTC;
    private boolean isRestartPlanned;
    private Button abortPlannedRestartButton;

    /**
     * Used by the system when it recreates the fragment; everything is read from the arguments.
     */
    public PresenceDialogFragment() {
    }

    /**
     * Everything is put into the arguments rather than fields so it survives the system recreating
     * the fragment through the empty constructor. Presence is stored inverted from isAway. A null
     * return time is stored as -1. The cooling and heating states become true only for ENABLED.
     * The time zone is taken from TimeZoneStore at this moment.
     */
    public PresenceDialogFragment(final boolean isAway, final Date returnTimeUTC, final boolean modeNotUsedDuringAbsence,
                                  final boolean coolingModeNotUsedDuringAbsence, final CoolingState coolingState,
                                  final HeatingState heatingState, final boolean centralHeatingSupportsActiveCooling) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_TIME_ZONE, TimeZoneStore.getApartmentTimeZone());
        arguments.putBoolean(KEY_PRESENCE_STATE, !isAway);
        arguments.putLong(KEY_RETURN_TIME, returnTimeUTC != null ? returnTimeUTC.getTime() : -1);
        arguments.putBoolean(KEY_MODE_NOT_USED_DURING_ABSENCE, modeNotUsedDuringAbsence);
        arguments.putBoolean(KEY_COOLING_MODE_NOT_USED_DURING_ABSENCE, coolingModeNotUsedDuringAbsence);
        arguments.putBoolean(KEY_COOLING_ENABLED, coolingState == CoolingState.ENABLED);
        arguments.putBoolean(KEY_HEATING_ENABLED, heatingState == HeatingState.ENABLED);
        arguments.putBoolean(KEY_CENTRAL_HEATING_SUPPORTS_ACTIVE_COOLING, centralHeatingSupportsActiveCooling);
        setStyle(STYLE_NORMAL, 0);
        setArguments(arguments);
    }

    @Subscribe
    public void onEvent(SetReturnTimeEvent event) {
        // Only failures are reported; a successful call gives no feedback here.
        if (!event.isSuccess()) {
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title), getString(R.string.hint_could_not_set_return_time));
        }
    }

    @Subscribe
    public void onEvent(SceneCalledEvent event) {
        // 72 is the leaving scene, 71 the coming home scene
        if (!event.isSuccess() && (event.getSceneNumber() == DssConstants.Scenes.ABSENT || event.getSceneNumber() == DssConstants.Scenes.PRESENT)) {
            // Failures of any other scene number are ignored, so unrelated scene calls from
            // elsewhere raise no hint.
            DialogHelper.showInformationDialog(getActivity(), getString(R.string.hint_title), getString(R.string.hint_could_not_set_presence_absence));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onActivityCreated has read the arguments, so on first creation isPresent
        // still holds its default of false here; updateDialog sets the title again later.
        updateTitle();
        return inflater.inflate(R.layout.dialog_presence_fragment, container, false);
    }

    /**
     * Does nothing when the fragment has no dialog, for example when it is embedded as a plain
     * view.
     */
    private void updateTitle() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            if (isPresent) {
                dialog.setTitle(R.string.title_presence_dialog_present);
            } else {
                dialog.setTitle(R.string.title_presence_dialog_absent);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be read first, because the click handlers and updateDialog depend on
        // isPresent, timeZone and the restart fields.
        initApartmentInformation();
        initPresenceAndReturnTime();

        button = (TextView) getView().findViewById(R.id.presence_toggle_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The animation is started from the current isPresent, which is not toggled
                // afterwards; the dialog dismisses itself when the animation ends instead.
                startAnimation();
                if (isPresent) {
                    CallSceneService.callScene(0, 0, DssConstants.Scenes.ABSENT);
                    GAHelper.sendPresenceToogleEvent("leaving");
                } else {
                    CallSceneService.callScene(0, 0, DssConstants.Scenes.PRESENT);
                    GAHelper.sendPresenceToogleEvent("coming_home");
                }
                // Runs for both directions so the rest of the app can pick up the new state.
                GetHeatingInformationService.refreshApartmentHeatingInformation();
            }
        });

        houseAbsent = (ImageView) getView().findViewById(R.id.house_absent);
        housePresent = (ImageView) getView().findViewById(R.id.house_present);
        personAbsent = (ImageView) getView().findViewById(R.id.person_absent);
        personComingHome = (ImageView) getView().findViewById(R.id.person_coming_home);
        personGoingOut = (ImageView) getView().findViewById(R.id.person_going_out);

        // Positions can only be measured after layout, so this listener takes the present-house
        // left edge as the animation pivot, reads the sizes, redraws once and then removes itself
        // so later layouts do not reset a running animation.
        getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                pivotX = PresenceDialogFragment.this.housePresent.getLeft();
                moveWidth = getResources().getDimensionPixelSize(R.dimen.presence_move_width);
                animationDuration = getResources().getInteger(R.integer.presence_animation_duration);
                updateDialog();
                getView().removeOnLayoutChangeListener(this);
            }
        });

        planRestartButton = (Button) getView().findViewById(R.id.action_plan_restart);
        planRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showPicker();
            }
        });
        abortPlannedRestartButton = (Button) getView().findViewById(R.id.action_abort_planned_restart);
        abortPlannedRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null return time cancels the planned restart; the dialog closes right away
                // without waiting for the result event.
                ReturnTimeService.setReturnTime(null);
                PresenceDialogFragment.this.getDialog().dismiss();
                GAHelper.sendHeatingRestartEvent("cancel");
            }
        });
    }

    private void initApartmentInformation() {
        timeZone = (TimeZone) getArguments().getSerializable(KEY_TIME_ZONE);
    }

    /**
     * Falls back to the current time when the apartment is present or the stored return time is
     * not positive. For example, a null return time was stored as -1 and so leaves restartDate at
     * now. Being absent always counts as a planned restart, even when no return time came with it.
     */
    private void initPresenceAndReturnTime() {
        isPresent = getArguments().getBoolean(KEY_PRESENCE_STATE);
        final Date restartDate = new Date();
        if (!isPresent) {
            final long millis = getArguments().getLong(KEY_RETURN_TIME);
            if (millis > 0) {
                restartDate.setTime(millis);
            }
        }

        restartTimeUTC = new GregorianCalendar(TimeZoneStore.UTC);
        // clear() resets every field, so while present the calendar keeps the epoch and showPicker
        // never reads it.
        restartTimeUTC.clear();
        if (!isPresent) {
            restartTimeUTC.setTime(restartDate);
            isRestartPlanned = true;
        } else {
            isRestartPlanned = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers are registered only while resumed, so result events that arrive while paused
        // are not shown by this dialog.
        App.eventBus.register(this);

        updateViews();
        GAHelper.sendScreenViewEvent("Presence Dialog");
    }

    @Override
    public void onPause() {
        App.eventBus.unregister(this);
        super.onPause();
    }

    @SuppressWarnings("ConstantConditions")
    private void updateViews() {
        // The restart buttons appear only when the relevant mode is not used during absence and
        // that mode is enabled; cooling also needs central heating that supports active cooling.
        if (isZoneCircuitModeNotUsedDuringAbsenceAndHeatingIsEnabled()
                || isCoolingModeNotUsedDuringAbsenceAndCoolingIsEnabled()) {
            planRestartButton.setVisibility(View.VISIBLE);
            if (isRestartPlanned) {
                planRestartButton.setText(getString(R.string.action_adjust_heating_restart));
                abortPlannedRestartButton.setVisibility(View.VISIBLE);
            } else {
                planRestartButton.setText(getString(R.string.action_plan_heating_restart));
                abortPlannedRestartButton.setVisibility(View.GONE);
            }
            // Cooling texts override the heating ones set just above when cooling is enabled.
            final boolean apartmentIsInCoolingMode = getArguments().getBoolean(KEY_COOLING_ENABLED);
            if (apartmentIsInCoolingMode) {
                planRestartButton.setText(R.string.action_plan_cooling_restart);
            }
            abortPlannedRestartButton.setText(apartmentIsInCoolingMode ? R.string.action_abort_cooling_restart : R.string.action_abort_heating_restart);
        } else {
            planRestartButton.setVisibility(View.GONE);
            abortPlannedRestartButton.setVisibility(View.GONE);
        }

        // Called from onResume as well, so state and layout are redrawn each time the dialog
        // returns to the foreground.
        updateDialog();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isZoneCircuitModeNotUsedDuringAbsenceAndHeatingIsEnabled() {
        return getArguments().getBoolean(KEY_MODE_NOT_USED_DURING_ABSENCE) && getArguments().getBoolean(KEY_HEATING_ENABLED);
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isCoolingModeNotUsedDuringAbsenceAndCoolingIsEnabled() {
        return getArguments().getBoolean(KEY_COOLING_MODE_NOT_USED_DURING_ABSENCE)
                && getArguments().getBoolean(KEY_COOLING_ENABLED) && getArguments().getBoolean(KEY_CENTRAL_HEATING_SUPPORTS_ACTIVE_COOLING);
    }

    /**
     * Starts the picker at the existing return time when one is planned, otherwise at now plus
     * four hours. For example, opening it at 10:00 UTC shows 14:00 UTC in the apartment time zone.
     */
    private void showPicker() {
        final Calendar plannedUpdateUTC = new GregorianCalendar(TimeZoneStore.UTC);
        final DateTimePicker picker = new DateTimePicker(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_pick_restart_time).setView(picker);

        final int positiveButtonStringResId;
        if (isRestartPlanned) {
            positiveButtonStringResId = R.string.button_select;
            plannedUpdateUTC.setTime(restartTimeUTC.getTime());
        } else {
            positiveButtonStringResId = R.string.call_leave;
            plannedUpdateUTC.setTime(new Date());
            plannedUpdateUTC.add(Calendar.HOUR_OF_DAY, 4);
        }
        // The picker gets the apartment time zone, so the user picks local apartment time while
        // the result is sent as an absolute instant.
        picker.setDate(plannedUpdateUTC.getTime(), timeZone);
        builder.setPositiveButton(positiveButtonStringResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ReturnTimeService.setReturnTime(new Date(picker.getTimeInMillis()));
                // With no restart planned yet, the apartment is set to absent in the same step, so
                // the positive button acts as leaving with a return time.
                if (!isRestartPlanned) {
                    CallSceneService.callScene(0, 0, DssConstants.Scenes.ABSENT);
                    startAnimation();
                }
                GAHelper.sendHeatingRestartEvent(isRestartPlanned ? "adjust" : "plan");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Places every image in its resting position for the current state. Absent shows the absent
     * house shifted right by moveWidth and the person shifted left. Present shows only the present
     * house at the pivot. Hidden images are also repositioned to the start points that
     * startAnimation slides them from.
     */
    private void updateDialog() {
        updateTitle();
        if (!isPresent) {
            button.setText(R.string.call_come);
            housePresent.setAlpha(0f);
            houseAbsent.setAlpha(1f);
            personAbsent.setAlpha(1f);
            personComingHome.setAlpha(0f);
            personGoingOut.setAlpha(0f);
            // With a pivot of 200 px and a move width of 50 px, the absent house rests at 250 and
            // the absent person at 150.
            houseAbsent.setX(pivotX + moveWidth);
            personAbsent.setX(pivotX - moveWidth);
            personComingHome.setX(pivotX - moveWidth);
            personGoingOut.setX(pivotX);
        } else {
            button.setText(R.string.call_leave);
            housePresent.setAlpha(1f);
            houseAbsent.setAlpha(0f);
            personAbsent.setAlpha(0f);
            personComingHome.setAlpha(0f);
            personGoingOut.setAlpha(0f);
            houseAbsent.setX(pivotX);
            personAbsent.setX(pivotX - moveWidth);
            personComingHome.setX(pivotX - moveWidth);
            personGoingOut.setX(pivotX);
        }
    }

    /**
     * updateDialog first puts every view back at its start point so that repeated clicks always
     * animate from the same layout. Leaving swaps the house to its absent image at once, then
     * slides the person out to the left while the house moves right. Coming home slides both the
     * person and the house back to the pivot and swaps to the present house at the end. Only the
     * person's animator carries a listener, so its end drives the image swap and the dismiss.
     */
    private void startAnimation() {
        updateDialog();
        animatorHousePresent = housePresent.animate();
        animatorHouseAbsent = houseAbsent.animate();
        animatorPersonAbsent = personAbsent.animate();
        animatorComingHome = personComingHome.animate();
        animatorGoingOut = personGoingOut.animate();
        if (isPresent) {
            housePresent.setAlpha(0f);
            houseAbsent.setAlpha(1f);
            personGoingOut.setAlpha(1f);
            animatorGoingOut.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    personGoingOut.setAlpha(0f);
                    personAbsent.setAlpha(1f);
                    queueDismiss();
                }
            });
            animatorGoingOut.setDuration(animationDuration).x(pivotX - moveWidth);
            animatorHouseAbsent.setDuration(animationDuration).x(pivotX + moveWidth);
        } else {
            personComingHome.setAlpha(1f);
            personAbsent.setAlpha(0f);
            animatorComingHome.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    personComingHome.setAlpha(0f);
                    housePresent.setAlpha(1f);
                    houseAbsent.setAlpha(0f);
                    queueDismiss();
                }
            });
            animatorComingHome.setDuration(animationDuration).x(pivotX);
            animatorHouseAbsent.setDuration(animationDuration).x(pivotX);
        }
    }

    /**
     * Waits half the animation duration so the final frame stays visible briefly; for example, a
     * duration of 600 ms gives a 300 ms delay. dismissAllowingStateLoss is used because the
     * delayed call can run after the activity state has been saved.
     */
    private void queueDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, animationDuration / 2);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Animators exist only after startAnimation has run, so each one is checked for null
        // before it is cancelled.
        if (animatorHousePresent != null) {
            animatorHousePresent.cancel();
        }
        if (animatorHouseAbsent != null) {
            animatorHouseAbsent.cancel();
        }
        if (animatorPersonAbsent != null) {
            animatorPersonAbsent.cancel();
        }
        if (animatorComingHome != null) {
            animatorComingHome.cancel();
        }
        if (animatorGoingOut != null) {
            animatorGoingOut.cancel();
        }
        super.onDismiss(dialog);
    }
}
