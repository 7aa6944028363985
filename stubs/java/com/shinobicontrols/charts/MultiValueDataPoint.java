package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts MultiValueDataPoint (com.shinobicontrols.charts): a point with a
 * low and a high y value, as a band series shows them.
 */
public class MultiValueDataPoint<Tx, Ty> implements Data<Tx, Ty> {

    private final Tx x;
    private final Ty low;
    private final Ty high;

    public MultiValueDataPoint(Tx x, Ty low, Ty high) {
        this.x = x;
        this.low = low;
        this.high = high;
    }

    @Override
    public Tx getX() {
        return x;
    }

    public Ty getLow() {
        return low;
    }

    public Ty getHigh() {
        return high;
    }
}
