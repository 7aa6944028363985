package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the home server's heating, apartment and ventilation commands (the cloud
 * envelope {"ReturnCode", "Response", "ReturnMessage"}) and for the weather service
 * (data/2.5/weather, its own shape). It keeps the apartment of the data file in memory and applies
 * every set command to it, so that later reads show the change.
 *
 * <p>Data file keys: "apartment" (the apartment values as GetHeatingInformation sends them),
 * "zones" (zone objects as sent; a zone without "OperationModeList" gets the "nominal" values,
 * op-code to [temperature, control value], of the heating modes when it heats and of the cooling
 * modes when it cools actively), "timeProfiles" (compact: zone, mode, days, start and end; each day
 * becomes a start and an end profile, the end on the next day when it is earlier than the start),
 * "ventilation", "history" (per zone a mean, a daily swing and optional humidity and CO2 levels,
 * from which points are made for the past "days" up to now), "location" and "weather" (by
 * coordinates or by country and zip, sunrise and sunset in hours from now).
 */
public class HeatingCommands {

    private static final int RC_OK = 0;
    private static final int RC_FAILED = 1;

    /** Most buckets sent per direction of a history request. */
    private static final int HISTORY_BUCKETS = 150;
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    /** The history's schedule: comfort from this hour, night from NIGHT_FROM, local time. */
    private static final int COMFORT_FROM = 6;
    private static final int NIGHT_FROM = 22;
    private static final int MODE_COMFORT = 1;
    private static final int MODE_NIGHT = 4;
    private static final int MODE_USED = 103;

    private JSONObject apartment;
    private JSONArray zones;
    private final JSONArray timeProfiles = new JSONArray();
    private JSONObject ventilation;
    private JSONObject history;
    private JSONObject location;
    private JSONArray weather;

