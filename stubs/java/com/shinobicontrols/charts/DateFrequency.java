package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts DateFrequency (com.shinobicontrols.charts): a step between ticks
 * of a {@link DateTimeAxis}, a quantity of a denomination.
 */
public class DateFrequency {

    public enum Denomination {
        SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS
    }

    private final int quantity;
    private final Denomination denomination;

    public DateFrequency(int quantity, Denomination denomination) {
        this.quantity = quantity;
        this.denomination = denomination;
    }

    public Denomination getDenomination() {
        return denomination;
    }

    public int getQuantity() {
        return quantity;
    }
}
