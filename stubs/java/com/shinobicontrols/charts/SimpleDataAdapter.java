package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts SimpleDataAdapter (com.shinobicontrols.charts): a
 * {@link DataAdapter} filled by the app.
 */
public class SimpleDataAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {
}
