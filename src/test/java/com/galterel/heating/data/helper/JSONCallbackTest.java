/*
 * Feeds the callback built by JSONCallback.rcCheck a rejected reply, an accepted reply and a
 * failure, in that order. It checks that one shared SetTemperatureEvent is posted on App.eventBus
 * after each of them with that outcome's state. It also checks that the log tag receives the
 * success message or the failure prefix plus the reply's text.
 */
package com.galterel.heating.data.helper;

import static org.junit.Assert.assertEquals;

import com.galterel.heating.App;
import com.galterel.heating.events.SetTemperatureEvent;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JSONCallbackTest {

    /**
     * One event serves every reply, as in the services' shared callbacks, so each post must carry
     * the state of its own reply.
     */
    @Test
    public void rcCheckPostsTheReusedEventMarkedByEachReply() throws Exception {
        final List<String> posted = new ArrayList<String>();
        final SetTemperatureEvent event = new SetTemperatureEvent();
        Object subscriber = new Object() {
            @Subscribe
            public void onEvent(SetTemperatureEvent e) {
                // The state is turned into a string at post time because the same object is
                // overwritten by the next reply; keeping the event itself would show the last
                // state three times.
                posted.add((e == event) + " " + e.isSuccess() + " " + e.getErrorCode());
            }
        };
        App.eventBus.register(subscriber);
        try {
            // Per the expected lists, a nonzero ReturnCode gives failure with that code and logs
            // the prefix plus ReturnMessage. A ReturnCode of 0 gives success, error code 0 and the
            // plain message, and onFailure passes its code and text on in the same way.
            JSONCallback callback = JSONCallback.rcCheck("RcTag", "done", "failed: ", event);
            callback.onResult(new JSONObject("{\"ReturnCode\":7,\"ReturnMessage\":\"rejected\"}"));
            callback.onResult(new JSONObject("{\"ReturnCode\":0,\"Response\":{}}"));
            callback.onFailure(503, "unreachable");
        } finally {
            // Unregistering in finally keeps this subscriber off the static bus even when a call
            // throws, so later tests do not add to its list.
            App.eventBus.unregister(subscriber);
        }

        assertEquals(Arrays.asList("true false 7", "true true 0", "true false 503"), posted);
        List<String> logs = new ArrayList<String>();
        // Robolectric's ShadowLog collects android.util.Log calls by tag, so only this callback's
        // messages are read.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RcTag")) {
            logs.add(item.msg);
        }
        assertEquals(Arrays.asList("failed: rejected", "done", "failed: unreachable"), logs);
    }
}
