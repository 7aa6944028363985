package com.shinobicontrols.charts;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ShinobiCharts ChartFragment (com.shinobicontrols.charts): a plain fragment that
 * holds a {@link ShinobiChart} from its creation on. The chart is unlicensed, so its view is only
 * a text saying so.
 */
public class ChartFragment extends Fragment {

    private final ShinobiChart shinobiChart = new ShinobiChart();

    public ShinobiChart getShinobiChart() {
        return shinobiChart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("Chart unlicensed");
        shinobiChart.setView(view);
        return view;
    }
}
