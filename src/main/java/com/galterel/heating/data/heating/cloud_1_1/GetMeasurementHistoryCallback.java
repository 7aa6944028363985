/*
 * Parses a measurement history reply into a map from zone id to a flat list of HistoryItems, then
 * posts it with the requested interval as a MeasurementHistoryReceivedEvent. For each zone, every
 * measurement series becomes one item per timestamp and every operation mode entry becomes one
 * item, all in one list and told apart by GraphType. Any failure, whether from the transport, the
 * return code or the structure, posts the error-code form of the event instead. Each call of
 * onResult or onFailure posts exactly one event.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.heating.cloud_1_1.json.JSONTags;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.GraphType;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.Interval;
import com.galterel.heating.domain.MeasurementType;
import com.galterel.heating.domain.SensorType;
import com.galterel.heating.dto.HistoricOperationMode;
import com.galterel.heating.dto.HistoryItem;
import com.galterel.heating.dto.Measurement;
import com.galterel.heating.events.MeasurementHistoryReceivedEvent;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the cloud GetMeasurementHistory reply into HistoryItems per zone. Each measurement entry
 * holds one series: its times and its average, minimum and maximum values side by side.
 */
public class GetMeasurementHistoryCallback extends JSONCallback {

    private static final String TAG = GetMeasurementHistoryCallback.class.getSimpleName();

    /**
     * Code passed to fail when the reply cannot be parsed. It travels beside the cloud return
     * codes and the onFailure codes.
     */
    private static final int ERROR_INVALID_STRUCTURE = 10;

    /**
     * Not used for parsing; it is only handed back in the success event.
     */
    private final Interval interval;

    public GetMeasurementHistoryCallback(Interval interval) {
        this.interval = interval;
    }

    @Override
    public Void onResult(JSONObject result) {
        if (!checkSucceededCloud(result)) {
            fail(getReturnCodeCloud(result), getErrorMessageCloud(result));
            return null;
        }
        // A HashMap does not keep the zone order of the reply, and a zone id that appears twice
        // keeps only its last list.
        Map<Integer, List<HistoryItem>> measurements = Maps.newHashMap();
        // One format object per reply, shared by both loops. Because SimpleDateFormat is not
        // thread safe, a fresh instance per reply keeps it from being shared between callbacks.
        SimpleDateFormat dateFormat = GetMeasurementHistoryService.createDateFormat();
        // A missing key or bad timestamp anywhere aborts the whole reply, and no partial map is
        // posted.
        try {
            JSONArray zones = DsServiceHelper.getJSONArray(getResponseCloud(result), JSONTags.MEASUREMENT_ZONE_LIST);
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = DsServiceHelper.getJSONObject(zones, i);
                List<HistoryItem> items = Lists.newArrayList();

                JSONArray series = DsServiceHelper.getJSONArray(zone, JSONTags.MEASUREMENT_ZONE_MEASUREMENT_LIST);
                for (int j = 0; j < series.length(); j++) {
                    addMeasurements(items, DsServiceHelper.getJSONObject(series, j), dateFormat);
                }

                JSONArray modes = DsServiceHelper.getJSONArray(zone, JSONTags.MEASUREMENT_HEATING_OPERATION_MODE_LIST);
                for (int j = 0; j < modes.length(); j++) {
                    JSONObject mode = DsServiceHelper.getJSONObject(modes, j);
                    HeatingOperationMode operationMode = extractEnumForInteger(mode, JSONTags.MEASUREMENT_OPERATION_MODE, Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN);
                    // Mode items carry only a timestamp and a mode. An unmapped mode number
                    // becomes UNKNOWN instead of being skipped, unlike a series of unknown type.
                    items.add(new HistoryItem(GraphType.OPERATION_MODE, dateFormat.parse(mode.getString(JSONTags.MEASUREMENT_TIMESTAMP)),
                            new HistoricOperationMode(operationMode)));
                }
                // The zone id is read after the items are built, so a zone without an id fails the
                // whole reply even when its data is valid.
                measurements.put(zone.getInt(JSONTags.MEASUREMENT_ZONE_ID), items);
            }
        } catch (JSONException | ParseException e) {
            fail(ERROR_INVALID_STRUCTURE, "Invalid structure: " + e.getMessage());
            return null;
        }
        Log.d(TAG, "Successfully received measurement history of " + measurements.size() + " zones");
        App.eventBus.post(new MeasurementHistoryReceivedEvent(measurements, interval));
        return null;
    }

    /**
     * Series of an unknown type are skipped. Temperatures go to the outside graph when measured
     * outdoors, otherwise to the inside graph.
     */
    private static void addMeasurements(List<HistoryItem> items, JSONObject series, SimpleDateFormat dateFormat)
            throws JSONException, ParseException {
        // With null as the fallback, an unmapped type or source reaches graphTypeFor as null.
        MeasurementType type = extractEnumForInteger(series, JSONTags.MEASUREMENT_TYPE, Mappings.MEASUREMENT_TYPE, null);
        SensorType source = extractEnumForInteger(series, JSONTags.MEASUREMENT_SOURCE, Mappings.MEASUREMENT_SOURCE, null);
        GraphType graphType = graphTypeFor(type, source);
        if (graphType == null) {
            return;
        }
        // A missing unit defaults to 0 instead of failing.
        int unit = series.optInt(JSONTags.MEASUREMENT_UNIT, 0);
        JSONArray times = DsServiceHelper.getJSONArray(series, JSONTags.MEASUREMENT_TIME);
        JSONArray avg = DsServiceHelper.getJSONArray(series, JSONTags.MEASUREMENT_AVG);
        JSONArray min = DsServiceHelper.getJSONArray(series, JSONTags.MEASUREMENT_MIN);
        JSONArray max = DsServiceHelper.getJSONArray(series, JSONTags.MEASUREMENT_MAX);
        // The length of times drives the loop, and optDouble reads avg, min and max at the same
        // index. A shorter value array therefore gives NaN, not an error. Example: 3 times and 2
        // avg values give a third measurement whose avg is NaN.
        for (int k = 0; k < times.length(); k++) {
            Measurement measurement = new Measurement(source, type, unit, (float) avg.optDouble(k),
                    (float) min.optDouble(k), (float) max.optDouble(k));
            items.add(new HistoryItem(graphType, dateFormat.parse(times.getString(k)), measurement));
        }
    }

    private static GraphType graphTypeFor(MeasurementType type, SensorType source) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case TEMPERATURE:
                // Only TEMPERATURE is split by source; a null source also goes to the inside
                // graph.
                return source == SensorType.TEMPERATURE_OUTDOORS ? GraphType.OUTSIDE_TEMP : GraphType.TEMP;
            case TARGET_TEMPERATURE:
                return GraphType.TARGET_TEMP;
            case CO2:
                return GraphType.CO2;
            case HUMIDITY:
                return GraphType.HUMIDITY;
            default:
                return null;
        }
    }

    @Override
    public void onFailure(int code, String error) {
        fail(code, error);
    }

    /**
     * Every failure path ends here, so the error event carries a cloud return code, a transport
     * code or ERROR_INVALID_STRUCTURE.
     */
    private static void fail(int code, String error) {
        Log.w(TAG, "Could not receive measurement history: " + error);
        App.eventBus.post(new MeasurementHistoryReceivedEvent(code));
    }
}
