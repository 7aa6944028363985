package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts DataPoint (com.shinobicontrols.charts): a point with one y value.
 */
public class DataPoint<Tx, Ty> implements Data<Tx, Ty> {

    private final Tx x;
    private final Ty y;

    public DataPoint(Tx x, Ty y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Tx getX() {
        return x;
    }

    public Ty getY() {
        return y;
    }
}
