/*
 * Gathers the string keys for ventilation JSON fields: a zone id, two dotted status paths, lists
 * of available ventilation and air recirculation modes, support flags, the current mode's id and
 * name, and the id and name keys of a single mode. The class is abstract and holds only static
 * constants.
 */
package com.galterel.heating.data.ventilation.cloud_1_1.json;

/**
 * Set of constants for JSON tags.
 */
public abstract class JSONTags {

  public static final String ZONE_ID = "ZoneId";

  // Status
  public static final String VENTILATION_STATUS_MALFUNCTION = "zone.0.group.64.status.malfunction";
  /**
   * Unlike the other keys, both status keys are full dotted paths rather than single field names.
   */
  public static final String VENTILATION_STATUS_SERVICE = "zone.0.group.64.status.service";

  // Modes
  public static final String AVAILABLE_VENTILATION_MODES = "AvailableVentilationModes";
  public static final String AVAILABLE_AIR_RECIRCULATION_MODES = "AvailableAirRecirculationModes";
  public static final String IS_AIR_RECIRCULATION_SUPPORTED = "IsAirRecirculationSupported";
  public static final String IS_VENTILATION_SUPPORTED = "IsVentilationSupported";
  public static final String CURRENT_VENTILATION_MODE_ID = "CurrentVentilationModeId";
  public static final String CURRENT_VENTILATION_MODE_NAME = "CurrentVentilationModeName";
  public static final String SUPPORTED_MODES = "SupportedModes";

  /**
   * Keys for one mode entry, kept apart from the current-mode keys above.
   */
  public static final String MODE_ID = "ModeId";
  public static final String MODE_NAME = "ModeName";

}
