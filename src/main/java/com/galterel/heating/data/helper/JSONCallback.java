/*
 * Base class for command replies. Subclasses implement onResult and onFailure. The static helpers
 * read the envelope with fallbacks, so subclasses never handle null. rcCheck builds a ready-made
 * callback for commands whose only answer is the ReturnCode.
 */
package com.galterel.heating.data.helper;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.events.BaseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the reply to one command. onResult gets the whole reply; for cloud commands that is
 * the envelope {"ReturnCode": int, "Response": object or array, "ReturnMessage": text}, where
 * ReturnCode 0 means success. onFailure is called instead when the server cannot be reached or
 * the reply cannot be parsed.
 */
public abstract class JSONCallback extends JSONCallbackBase {

    private static final String RETURN_CODE = "ReturnCode";
    private static final String RESPONSE = "Response";
    private static final String RETURN_MESSAGE = "ReturnMessage";
    private static final String RESULT = "result";

    public abstract Void onResult(JSONObject result);

    public abstract void onFailure(int code, String message);

    public static boolean checkSucceededCloud(JSONObject result) {
        // A reply without ReturnCode reads as -1, so it counts as a failure.
        return getReturnCodeCloud(result) == 0;
    }

    /**
     * -1 when the reply has no ReturnCode.
     */
    public static int getReturnCodeCloud(JSONObject result) {
        return result.optInt(RETURN_CODE, -1);
    }

    /**
     * The ReturnMessage, or "ReturnCode n" when the reply has none.
     */
    public static String getErrorMessageCloud(JSONObject result) {
        // For a reply {"ReturnCode": 5} with no message, the result is "ReturnCode 5". For an
        // empty reply, it is "ReturnCode -1".
        return result.optString(RETURN_MESSAGE, RETURN_CODE + " " + getReturnCodeCloud(result));
    }

    /**
     * The Response object, or an empty object.
     */
    public static JSONObject getResponseCloud(JSONObject result) {
        // If Response is an array, this gives an empty object; getResponseCloudArray reads that
        // case.
        JSONObject response = result.optJSONObject(RESPONSE);
        return response != null ? response : new JSONObject();
    }

    /**
     * The Response array, or an empty array.
     */
    public static JSONArray getResponseCloudArray(JSONObject result) {
        JSONArray response = result.optJSONArray(RESPONSE);
        return response != null ? response : new JSONArray();
    }

    /**
     * Takes the Response object (not the envelope) and returns the direct result inside it, or an
     * empty object.
     */
    public static JSONObject getResultDirect(JSONObject response) {
        JSONObject result = response.optJSONObject(RESULT);
        return result != null ? result : new JSONObject();
    }

    /**
     * A callback for commands whose reply carries nothing but the ReturnCode. It logs and posts
     * the given event on App.eventBus after every reply. Since one event may serve many calls, its
     * state is set before every post: success on ReturnCode 0, otherwise failure with the
     * ReturnCode or with the code given to onFailure. The failure log is failureLog followed by
     * the error text.
     */
    public static JSONCallback rcCheck(final String tag, final String successLog, final String failureLog,
                                       final BaseEvent event) {
        return new JSONCallback() {
            @Override
            public Void onResult(JSONObject result) {
                if (checkSucceededCloud(result)) {
                    Log.d(tag, successLog);
                    event.setSuccess(true);
                    // The code is reset to 0 so that a failure code from an earlier reply does not
                    // stay on the reused event.
                    event.setErrorCode(0);
                    App.eventBus.post(event);
                } else {
                    fail(getReturnCodeCloud(result), getErrorMessageCloud(result));
                }
                return null;
            }

            @Override
            public void onFailure(int code, String message) {
                fail(code, message);
            }

            private void fail(int code, String message) {
                // failureLog is joined to the message directly, with no space added between them.
                Log.w(tag, failureLog + message);
                event.setSuccess(false);
                event.setErrorCode(code);
                App.eventBus.post(event);
            }
        };
    }
}
