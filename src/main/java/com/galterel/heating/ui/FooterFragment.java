/*
 * Drives the footer's three icons from event bus events, using the registration that BaseFragment
 * makes in onResume and drops in onPause. Ventilation events store ventilationFailureState, then
 * updateWarning runs on the UI thread to toggle the warning icon and attach a dialog built from
 * that state. Heating events toggle the heating and cooling icons, but only when the host is
 * exactly RoomListActivity. The icon views are looked up once in onCreateView, and every handler
 * relies on them.
 */
package com.galterel.heating.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galterel.heating.R;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.VentilationFailureInformationChangedEvent;
import com.galterel.heating.ui.rooms.RoomListActivity;
import com.google.common.eventbus.Subscribe;

/**
 * Fragment for the layout's footer. Shows the heating/cooling icons and the
 * ventilation warning icon based on received events.
 */
public class FooterFragment extends BaseFragment {

    private static final String TAG = FooterFragment.class.getSimpleName();

    private View coolingIcon;
    private View heatingIcon;

    /**
     * Set by every ventilation event before updateWarning runs.
     */
    private VentilationFailureInformationChangedEvent.VentialtionFailureInformationStateType ventilationFailureState;
    private View warningIcon;

    @Subscribe
    public void onEvent(final VentilationFailureInformationChangedEvent event) {
    	if(!event.isSuccess()){
    		Log.w(TAG, "Could not load ventilation failure information");
    		// A failed load maps to NONE, so the warning is hidden rather than left showing a
    		// stale state.
    		ventilationFailureState = VentilationFailureInformationChangedEvent.VentialtionFailureInformationStateType.NONE;
    	} else {
    		ventilationFailureState = event.getState();
    	}
        // The bus delivers on the posting thread, which may be a background one, so view changes
        // are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateWarning();
			}
		});
    }
    	
    @Subscribe
    public void onEvent(final ApartmentHeatingInformationChangedEvent event) {

        if (!event.isSuccess()) {
            // On failure nothing is posted, so the icons keep whatever state they had.
            Log.w(TAG, "Could not load heating information");

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateClimateState(event);
                }
            });

        }
    }

    protected void updateClimateState(ApartmentHeatingInformationChangedEvent event) {
        // The class is compared exactly, so subclasses of RoomListActivity do not count; on other
        // screens the icons stay as inflated.
        if (getActivity().getClass() == RoomListActivity.class) {
            ClimateState.HeatingCoolingIndicator heatingCoolingIconState = event.getHeatingCoolingIndicatorState();
            switch (heatingCoolingIconState) {

                case HEATING_ICON:
                    coolingIcon.setVisibility(View.GONE);
                    heatingIcon.setVisibility(View.VISIBLE);
                    break;
                case COOLING_ICON:
                    coolingIcon.setVisibility(View.VISIBLE);
                    heatingIcon.setVisibility(View.GONE);
                    break;
                case NONE_ICON:
                // NONE_ICON and any other value hide both icons.
                default:
                    coolingIcon.setVisibility(View.GONE);
                    heatingIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    protected void updateWarning() {

		// show warning symbol if malfunction or service
		if (ventilationFailureState != VentilationFailureInformationChangedEvent.VentialtionFailureInformationStateType.NONE) {
			warningIcon.setVisibility(View.VISIBLE);
			// The dialog reads title and message at click time, so a later event changes its text
			// without rebinding the listener.
			warningIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(FooterFragment.this.getActivity());
					builder.setMessage(getMessage()).setTitle(
							getTitle());
					builder.setNeutralButton(R.string.close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// nothing just close dialog
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		} else {
			// INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the climate
			// icons. The cleared listener makes taps on that spot do nothing.
			warningIcon.setVisibility(View.INVISIBLE);
			warningIcon.setOnClickListener(null);
		}
	}

    private String getMessage() {
    	String text = "";
    	switch (ventilationFailureState) {
    	// When both malfunction and service are reported, the malfunction text is shown.
    	case MALFUNCTION_AND_SERVICE:
			text = getResources().getString(R.string.ventilation_malfunction_text);
			break;
		case MALFUNCTION:
			text = getResources().getString(R.string.ventilation_malfunction_text);
			break;
		case SERVICE:
			text = getResources().getString(R.string.ventilation_service_text);
			break;
		// Any other state, such as NONE, logs a warning and yields an empty string.
		default:
			Log.w(TAG, "unexpected state! " + ventilationFailureState.name());
			break;		
    	}	
    	return text;
    }
    
    private String getTitle() {
    	String text = "";
    	switch (ventilationFailureState) {
    	case MALFUNCTION_AND_SERVICE:
			text = getResources().getString(R.string.ventilation_malfunction_title);
			break;
		case MALFUNCTION:
			text = getResources().getString(R.string.ventilation_malfunction_title);
			break;
		case SERVICE:
			text = getResources().getString(R.string.ventilation_service_title);
			break;
		default:
			Log.w(TAG, "unexpected state! " + ventilationFailureState.name());
			break;		
    	}
    	return text;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container.
        View layout = inflater.inflate(R.layout.footer_logo, container, false);

        this.heatingIcon = layout.findViewById(R.id.ic_heating);
        this.coolingIcon = layout.findViewById(R.id.ic_cooling);
        this.warningIcon = layout.findViewById(R.id.ic_warning);
        return layout;

    }

}
