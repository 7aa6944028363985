package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts Data (com.shinobicontrols.charts): a point of a series.
 *
 * @param <Tx> the type of its x value
 * @param <Ty> the type of its y values
 */
public interface Data<Tx, Ty> {

    Tx getX();
}
