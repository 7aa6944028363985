/*
 * Sets up process-wide state for the app: the constructor stores the instance for static access,
 * and onCreate creates the analytics tracker, runs the test-enabler check with a fixed app name
 * and flag list, registers on the shared event bus, then reconnects with the last used connection
 * data. When a successful login event arrives and an active connection exists, it records that
 * connection as last used, refreshes heating information, recomputes analytics opt-out across all
 * stored connections and reports the connection type. hideIME relies on the stored instance for
 * its Context.
 */
package com.galterel.heating;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.testenabler.TestEnablerHelper;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;

/**
 * Android Application Class, please make sure it is declared in the AndroidManifest.xml
 */
public class App extends Application {
  private static final List<String> DEBUG_MODE_FLAGNAMES = Lists
      .newArrayList(new String[]{"debugFlag"});
  private static final String DEBUG_MODE_APPNAME = "dSHeating";

  /**
   * Assigned in the constructor, so getInstance returns null only before the Application object
   * exists.
   */
  private static App instance;
  /**
   * Shared by the whole process; objects receive events here only while registered, and Guava
   * dispatches them on the posting thread by default.
   */
  public final static EventBus eventBus = new EventBus();
  public static boolean credentialsDialogShown;
  Tracker gmsTracker;

  public App() {
    instance = this;
  }

  public static App getInstance() {
    return instance;
  }

  @Subscribe
  public void onEvent(final LoginResultEvent pEvent) {
    ConnectionData activeConnectionData = Connection.getActiveConnectionData();
    // Both checks must pass; a failed login or a null active connection skips every step below.
    if (pEvent.getResult() == LoginResult.LOGIN_RESULT_OK && activeConnectionData != null) {
      ConnectionConfigService.updateLastUsedConnectionData(activeConnectionData
          .getConnectionId());
      GetHeatingInformationService.refreshApartmentHeatingInformation();
      // Runs before the connection-type event so that hit goes out under the opt-out state just
      // computed.
      updateAnalyticsActivation();
      GAHelper.sendConnectionTypeEvent(activeConnectionData);
    }
  }

  /*
   * Analytics is enabled as soon as at least one connection uses a cloud login.
   */
  private void updateAnalyticsActivation() {
    List<ConnectionData> allConnectionData = ConnectionConfigService.getAllConnectionData();
    // Example: connections [local, cloud] stop at the second entry and opt in; an empty list or
    // one with no cloud login falls through to opting out.
    for (ConnectionData connectionData : allConnectionData) {
      if (connectionData.isCloudLogin()) {
        GAHelper.setAppOptOut(false);
        return;
      }
    }
    GAHelper.setAppOptOut(true);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Must come first, since every GAHelper send reads the tracker this call stores on the App.
    GAHelper.createTracker(this);

    TestEnablerHelper.checkForTestEnablerService(this, DEBUG_MODE_APPNAME, DEBUG_MODE_FLAGNAMES);

    // Registration precedes the reconnect, so any login result posted as a consequence reaches
    // onEvent.
    eventBus.register(this);

    ConnectionData configurationData = ConnectionConfigService.getLastUsedConnectionData();
    Connection.reconnectConnectionService(configurationData, null, null, null, false);


    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        return null;
      }
    }.execute();
  }

  public static void hideIME(View... views) {
    // Each view's window token is passed with flags 0; the list may be empty, in which case
    // nothing happens.
    InputMethodManager imm =
        (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    for (View view : views) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
