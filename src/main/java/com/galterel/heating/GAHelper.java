/*
 * Static wrapper around Google Analytics that depends on the App object. createTracker has to run
 * first: it stores the application used as Context and places the tracker into App.gmsTracker,
 * which every send method reads, so sending earlier fails on a null reference. The tracker starts
 * opted out; App later flips that through setAppOptOut. Every hit is an event with a category, an
 * action and an optional label, or a screen view.
 */
package com.galterel.heating;

import android.widget.Toast;

import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.testenabler.TestEnablerHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class GAHelper {
  /**
   * Null until createTracker runs; all other methods dereference it.
   */
  private static App application;

  /**
   * Creates the analytics tracker (test or production configuration) and stores it in the
   * application object. Analytics starts opted out.
   */
  static void createTracker(App myApplication) {
    application = myApplication;
    synchronized (application) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(myApplication);
      int preferenceId;
      // The test configuration and its toast are chosen only when the test-enabler service is
      // available; otherwise the production configuration is used.
      if (TestEnablerHelper.isTestEnablerServiceAvailable(myApplication)) {
        Toast.makeText(application, "Google Analytics running on test tracker",
            Toast.LENGTH_SHORT).show();
        preferenceId = R.xml.test_tracker;
      } else {
        preferenceId = R.xml.production_tracker;
      }
      application.gmsTracker = analytics.newTracker(preferenceId);
      // Opted out regardless of configuration, so no hits are sent until setAppOptOut(false) is
      // called.
      analytics.setAppOptOut(true);
    }
  }

  public static void setAppOptOut(boolean isOptOut) {
    GoogleAnalytics.getInstance(application).setAppOptOut(isOptOut);
  }

  private static HitBuilders.EventBuilder getEventBuilder(String category, String action) {
    return new HitBuilders.EventBuilder(category, action);
  }

  /**
   * Sent with category "ui_action"; a null label leaves the label unset, which the parameterless
   * senders below rely on.
   */
  private static void sendUIActionEvent(String eventName, String label) {
    HitBuilders.EventBuilder eventBuilder = getEventBuilder("ui_action", eventName);
    if (label != null) {
      eventBuilder.setLabel(label);
    }
    application.gmsTracker.send(eventBuilder.build());
  }

  public static void sendScreenViewEvent(String header) {
    // The screen name stays set on the tracker, so later hits from it also carry this name until
    // it is replaced.
    application.gmsTracker.setScreenName(header);
    application.gmsTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public static void sendConnectionTypeEvent(ConnectionData connectionData) {
    String connectionType;
    // Maps the numeric type to a label, for example 3 to "cloud_only"; any value outside 0 to 3,
    // such as 7, becomes "unknown". The result is sent as category "config", action
    // "connection_type".
    switch (connectionData.getType()) {
    case 0:
      connectionType = "manual";
      break;
    case 1:
      connectionType = "cloud";
      break;
    case 2:
      connectionType = "local";
      break;
    case 3:
      connectionType = "cloud_only";
      break;
    default:
      connectionType = "unknown";
    }
    HitBuilders.EventBuilder eventBuilder = getEventBuilder("config", "connection_type");
    eventBuilder.setLabel(connectionType);
    application.gmsTracker.send(eventBuilder.build());
  }

  public static void sendPresenceToogleEvent(String presence) {
    // Passes the presence text as the label; each single-argument sender below works the same way
    // with its own action name.
    sendUIActionEvent("toggle_presence", presence);
  }

  public static void sendHeatingRestartEvent(String deviceId) {
    sendUIActionEvent("heating_restart", deviceId);
  }

  public static void sendStandardOperationModeChangedEvent(String modeName) {
    sendUIActionEvent("standard_operation_mode", modeName);
  }

  public static void sendVentilationModeChangedEvent(String modeName) {
    sendUIActionEvent("ventilation_mode", modeName);
  }

  public static void sendRoomVentilationModeChangedEvent(String modeName) {
    sendUIActionEvent("room_ventilation_mode", modeName);
  }

  public static void sendRoomAirRecirculationModeChangedEvent(String modeName) {
    sendUIActionEvent("room_air_recirculation_mode", modeName);
  }

  public static void sendNotUsedToggledEvent() {
    sendUIActionEvent("not_used_toggled", null);
  }

  public static void sendCoolingToggledEvent() {
  }

  public static void sendPassiveCoolingToggledEvent() {
    sendUIActionEvent("passive_cooling_toggled", null);
  }

  public static void sendTargetTempChangedEvent() {
    sendUIActionEvent("target_temp_changed", null);
  }

  public static void sendManualModeToggledEvent() {
    sendUIActionEvent("manual_mode_toggled", null);
  }

  public static void sendDefaultTempChangedEvent() {
    sendUIActionEvent("default_temp_changed", null);
  }

  public static void sendRoomSetbackScheduleChangedEvent() {
    sendUIActionEvent("room_setback_schedule_changed", null);
  }

  public static void sendNightSetbackScheduleChangedEvent() {
    sendUIActionEvent("night_setback_schedule_changed", null);
  }
}
