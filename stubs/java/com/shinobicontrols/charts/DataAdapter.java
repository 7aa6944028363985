package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ShinobiCharts DataAdapter (com.shinobicontrols.charts): the points of a series,
 * the very objects added, in the order added. Its methods may be called from any thread.
 */
public abstract class DataAdapter<Tx, Ty> {

    private final List<Data<Tx, Ty>> points = new ArrayList<Data<Tx, Ty>>();

    public synchronized boolean add(Data<Tx, Ty> point) {
        return points.add(point);
    }

    public synchronized void clear() {
        points.clear();
    }

    /**
     * A copy of the list of points, so it stays as it is while the adapter changes.
     */
    public synchronized List<Data<Tx, Ty>> getDataPointsForDisplay() {
        return new ArrayList<Data<Tx, Ty>>(points);
    }
}
