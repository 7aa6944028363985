/*
 * Carries the available ventilation modes plus the id and name of the current one, or an error
 * code with an empty mode list. getVentilationModes returns copies sorted by ModeComparator, and
 * the current id and name come from chained with... setters.
 */
package com.galterel.heating.events;

import com.galterel.heating.dto.Mode;
import com.galterel.heating.dto.VentilationMode;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VentilationModeChangedEvent extends BoostPollingEvent {
    public static final int ERROR_SERVER_FAILURE = 10;

    private final Collection<VentilationMode> ventilationModes;
    /**
     * Boxed so it can be null when no current mode was set.
     */
    private Integer currentVentilationModeId;
    private String currentVentilationModeName;

    public VentilationModeChangedEvent(Collection<VentilationMode> ventilationModes) {
        this.ventilationModes = ventilationModes;
    }

    /**
     * The empty list lets getVentilationModes return an empty list on error; the current id and
     * name stay null.
     */
    public VentilationModeChangedEvent(int error) {
        super(error);
        this.ventilationModes = Lists.newArrayList();
    }

    /**
     * Each entry is the mode's copy(), in a new list per call; the stable sort with an all-equal
     * comparator keeps iteration order.
     */
    public List<Mode> getVentilationModes() {
        List<Mode> result = Lists.newArrayList();
        for (VentilationMode ventilationMode : ventilationModes) {
            result.add(ventilationMode.copy());
        }
        Collections.sort(result, new ModeComparator());
        return result;
    }

    public Integer getCurrentVentilationModeId() {
        return currentVentilationModeId;
    }

    public VentilationModeChangedEvent withCurrentVentilationModeId(Integer currentVentilationModeId) {
        this.currentVentilationModeId = currentVentilationModeId;
        return this;
    }

    public String getCurrentVentilationModeName() {
        return currentVentilationModeName;
    }

    public VentilationModeChangedEvent withCurrentVentilationModeName(String currentVentilationModeName) {
        this.currentVentilationModeName = currentVentilationModeName;
        return this;
    }
}
