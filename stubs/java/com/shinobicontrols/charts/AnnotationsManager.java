package com.shinobicontrols.charts;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ShinobiCharts AnnotationsManager (com.shinobicontrols.charts): keeps the
 * chart's annotations.
 */
public class AnnotationsManager {

    private final List<Annotation> annotations = new ArrayList<Annotation>();

    /**
     * The annotation would show the view at x, y on the given axes; nothing is drawn, so neither
     * is kept.
     */
    public Annotation addViewAnnotation(View view, Object x, Object y, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        Annotation annotation = new Annotation();
        annotations.add(annotation);
        return annotation;
    }

    public void removeAllAnnotations() {
        annotations.clear();
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }
}
