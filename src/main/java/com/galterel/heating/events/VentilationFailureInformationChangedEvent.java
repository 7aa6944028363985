/*
 * Carries ventilation malfunction and service flags and folds them into one state value. The error
 * constructor sets both flags false, so getState then returns NONE.
 */
package com.galterel.heating.events;

public class VentilationFailureInformationChangedEvent extends BoostPollingEvent {

    public static final int ERROR_SERVER_FAILURE = 10;

    private final boolean malfunctionState;
    private final boolean serviceState;

    public VentilationFailureInformationChangedEvent(boolean malfunction, boolean service) {

        this.malfunctionState = malfunction;
        this.serviceState = service;
    }

    public VentilationFailureInformationChangedEvent(int error) {
        super(error);

        this.malfunctionState = false;
        this.serviceState = false;
    }

    /**
     * The combined case is checked first so the single-flag branches can't hide it; e.g.
     * malfunction true and service false gives MALFUNCTION, both false gives NONE.
     */
    public VentialtionFailureInformationStateType getState() {
        VentialtionFailureInformationStateType result = VentialtionFailureInformationStateType.NONE;
        if (malfunctionState && serviceState) {
            result = VentialtionFailureInformationStateType.MALFUNCTION_AND_SERVICE;
        } else if (malfunctionState) {
            result = VentialtionFailureInformationStateType.MALFUNCTION;
        } else if (serviceState) {
            result = VentialtionFailureInformationStateType.SERVICE;
        }

        return result;
    }

    public enum VentialtionFailureInformationStateType {
        MALFUNCTION_AND_SERVICE,
        MALFUNCTION,
        SERVICE,
        NONE
    }
}
