package com.galterel.heating.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.events.BoostPollingEvent;
import com.google.common.eventbus.Subscribe;

import java.util.Date;

/** Object to start polling a service. Polling can be boosted, and the service is called once
 * right away when the startPolling method is called. To stop polling, call the stopPolling
 * method, otherwise it will keep polling forever.
 *
 */
public abstract class BoostablePollingHandler extends Handler {

  private static final String TAG = BoostablePollingHandler.class.getName();

  private static final long NORMAL_POLLING_DELAY = 5000;
  private static final long BOOST_POLLING_DELAY = 1000;

  private static final int POLLING_TASK = 1;

  private static final long POLLING_BOOST_DURATION = 20000;

  private volatile long pollingBoostUntil = 0;

  public boolean isPolling;

  private boolean pollingBoostActive;

  /**
   * The handler is bound to the main looper, so callTheService always runs on the main thread.
   */
  public BoostablePollingHandler() {
    super(Looper.getMainLooper());
  }

  @Subscribe
  public void eventReceived(BoostPollingEvent e) {
    // Any pending poll is dropped, and the next one is scheduled at the current delay: 1000 ms
    // while boosted, otherwise 5000 ms. When not polling, nothing is rescheduled.
    removeMessages(POLLING_TASK);
    if (isPolling) {
      sendMessageDelayed(obtainMessage(POLLING_TASK), getPollingDelay());
    }
  }


  public void startPolling() {
    App.eventBus.register(this);
    // prove if a message is already in the queue and remove it.
    removeMessages(POLLING_TASK);
    // start a new message in the queue. Therefore first set the handler to the Message
    // afterwards the message itself.
    sendMessage(obtainMessage(POLLING_TASK));
    // This flag is set after queueing. On the main thread the message is handled only after this
    // method returns, so it sees true.
    isPolling = true;
  }

  public void stopPolling() {
    isPolling = false;
    // Guava's unregister throws IllegalArgumentException for an object that is not registered.
    // Call this only after startPolling.
    App.eventBus.unregister(this);
    removeMessages(POLLING_TASK);
  }

  @Override
  public void handleMessage(Message msg) {
    // prove if a message is already in the queue and remove it.
    removeMessages(POLLING_TASK);
    // The next poll waits five times the delay: 25000 ms normally, 5000 ms while boosted.
    if (isPolling) {
      callTheService();
      // make a new timer to call the service.
      sendMessageDelayed(obtainMessage(POLLING_TASK), 5 * getPollingDelay());
    }
    // proof if polling is still boosted. If not stop polling Boost.
    if (pollingBoostUntil <= now()) {
      // Clearing the deadline also returns getPollingDelay to the normal delay.
      stopPollingBoost(true);
    }
  }

  /**
   * Call the service
   *
   */
  public abstract void callTheService();

  private long now() {
    return new Date().getTime();
  }

  public void startPollingBoost() {
    startPollingBoost(POLLING_BOOST_DURATION);
  }

  public void startPollingBoost(long pollingBoostDurationMillis) {
    // Only the deadline moves. A poll already queued keeps its time unless a BoostPollingEvent
    // reschedules it.
    pollingBoostUntil = now() + pollingBoostDurationMillis;
    pollingBoostActive = true;
    Log.d(TAG, "polling boost started");
  }

  public boolean isPolling() {
    return isPolling;
  }

  public boolean isPollingBoostActive() {
    return pollingBoostActive;
  }

  public void stopPollingBoost(boolean resetBoost) {
    boolean oldPollingBoostActiveStatus = pollingBoostActive;
    pollingBoostActive = false;
    // With false, the deadline is kept, so getPollingDelay still returns the boost delay until the
    // deadline passes.
    if (resetBoost) {
      pollingBoostUntil = 0;
    }
    if (oldPollingBoostActiveStatus) {
      Log.d(TAG, toString() + " polling boost stopped");
    }
  }

  private long getPollingDelay() {
    return pollingBoostUntil > now() ? BOOST_POLLING_DELAY : NORMAL_POLLING_DELAY;
  }

}
