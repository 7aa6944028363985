/*
 * Describes each history chart series: which data class feeds it, whether its plotted values are
 * float or int, and four color resource ids for the line, circle center, selected circle and text.
 * Colors stay as resource ids and only become color ints when a caller passes a Context to a color
 * getter. Five series read Measurement data as floats; OPERATION_MODE reads HistoricOperationMode
 * data as ints.
 */
package com.galterel.heating.domain;

import android.content.Context;

import com.galterel.heating.R;
import com.galterel.heating.dto.HistoricOperationMode;
import com.galterel.heating.dto.Measurement;

/**
 * Graph types for historical charts and measurements
 */
public enum GraphType {

  TEMP(Measurement.class, float.class, R.color.history_inside_temp, R.color.graph_grid_bg, android.R.color.darker_gray, R.color.history_inside_temp),
  OUTSIDE_TEMP(Measurement.class, float.class, R.color.history_outside_temp, R.color.graph_grid_bg, android.R.color.darker_gray, R.color.history_outside_temp),
  TARGET_TEMP(Measurement.class, float.class, R.color.history_target_temp, R.color.graph_grid_bg, android.R.color.darker_gray, R.color.history_target_temp),
  CO2(Measurement.class, float.class, R.color.history_co2, R.color.graph_grid_bg, android.R.color.darker_gray, R.color.history_co2),
  HUMIDITY(Measurement.class, float.class, R.color.history_humidity, R.color.graph_grid_bg, android.R.color.darker_gray, R.color.history_humidity),
  /**
   * Line and both circle colors are transparent, so only this series' text color is visible.
   */
  OPERATION_MODE(HistoricOperationMode.class, int.class, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, R.color.history_mode);

  private final Class<?> valueType;
  private final Class<?> inputDataType;

  private final int colorLineResId;
  private final int colorCircleCenterResId;
  private final int colorCircleSelectedResId;
  private final int colorTextResId;

  /**
   * Arguments come as input data type, value type, then line, circle center, selected circle and
   * text colors; the second one is stored in valueType.
   */
  GraphType(Class<?> inputDataType, Class<?> graphValueType, int colorLineResId, int colorCircleCenterResId, int colorCircleSelectedResId, int colorTextResId) {
    this.inputDataType = inputDataType;
    this.valueType = graphValueType;
    this.colorLineResId = colorLineResId;
    this.colorCircleCenterResId = colorCircleCenterResId;
    this.colorCircleSelectedResId = colorCircleSelectedResId;
    this.colorTextResId = colorTextResId;
  }

  public Class<?> getGraphValueType() {
    return valueType;
  }

  public Class<?> getInputDataType() {
    return inputDataType;
  }

  /**
   * Resolves the stored id through the given Context's resources on every call; nothing is cached
   * in the enum.
   */
  public int getColorLine(Context c) {
    return c.getResources().getColor(colorLineResId);
  }

  public int getColorCircleCenter(Context c) {
    return c.getResources().getColor(colorCircleCenterResId);
  }

  public int getColorCircleSelected(Context c) {
    return c.getResources().getColor(colorCircleSelectedResId);
  }

  public int getColorText(Context c) {
    return c.getResources().getColor(colorTextResId);
  }
}
