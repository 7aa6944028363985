package com.galterel.heating.domain;

import com.galterel.heating.R;

/**
 * Heating and cooling operation modes.
 */
public enum HeatingOperationMode {
  /**
   * Heating operation mode unknown, default.
   */
  UNKNOWN(R.string.empty),
  /**
   * No heating happens here.
   */
  OFF(R.string.mode_off),
  /**
   * Highest temperature, electricity price is unimportant in this user mode.
   */
  COMFORT(R.string.mode_comfort),
  /**
   * Energy saving is required, comfort is secondary.
   */
  ECO(R.string.mode_eco),
  /**
   * No users are at home.
   */
  NOT_USED(R.string.mode_unused),
  /**
   * User(s) are at home (and collaborate with heating to save energy).
   */
  USED(R.string.mode_used),
  /**
   * Low temperature state, better for sleeping.
   */
  NIGHT(R.string.mode_night),
  /**
   * User(s) are away for extended time.
   */
  HOLIDAY(R.string.mode_holiday),

  /**
   * Cooling modes reuse the heating labels, so the label alone cannot tell heating from cooling.
   * Use isActiveCoolingState.
   */
  COOLING_COMFORT(R.string.mode_comfort),

  COOLING_OFF(R.string.mode_cooling_off),

  COOLING_ECO(R.string.mode_eco),

  COOLING_NOT_USED(R.string.mode_unused),

  COOLING_NIGHT(R.string.mode_night),

  COOLING_HOLIDAY(R.string.mode_holiday),

  /**
   * The passive cooling modes are not counted as active cooling.
   */
  PASSIVE_COOLING_ON(R.string.label_passive_cooling),

  /**
   * Shares its label with COOLING_OFF.
   */
  PASSIVE_COOLING_OFF(R.string.mode_cooling_off);

  private final int modeNameResId;

  HeatingOperationMode(final int modeNameResId) {
    this.modeNameResId = modeNameResId;
  }

  public int getModeNameResId() {
    return modeNameResId;
  }


  /**
   * True only for the six COOLING_* modes. Passive cooling and all heating modes return false.
   */
  public boolean isActiveCoolingState() {
    switch (this) {
      case COOLING_COMFORT:
      case COOLING_OFF:
      case COOLING_ECO:
      case COOLING_NOT_USED:
      case COOLING_NIGHT:
      case COOLING_HOLIDAY:
        return true;
      default:
        return false;
    }
  }

}
