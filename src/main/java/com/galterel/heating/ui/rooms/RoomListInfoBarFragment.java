/*
 * Shows an info bar above the room list with the home/away state and the outside weather, fed by
 * event-bus events. Three @Subscribe handlers copy event data into fields, and each ends with
 * updateInfo, which redraws the away area and the weather area on the UI thread. Outside
 * temperature, weather condition and city each have a primary value, taken from the apartment
 * heating event or the geocoder, and a fallback from the weather service; the primary is used
 * whenever it is set. A location event also sets the time zone of the shared date format and asks
 * the weather service for data, which comes back as a WeatherUpdatedEvent.
 */
package com.galterel.heating.ui.rooms;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.data.apartment.cloud_1_0.GetApartmentLocationInformationService;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.weather.openweathermap_2_5.WeatherService;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingState;
import com.galterel.heating.domain.WeatherCondition;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.LocationRetrievedEvent;
import com.galterel.heating.events.WeatherUpdatedEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.dialog.PresenceDialogFragment;
import com.galterel.heating.ui.helper.NumberFormatter;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RoomListInfoBarFragment extends BaseFragment {

  /**
   * Day and month without leading zeros, a two-digit year, a space, then 24-hour hours and
   * minutes.
   */
  private static final String DISPLAY_PATTERN = "d.M.yy' 'HH:mm";

  /**
   * Tag under which the presence dialog is added, so showPresenceDialog can tell whether one is
   * already on screen.
   */
  private static final String PRESENCE_DIALOG = "presence";

  /**
   * Static, so every instance of this fragment shares this one formatter and its time zone; the
   * location handler sets that time zone to the apartment's, so return times are shown in
   * apartment local time.
   */
  private static final SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_PATTERN, Locale.getDefault());

  private static final String TAG = RoomListInfoBarFragment.class.getSimpleName();

  private HeatingState heatingState;

  private CoolingState coolingState;

  private PresenceDialogFragment presenceDialog;

  private boolean isAway = false;

  /**
   * Null when no return time is known; the return date line is then left blank.
   */
  private Date returnTimeUTC = null;

  private boolean modeNotUsedDuringAbsence = false;

  private boolean coolingModeNotUsedDuringAbsence = false;

  /**
   * NaN means unknown; city lookup and weather refresh by coordinates need both latitude and
   * longitude set.
   */
  private float latitude = Float.NaN;

  private float longitude = Float.NaN;

  /**
   * Primary city, from the geocoder; empty or null lets fallbackCityName be shown instead.
   */
  private String cityName = "";

  /**
   * Fallback fields are written only by the WeatherUpdatedEvent handler and clear.
   */
  private String fallbackCityName = "";

  /**
   * Taken from the room with id 0; stays NaN until such a room arrives.
   */
  private float outsideTemp = Float.NaN;

  private float fallbackOutsideTemp = Float.NaN;

  /**
   * Set from ApartmentHeatingInformationChangedEvent; null or UNKNOWN lets the fallback condition
   * be shown.
   */
  private WeatherCondition weatherCondition = WeatherCondition.UNKNOWN;

  private WeatherCondition fallbackWeatherCondition = WeatherCondition.UNKNOWN;

  private boolean centralHeatingSupportsActiveCooling;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_infobar, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // getView is non-null here because onCreateView returned the inflated layout.
    getView().findViewById(R.id.leave_home).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showPresenceDialog();
        }
      });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Redraws from the values already held, then asks for fresh location information.
    updateInfo();
    GetApartmentLocationInformationService.refreshApartmentLocationInformation();
  }

  public void showPresenceDialog() {
    // The dialog is built from a snapshot of the current away and mode fields.
    presenceDialog = new PresenceDialogFragment(isAway, returnTimeUTC,
      modeNotUsedDuringAbsence, coolingModeNotUsedDuringAbsence, coolingState, heatingState,
      centralHeatingSupportsActiveCooling);

    // Shown only when no dialog with this tag is attached, so repeated taps don't stack dialogs.
    if (getFragmentManager().findFragmentByTag(PRESENCE_DIALOG) == null) {
      presenceDialog.show(getFragmentManager(), PRESENCE_DIALOG);
    }
    updateLeaveHomeInfo();
  }

  /**
   * Runs only when a geocoder exists and both coordinates are set. On IOException or an empty
   * result, cityName stays empty, so the weather service city is shown instead.
   */
  private void resolveCityName() {
    Locale locale = Locale.getDefault();
    // Cleared first so a skipped or failed lookup never leaves the previous location's city in
    // place.
    cityName = "";
    if (Geocoder.isPresent() && !Float.isNaN(latitude) && !Float.isNaN(longitude)) {
      Log.i(TAG, "Using Geocoder");

      Geocoder geocoder = new Geocoder(getActivity(), locale);
      try {
        // getFromLocation blocks until the lookup finishes; at most one address is requested.
        List<Address> locations = geocoder.getFromLocation(latitude, longitude, 1);
        if (locations != null && !locations.isEmpty()) {
          // getLocality can return null; updateWeatherInfo treats null like empty through
          // Strings.isNullOrEmpty, so the fallback city still applies.
          cityName = locations.get(0).getLocality();
        }
      } catch (IOException e) {
        String msg = String.format(locale, "Couldn't find location from latitude/longitude (%f/%f)", latitude, longitude);
        Log.e(TAG, msg);
      }
    }
  }

  private void updateInfo() {
    // Handlers are called on the thread that posted the event, so view work is posted to the UI
    // thread; when already on it, runOnUiThread runs the code at once.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateLeaveHomeInfo();
        updateWeatherInfo();
      }
    });
  }

  private void updateLeaveHomeInfo() {
    // The leave-home button is shown only while logged in; INVISIBLE keeps its space in the
    // layout.
    boolean showLeaveHome = Connection.isLoggedIn;

    // No view exists before onCreateView or after it is destroyed; nothing is updated then.
    if (getView() != null) {
      getView().findViewById(R.id.leave_home).setVisibility(showLeaveHome ? View.VISIBLE : View.INVISIBLE);

      TextView returnTimeLabelTv = (TextView) getView().findViewById(R.id.leave_home_label);
      TextView returnTimeDateTv = (TextView) getView().findViewById(R.id.leave_home_date);
      ImageView returnTimeIv = (ImageView) getView().findViewById(R.id.leave_home_icon);

      if (isAway) {
        returnTimeIv.setImageResource(R.drawable.not_home);

        // Label and date appear only when away, at least one mode is marked as not used during
        // absence and a return time exists; otherwise both texts are blanked.
        if ((modeNotUsedDuringAbsence || coolingModeNotUsedDuringAbsence) && returnTimeUTC != null) {
          // Heating wording when heatingState is ENABLED, cooling wording for any other state,
          // including null.
          returnTimeLabelTv.setText(heatingState == HeatingState.ENABLED ? R.string.label_away_until : R.string.label_away_until_cooling);
          returnTimeDateTv.setText(displayFormat.format(returnTimeUTC));
        } else {
          returnTimeLabelTv.setText(R.string.empty);
          returnTimeDateTv.setText(R.string.empty);
        }
      } else {
        returnTimeIv.setImageResource(R.drawable.home);
        returnTimeLabelTv.setText(R.string.empty);
        returnTimeDateTv.setText(R.string.empty);
      }
    }
  }

  private void updateWeatherInfo() {
    TextView outsideTempTv = (TextView) getView().findViewById(R.id.weather_temp);
    ImageView weatherConditionIv = (ImageView) getView().findViewById(R.id.weather_icon);
    View divider = getView().findViewById(R.id.weather_divider);
    TextView cityNameTv = (TextView) getView().findViewById(R.id.weather_location);

    // Primary temperature unless NaN, else the fallback, which may also be NaN.
    float newOutsideTemp = false == Float.isNaN(outsideTemp) ? outsideTemp : fallbackOutsideTemp;

    WeatherCondition newWeatherCondition;
    // Order: primary condition if non-null and not UNKNOWN, then the fallback if non-null, else
    // UNKNOWN.
    if (weatherCondition != null && weatherCondition != WeatherCondition.UNKNOWN) {
      newWeatherCondition = weatherCondition;
    } else if (fallbackWeatherCondition != null) {
      newWeatherCondition = fallbackWeatherCondition;
    } else {
      newWeatherCondition = WeatherCondition.UNKNOWN;
    }

    String newCityName = false == Strings.isNullOrEmpty(cityName) ? cityName : fallbackCityName;

    // Only when temperature, condition and city are all unknown is the area emptied and the
    // divider and city hidden; any one known value shows the full area.
    if (Float.isNaN(newOutsideTemp) && newWeatherCondition == WeatherCondition.UNKNOWN && Strings.isNullOrEmpty(newCityName)) {
      outsideTempTv.setText(getString(R.string.empty));
      weatherConditionIv.setImageResource(WeatherCondition.UNKNOWN.getIconResId());
      divider.setVisibility(View.INVISIBLE);
      cityNameTv.setVisibility(View.INVISIBLE);
    } else {
      // NaN fails both comparisons, so with a known city but no temperature the text is a dash;
      // out-of-range values such as 150 also give a dash.
      if (newOutsideTemp > -100.0f && newOutsideTemp < 100.0f) {
        // A value such as -0.03 is set to exactly 0.0 before formatting, so no minus sign can
        // appear on a temperature that is zero at display precision.
        if (newOutsideTemp < 0 && newOutsideTemp > -0.05f) {
          newOutsideTemp = 0.0f;
        }
        String outsideTempString = NumberFormatter.formatCelsius(newOutsideTemp);
        outsideTempTv.setText(getString(R.string.celsius, outsideTempString));
      } else {
        outsideTempTv.setText(getString(R.string.dash));
      }
      weatherConditionIv.setImageResource(newWeatherCondition.getIconResId());
      cityNameTv.setText(newCityName);
      divider.setVisibility(View.VISIBLE);
      cityNameTv.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe
  public void onEvent(LocationRetrievedEvent event) {
    // The apartment time zone is stored app-wide before anything else uses it.
    TimeZoneStore.setApartmentTimeZone(event.getTimeZone());

    latitude = event.getLatitude();
    longitude = event.getLongitude();
    String countryCode = event.getCountryCode();
    String zipCode = event.getZipCode();

    // Set before updateInfo so the redraw formats the return time in the new zone.
    displayFormat.setTimeZone(event.getTimeZone());
    // Must follow the coordinate assignments above, since the lookup reads those fields; it runs
    // on the thread that posted the event.
    resolveCityName();

    updateInfo();

    // Coordinates are preferred; country and zip code are the second choice; with neither, no
    // request is made and the fallback fields keep their values.
    if (false == Float.isNaN(latitude) && false == Float.isNaN(longitude)) {
      WeatherService.refreshWeatherInfo(latitude, longitude);
    } else if (false == Strings.isNullOrEmpty(countryCode) && false == Strings.isNullOrEmpty(zipCode)) {
      WeatherService.refreshWeatherInfo(countryCode, zipCode);
    }
  }

  @Subscribe
  public void onEvent(WeatherUpdatedEvent event) {
    // weather info is made of multiple fields, so all fallback fields are always replaced together
    if (event.isSuccess()) {
      fallbackCityName = event.getCityName();
      fallbackOutsideTemp = event.getTemperature();
      fallbackWeatherCondition = event.getWeatherCondition();
    } else {
      // A failed update clears all fallbacks, so weather from an earlier location is not shown.
      fallbackCityName = "";
      fallbackOutsideTemp = Float.NaN;
      fallbackWeatherCondition = WeatherCondition.UNKNOWN;
    }

    updateInfo();
  }

  @Subscribe
  public void onEvent(ApartmentHeatingInformationChangedEvent event) {
    // Every field here is replaced on each event, including with null or false.
    returnTimeUTC = event.getReturnTimeUTC();
    isAway = event.isAway();
    modeNotUsedDuringAbsence = event.isModeNotUsedDuringAbsence();
    coolingModeNotUsedDuringAbsence = event.isCoolingModeNotUsedDuringAbsence();
    weatherCondition = event.getWeatherCondition();
    heatingState = event.getHeatingState();
    coolingState = event.getCoolingState();
    centralHeatingSupportsActiveCooling = event.isCentralHeatingSupportsActiveCooling();

    // outsideTemp changes only when a room with id 0 has a measured value; otherwise the earlier
    // value is kept.
    List<Room> newRooms = event.getRooms(true);
    if (newRooms != null && !newRooms.isEmpty()) {
      // the room with id 0 carries the outside temperature
      for (Room room : newRooms) {
        // Control values are skipped, so only a measured reading becomes the outside temperature.
        if (room.getRoomId() == 0 && false == room.getCurrentTemp().isControlValue()) {
          outsideTemp = room.getCurrentTemp().getValue();
          break;
        }
      }
    }

    updateInfo();
  }

  /**
   * Resets the away, mode and weather fields to their unknown defaults and redraws;
   * centralHeatingSupportsActiveCooling and presenceDialog are left as they are.
   */
  public void clear() {
    coolingState = CoolingState.UNKNOWN;
    heatingState = HeatingState.UNKNOWN;
    isAway = false;
    returnTimeUTC = null;
    modeNotUsedDuringAbsence = false;
    coolingModeNotUsedDuringAbsence = false;
    latitude = Float.NaN;
    longitude = Float.NaN;
    cityName = "";
    fallbackCityName = "";
    outsideTemp = Float.NaN;
    fallbackOutsideTemp = Float.NaN;
    weatherCondition = WeatherCondition.UNKNOWN;
    fallbackWeatherCondition = WeatherCondition.UNKNOWN;
    updateInfo();
  }
}
