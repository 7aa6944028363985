/*
 * Collects ventilation details per zone in a map keyed by zone id. Each zone's record is a
 * ZoneVentilationInformation built with chained with... setters and added through
 * addZoneVentilationInformation. A zone's mode getters return fresh lists of copied modes passed
 * through ModeComparator, which keeps the order in which the stored collection iterates. Both
 * constructors start with an empty map, and the int one also passes an error code on to
 * BoostPollingEvent.
 */
package com.galterel.heating.events;

import com.galterel.heating.dto.Mode;
import com.galterel.heating.dto.VentilationMode;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VentilationInformationChangedEvent extends BoostPollingEvent {

    public static final int ERROR_SERVER_FAILURE = 10;

    /**
     * getVentilationInformationPerZone returns this map itself, so changes made through it show up
     * here.
     */
    private Map<Integer, ZoneVentilationInformation> ventilationInformationPerZone = new HashMap<Integer, ZoneVentilationInformation>();

    public VentilationInformationChangedEvent() {
    }

    public VentilationInformationChangedEvent(int error) {
        super(error);
    }

    public Map<Integer, ZoneVentilationInformation> getVentilationInformationPerZone() {
        return ventilationInformationPerZone;
    }

    /**
     * The zone id is read at the time of the call; a second record with the same id replaces the
     * first, and a later withZoneId call does not move the entry.
     */
    public void addZoneVentilationInformation(ZoneVentilationInformation zoneVentilationInformation) {
        this.ventilationInformationPerZone.put(zoneVentilationInformation.getZoneId(), zoneVentilationInformation);
    }

    /**
     * Mutable record for one zone; its two mode collections stay null until the matching with...
     * setter is called.
     */
    public static class ZoneVentilationInformation {

        private int zoneId;
        private boolean ventilationSupported;
        private boolean airRecirculationSupported;
        private Collection<VentilationMode> availableVentilationModes;
        private Collection<VentilationMode> availableAirRecirculationModes;

        public int getZoneId() {
            return zoneId;
        }

        public ZoneVentilationInformation withZoneId(int zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public boolean isVentilationSupported() {
            return ventilationSupported;
        }

        public ZoneVentilationInformation withVentilationSupported(boolean ventilationSupported) {
            this.ventilationSupported = ventilationSupported;
            return this;
        }

        public boolean isAirRecirculationSupported() {
            return airRecirculationSupported;
        }

        public ZoneVentilationInformation withAirRecirculationSupported(boolean airRecirculationSupported) {
            this.airRecirculationSupported = airRecirculationSupported;
            return this;
        }

        /**
         * withAvailableVentilationModes must be called first, as the loop iterates the stored
         * collection; each entry is the mode's copy(), and the list is new per call.
         */
        public List<Mode> getAvailableVentilationModes() {
            final List<Mode> result = Lists.newArrayList();
            for (VentilationMode ventilationMode : availableVentilationModes) {
                result.add(ventilationMode.copy());
            }
            // ModeComparator rates all modes equal and the sort is stable, so the list keeps the
            // collection's iteration order.
            Collections.sort(result, new ModeComparator());
            return result;
        }

        public ZoneVentilationInformation withAvailableVentilationModes(Collection<VentilationMode> modes) {
            this.availableVentilationModes = modes;
            return this;
        }

        /**
         * Same copy-and-sort steps over the air recirculation collection, which
         * withAvailableAirRecirculationModes must set first.
         */
        public List<Mode> getAvailableAirRecirculationModes() {
            final List<Mode> result = Lists.newArrayList();
            for (VentilationMode ventilationMode : availableAirRecirculationModes) {
                result.add(ventilationMode.copy());
            }
            Collections.sort(result, new ModeComparator());
            return result;
        }

        public ZoneVentilationInformation withAvailableAirRecirculationModes(Collection<VentilationMode> modes) {
            this.availableAirRecirculationModes = modes;
            return this;
        }
    }
}