    public HeatingCommands(JSONObject data) {
        try {
            load(new JSONObject(data.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable apartment data", e);
        }
    }

    private void load(JSONObject copy) throws JSONException {
        apartment = copy.getJSONObject("apartment");
        zones = copy.getJSONArray("zones");
        ventilation = copy.getJSONObject("ventilation");
        history = copy.getJSONObject("history");
        location = copy.getJSONObject("location");
        weather = copy.getJSONArray("weather");
        JSONObject nominal = copy.getJSONObject("nominal");
        for (JSONObject zone : objects(zones)) {
            if (!zone.has("OperationModeList")) {
                JSONArray list = new JSONArray();
                for (String mode : nominal.keySet()) {
                    boolean cooling = Integer.parseInt(mode) >= 9;
                    if (zone.optBoolean(cooling ? "IsActiveCoolingSupported" : "IsHeatingSupported")) {
                        JSONArray values = nominal.getJSONArray(mode);
                        list.put(new JSONObject().put("HeatingOperationMode", Integer.parseInt(mode))
                                .put("NominalTemperature", values.getDouble(0)).put("NominalControlValue", values.getDouble(1)));
                    }
                }
                zone.put("OperationModeList", list);
            }
        }
        for (JSONObject spec : objects(copy.getJSONArray("timeProfiles"))) {
            String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
            String start = spec.getString("Start");
            String end = spec.getString("End");
            for (String day : spec.getString("Days").split(" ")) {
                int d = List.of(days).indexOf(day);
                String id = spec.getInt("ZoneId") + "-" + spec.getInt("HeatingOperationMode") + "-" + day;
                String endDay = days[(d + (end.compareTo(start) < 0 ? 1 : 0)) % 7];
                timeProfiles.put(profile(spec, id + "-start", day, start, false));
                timeProfiles.put(profile(spec, id + "-end", endDay, end, true));
            }
        }
    }

    private static JSONObject profile(JSONObject spec, String id, String day, String time, boolean resetting) throws JSONException {
        return new JSONObject().put("Id", id).put("ZoneId", spec.getInt("ZoneId"))
                .put("HeatingOperationMode", spec.getInt("HeatingOperationMode")).put("MetaData", "")
                .put("Disabled", false).put("Recurrence", day).put("Time", time).put("ResettingMode", resetting);
    }

    /**
     * Answers one command: the whole reply body, or null for a path it does not know.
     */
    public synchronized String handle(String path, Map<String, String> params, String body) {
        try {
            return dispatch(path, params, body);
        } catch (JSONException | RuntimeException e) {
            return fail("Bad request: " + e);
        }
    }

    private String dispatch(String path, Map<String, String> params, String body) throws JSONException {
        switch (path) {
            case "public/dss/v2_0/DSSHeating/GetHeatingInformation": {
                JSONObject response = new JSONObject(apartment.toString());
                return ok(response.put("ZoneTemperatureList", zones));
            }
            case "public/dss/v1_1/DSSHeating/GetTemperatureInformation":
                return withZone(params, zone -> ok(zone));
            case "public/dss/v1_1/DSSHeating/GetMeasurementHistory":
                return measurementHistory(params);
            case "public/dss/v1_1/DSSHeating/GetTimeProfile":
                return ok(new JSONObject().put("TimeProfileList", timeProfiles));
            case "public/dss/v1_1/DSSHeating/SetTimeProfile":
                return setTimeProfiles(new JSONArray(body));
            case "public/dss/v1_1/DSSHeating/SetOperationMode":
                return setOperationMode(params);
            case "public/dss/v1_1/DSSHeating/SetOperationModeValue":
                return withZone(params, zone -> {
                    int mode = Integer.parseInt(param(params, "heatingOperationMode"));
                    JSONObject entry = modeEntry(zone, mode);
                    boolean controlValue = "ControlValue".equals(param(params, "setValueType"));
                    entry.put(controlValue ? "NominalControlValue" : "NominalTemperature", number(params, "setValue"));
                    if (zone.getInt("SelectedOperationMode") == mode) {
                        selectMode(zone, mode);
                    }
                    return ok(null);
                });
            case "public/dss/v1_1/DSSHeating/SetTemperature":
                return withZone(params, zone -> {
                    zone.put("TargetTemperature", number(params, "temperature"));
                    return ok(null);
                });
            case "public/dss/v1_1/DSSHeating/SetControlValue":
                return withZone(params, zone -> {
                    boolean follower = zone.optInt("HeatingControllerMode") == 2;
                    zone.put(follower ? "ControlOffset" : "ControlValue", number(params, "controlValue"));
                    return ok(null);
                });
            case "public/dss/v1_1/DSSHeating/SetControllerMode":
                return withZone(params, zone -> {
                    zone.put("HeatingControllerMode", Integer.parseInt(param(params, "heatingControllerMode")));
                    return ok(null);
                });
            case "public/dss/v2_0/DSSHeating/SetPassiveCooling":
                return withZone(params, zone -> {
                    zone.put("IsPassiveCoolingActive", Boolean.parseBoolean(param(params, "coolingEnabled")));
                    if (param(params, "thresholdTemperature") != null) {
                        zone.put("PassiveCoolingThreshold", number(params, "thresholdTemperature"));
                    }
                    return ok(null);
                });
            case "public/dss/v1_0/DSSApartment/CallScene":
                return callScene(params);
            case "public/dss/v1_0/DSSApartment/SetReturnTime":
                apartment.put("ReturnTime", param(params, "returnTime") == null ? "" : param(params, "returnTime"));
                return ok(null);
            case "public/dss/v1_0/DSSApartment/GetApartmentLocationInformation":
                return ok(location);
            case "public/dss/v1_0/ventilation/GetVentilationInformation":
                return ok(ventilation.getJSONArray("zones"));
            case "public/dss/v1_0/ventilation/GetVentilationMode":
                return ok(ventilationMode());
            case "public/dss/v1_0/ventilation/GetFailureInformation": {
                JSONObject result = new JSONObject()
                        .put("zone.0.group.64.status.malfunction", state(ventilation.getBoolean("malfunction")))
                        .put("zone.0.group.64.status.service", state(ventilation.getBoolean("service")));
                return ok(new JSONObject().put("result", result));
            }
            case "data/2.5/weather":
                return weather(params);
            default:
                return null;
        }
    }

    // ---- set commands ------------------------------------------------------------------------

    /**
     * Upserts each profile by its Id, so placeholders with fresh ids are added and known ones
     * replaced.
     */
    private String setTimeProfiles(JSONArray newProfiles) throws JSONException {
        for (JSONObject newProfile : objects(newProfiles)) {
            boolean replaced = false;
            for (int i = 0; i < timeProfiles.length() && !replaced; i++) {
                if (timeProfiles.getJSONObject(i).getString("Id").equals(newProfile.getString("Id"))) {
                    timeProfiles.put(i, newProfile);
                    replaced = true;
                }
            }
            if (!replaced) {
                timeProfiles.put(newProfile);
            }
        }
        return ok(null);
    }

    /**
     * Zone 0 sets the apartment's standard mode, and every room that can run it follows. A room
     * given USED (103) returns to the apartment's standard mode.
     */
    private String setOperationMode(Map<String, String> params) throws JSONException {
        int mode = Integer.parseInt(param(params, "heatingOperationMode"));
        if (zoneId(params) == 0) {
            apartment.put("ApartmentStandardMode", mode);
            String support = mode >= 9 ? "IsActiveCoolingSupported" : mode >= 6 ? "IsPassiveCoolingSupported" : "IsHeatingSupported";
            for (JSONObject zone : objects(zones)) {
                if (zone.getInt("ZoneId") != 0 && zone.optBoolean(support)) {
                    selectMode(zone, mode);
                }
            }
            return ok(null);
        }
        return withZone(params, zone -> {
            selectMode(zone, mode == MODE_USED ? apartment.getInt("ApartmentStandardMode") : mode);
            return ok(null);
        });
    }

    /**
     * The zone's target follows the mode's nominal value: a temperature under a PID or off
     * controller, a control value under a fixed offset one.
     */
    private static void selectMode(JSONObject zone, int mode) throws JSONException {
        zone.put("SelectedOperationMode", mode);
        JSONObject entry = modeEntry(zone, mode);
        int controller = zone.optInt("HeatingControllerMode");
        if ((controller == 0 || controller == 1) && entry.has("NominalTemperature")) {
            zone.put("TargetTemperature", entry.getDouble("NominalTemperature"));
        } else if (controller == 3 && entry.has("NominalControlValue")) {
            zone.put("ControlValue", entry.getDouble("NominalControlValue"));
        }
    }

    private static JSONObject modeEntry(JSONObject zone, int mode) throws JSONException {
        JSONArray list = zone.getJSONArray("OperationModeList");
        for (JSONObject entry : objects(list)) {
            if (entry.getInt("HeatingOperationMode") == mode) {
                return entry;
            }
        }
        JSONObject entry = new JSONObject().put("HeatingOperationMode", mode);
        list.put(entry);
        return entry;
    }

    /**
     * Group 0: presence (72 absent, 71 present). Group 64 on zone 0: the apartment's ventilation
     * mode; group 10 a room's ventilation and group 12 its air recirculation mode.
     */
    private String callScene(Map<String, String> params) throws JSONException {
        int group = Integer.parseInt(param(params, "groupid"));
        int scene = Integer.parseInt(param(params, "sceneid"));
        if (group == 0 && (scene == 71 || scene == 72)) {
            apartment.put("Presence", scene == 72 ? "absent" : "present");
        } else if (group == 64) {
            ventilation.put("CurrentVentilationModeId", scene);
        } else if (group == 10 || group == 12) {
            String key = group == 10 ? "SelectedRoomVentilationMode" : "SelectedRoomAirRecirculationMode";
            return withZone(params, zone -> {
                zone.put(key, scene);
                return ok(null);
            });
        }
        return ok(null);
    }

    // ---- replies -----------------------------------------------------------------------------

    private JSONObject ventilationMode() throws JSONException {
        int current = ventilation.getInt("CurrentVentilationModeId");
        String name = null;
        for (JSONObject mode : objects(ventilation.getJSONArray("SupportedModes"))) {
            if (mode.getInt("ModeId") == current) {
                name = mode.optString("ModeName", null);
            }
        }
        return new JSONObject().put("SupportedModes", ventilation.getJSONArray("SupportedModes"))
                .put("CurrentVentilationModeId", current).put("CurrentVentilationModeName", name == null ? JSONObject.NULL : name);
    }

    private static JSONArray state(boolean active) throws JSONException {
        return new JSONArray().put(new JSONObject().put("state", active ? "active" : "inactive"));
    }

    /**
     * Answers like the weather service: by lat and lon (within 0.01 degrees) or by q=country,zip.
     */
    private String weather(Map<String, String> params) throws JSONException {
        for (JSONObject entry : objects(weather)) {
            boolean match;
            // Here q must equal the entry's country and zip joined by a comma, ignoring case; the
            // weather service instead reads q as a city name, optionally followed by state and
            // country codes, and takes zip codes through its own zip parameter.
            if (param(params, "q") != null) {
                match = param(params, "q").equalsIgnoreCase(entry.optString("country") + "," + entry.optString("zip"));
            } else {
                // Coordinates match only when they are within 0.01 degrees of a listed entry, and
                // any other pair gets the 404 reply below; the weather service answers for any
                // valid latitude and longitude.
                match = entry.has("lat") && Math.abs(entry.getDouble("lat") - number(params, "lat")) < 0.01
                        && Math.abs(entry.getDouble("lon") - number(params, "lon")) < 0.01;
            }
            if (match) {
                // Sunrise and sunset are the entry's fixed hour offsets added to the current time
                // in Unix seconds, so they move with every request; the weather service sends the
                // day's actual sun times for the place.
                long now = System.currentTimeMillis() / 1000;
                JSONObject sys = new JSONObject().put("sunrise", now + entry.getLong("sunriseInHours") * 3600)
                        .put("sunset", now + entry.getLong("sunsetInHours") * 3600);
                // Only name, cod, a weather entry with its id alone, main.temp and sys are sent,
                // and the temperature goes out as stored whatever units parameter is given. The
                // weather service sends more, such as coord, wind, dt and each weather entry's
                // main, description and icon. It gives temperatures in kelvin unless units asks
                // otherwise.
                return new JSONObject().put("name", entry.getString("name")).put("cod", 200)
                        .put("weather", new JSONArray().put(new JSONObject().put("id", entry.getInt("id"))))
                        .put("main", new JSONObject().put("temp", entry.getDouble("temp"))).put("sys", sys).toString();
            }
        }
        return new JSONObject().put("cod", "404").put("message", "city not found").toString();
    }

    /**
     * Points of one zone around "date": before it (Backward), after it up to now (Forward) or
     * both, in buckets of the interval, each with the average, minimum and maximum of the samples
     * in it. The outdoor temperature comes with every zone; zone 0 has only that.
     */
    private String measurementHistory(Map<String, String> params) throws JSONException {
        int zoneId = zoneId(params);
        JSONObject cfg = history.getJSONObject("zones").optJSONObject(String.valueOf(zoneId));
        if (zoneId != 0 && cfg == null) {
            return fail("Unknown zone " + zoneId);
        }
        long interval = switch (param(params, "interval")) {
            case "Hour" -> 12 * FIVE_MINUTES;
            case "Day" -> 288 * FIVE_MINUTES;
            case "Week" -> 7 * 288 * FIVE_MINUTES;
            default -> FIVE_MINUTES;
        };
        String direction = param(params, "direction");
        long now = System.currentTimeMillis();
        long first = now - history.getInt("days") * 288 * FIVE_MINUTES;
        long anchor = Math.floorDiv(Instant.parse(param(params, "date")).toEpochMilli(), interval) * interval;
        long from = "Forward".equals(direction) ? anchor + interval : anchor - HISTORY_BUCKETS * interval;
        long to = "Backward".equals(direction) ? anchor - interval : anchor + HISTORY_BUCKETS * interval;
        List<Long> buckets = new ArrayList<>();
        for (long b = Math.max(from, Math.floorDiv(first, interval) * interval); b <= Math.min(to, now); b += interval) {
            buckets.add(b);
        }
        ZoneId tz = ZoneId.of(location.getString("TimeZone"));

        JSONObject zone = new JSONObject().put("ZoneID", zoneId);
        JSONArray series = new JSONArray();
        JSONObject outdoor = history.getJSONObject("outdoor");
        series.put(series(1, 10, buckets, interval, t -> outdoor.getDouble("mean")
                + outdoor.getDouble("swing") * wave(tz, t, 15) + 2 * Math.sin(2 * Math.PI * t / (6 * 288 * FIVE_MINUTES)) + noise(0, t)));
        JSONArray modes = new JSONArray();
        if (cfg != null) {
            JSONObject z = zoneById(zoneId);
            series.put(series(1, 9, buckets, interval, t -> cfg.getDouble("mean") + cfg.getDouble("swing") * wave(tz, t, 16) + noise(zoneId, t)));
            double comfort = modeEntry(z, MODE_COMFORT).optDouble("NominalTemperature", 21);
            double night = modeEntry(z, MODE_NIGHT).optDouble("NominalTemperature", 18);
            series.put(series(4, 50, buckets, interval, t -> isComfort(tz, t) ? comfort : night));
            if (cfg.has("humidity")) {
                series.put(series(3, 13, buckets, interval, t -> cfg.getDouble("humidity") + 5 * wave(tz, t, 7) + 5 * noise(zoneId, t)));
            }
            if (cfg.has("co2")) {
                series.put(series(2, 21, buckets, interval, t -> Math.round(cfg.getDouble("co2") * (1 + 0.3 * wave(tz, t, 20)))));
            }
            if (!buckets.isEmpty()) {
                ZonedDateTime start = Instant.ofEpochMilli(buckets.get(0)).atZone(tz);
                long end = buckets.get(buckets.size() - 1) + interval;
                for (LocalDate day = start.toLocalDate(); day.atStartOfDay(tz).toInstant().toEpochMilli() < end; day = day.plusDays(1)) {
                    for (int hour : new int[]{COMFORT_FROM, NIGHT_FROM}) {
                        long t = day.atTime(hour, 0).atZone(tz).toInstant().toEpochMilli();
                        if (t >= buckets.get(0) && t < end) {
                            modes.put(new JSONObject().put("Timestamp", Instant.ofEpochMilli(t).toString())
                                    .put("OperationMode", hour == COMFORT_FROM ? MODE_COMFORT : MODE_NIGHT));
                        }
                    }
                }
            }
        }
        zone.put("ZoneMeasurementList", series).put("HeatingOperationModeList", modes);
        return ok(new JSONObject().put("ZoneList", new JSONArray().put(zone)));
    }

    private interface Curve {
        double at(long time) throws JSONException;
    }

    private static JSONObject series(int type, int source, List<Long> buckets, long interval, Curve curve) throws JSONException {
        JSONArray times = new JSONArray(), avg = new JSONArray(), min = new JSONArray(), max = new JSONArray();
        int samples = interval == FIVE_MINUTES ? 1 : 12;
        for (long bucket : buckets) {
            double sum = 0, lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
            for (int k = 0; k < samples; k++) {
                double v = curve.at(bucket + k * interval / samples);
                sum += v;
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            times.put(Instant.ofEpochMilli(bucket).toString());
            avg.put(round(sum / samples));
            min.put(round(lo));
            max.put(round(hi));
        }
        return new JSONObject().put("MeasurementType", type).put("MeasurementSource", source).put("MeasurementTime", times)
                .put("MeasurementValueAvg", avg).put("MeasurementValueMin", min).put("MeasurementValueMax", max);
    }

    /** A daily wave between -1 and 1 that peaks at the given local hour. */
    private static double wave(ZoneId tz, long time, int peakHour) {
        ZonedDateTime local = Instant.ofEpochMilli(time).atZone(tz);
        double hour = local.getHour() + local.getMinute() / 60.0;
        return Math.cos(2 * Math.PI * (hour - peakHour) / 24);
    }

    private static boolean isComfort(ZoneId tz, long time) {
        int hour = Instant.ofEpochMilli(time).atZone(tz).getHour();
        return hour >= COMFORT_FROM && hour < NIGHT_FROM;
    }

    /** The same small deviation for the same zone and five minutes on every request. */
    private static double noise(int zoneId, long time) {
        return new Random(Math.floorDiv(time, FIVE_MINUTES) * 31 + zoneId).nextGaussian() * 0.1;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private interface ZoneCommand {
        String apply(JSONObject zone) throws JSONException;
    }

    private String withZone(Map<String, String> params, ZoneCommand command) throws JSONException {
        JSONObject zone = zoneById(zoneId(params));
        return zone == null ? fail("Unknown zone " + param(params, "zoneId")) : command.apply(zone);
    }

    private JSONObject zoneById(int zoneId) throws JSONException {
        for (JSONObject zone : objects(zones)) {
            if (zone.getInt("ZoneId") == zoneId) {
                return zone;
            }
        }
        return null;
    }

    /** The zone comes as zoneId from the heating commands and as zoneid from CallScene. */
    private static int zoneId(Map<String, String> params) {
        String value = param(params, "zoneId");
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    /** Parameter names are matched without regard to case. */
    private static String param(Map<String, String> params, String name) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static double number(Map<String, String> params, String name) {
        return Double.parseDouble(param(params, name));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static String ok(Object response) throws JSONException {
        JSONObject reply = new JSONObject().put("ReturnCode", RC_OK);
        if (response != null) {
            reply.put("Response", response);
        }
        return reply.toString();
    }

    private static String fail(String message) {
        try {
            return new JSONObject().put("ReturnCode", RC_FAILED).put("ReturnMessage", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
