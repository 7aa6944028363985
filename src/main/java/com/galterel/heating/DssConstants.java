/*
 * Named numeric codes grouped into nested classes: room ids, group numbers, device types, output
 * modes and scene numbers. Only Rooms holds logic, a check for global room ids; the rest are plain
 * constants, with ints everywhere except Scenes, which uses longs.
 */
package com.galterel.heating;

public class DssConstants {
  public static class Rooms {
    public static final int GLOBAL = 0;
    /**
     * Negative values are sentinels rather than real room ids, and isGlobal treats them like
     * GLOBAL.
     */
    public static final int USER_ACTION = -1;
    public static final int UNKNOWN = -2;

    /**
     * Uses <= rather than ==, so 0, -1 and -2 all return true; for example roomId 5 returns false
     * and -2 returns true.
     */
    public static boolean isGlobal(int roomId) {
      return roomId <= GLOBAL;
    }
  }

  public static class Groups {
    public static final int ACTION = 0;
    public static final int LIGHT = 1;
    public static final int SHADE = 2;
    public static final int CLIMATE = 3;
    public static final int AUDIO = 4;
    public static final int VIDEO = 5;
    /**
     * Values 6 and 7 have no name here.
     */
    public static final int JOKER = 8;
    /**
     * One above JOKER, so it can serve as an exclusive upper bound over 0 through 8.
     */
    public static final int MAX_GROUP = 9;
  }

  public static class DeviceTypes {
    public static final int MARQUISE = 3282;
    public static final int JALOUSIE = 3292;
  }

  public static class OutputModes {
    public static final int DISABLED = 0;
    /**
     * 1 through 15 have no name; the switched and dimmer codes run contiguously from 16 to 24.
     */
    public static final int SWITCHED = 16;

    public static final int RMS_DIMMER = 17;
    public static final int RMS_DIMMER_WITH_CURVE = 18;
    public static final int PHASE_CONTROL_DIMMER = 19;
    public static final int PHASE_CONTROL_DIMMER_WITH_CURVE = 20;
    public static final int REVERSE_PHASE_CONTROL_DIMMER = 21;
    public static final int DIMMABLE = 22;
    public static final int PWM_DIMMER = 23;
    public static final int PWM_DIMMER_WITH_CURVE = 24;

    /**
     * Codes 25 to 32 and 34 to 38 are unnamed; the relay codes resume at 39, and 42 follows
     * directly after them.
     */
    public static final int POSITIONING_CONTROL = 33;

    public static final int RELAY_SWITCHED = 39;
    public static final int RELAY_WIPED = 40;
    public static final int RELAY_SAVING = 41;
    public static final int POSITIONING_CONTROL_UNCALIBRATED = 42;
  }

  /**
   * Declared as long, unlike the int codes above; comparing an int against these widens the int,
   * so no cast is needed.
   */
  public static class Scenes {
    public static final long OFF = 0L;
    public static final long AREA_1_OFF = 1L;
    public static final long AREA_2_OFF = 2L;
    public static final long AREA_3_OFF = 3L;
    public static final long AREA_4_OFF = 4L;
    public static final long PRESET_1 = 5L;
    public static final long AREA_1_ON = 6L;
    public static final long AREA_2_ON = 7L;
    public static final long AREA_3_ON = 8L;
    public static final long AREA_4_ON = 9L;
    public static final long CONT = 10L;
    public static final long STEP_DOWN = 11L;
    public static final long STEP_UP = 12L;
    public static final long MIN = 13L;
    public static final long MAX = 14L;
    /**
     * 0 through 15 are contiguous; 16 is unnamed and numbering resumes at 17.
     */
    public static final long STOP = 15L;

    public static final long PRESET_2 = 17L;
    public static final long PRESET_3 = 18L;
    public static final long PRESET_4 = 19L;
    /**
     * Preset suffixes do not track the numbers: PRESET_12 through PRESET_44 take 20 to 31, while
     * PRESET_10 through PRESET_41 take 32 to 39.
     */
    public static final long PRESET_12 = 20L;
    public static final long PRESET_13 = 21L;
    public static final long PRESET_14 = 22L;
    public static final long PRESET_22 = 23L;
    public static final long PRESET_23 = 24L;
    public static final long PRESET_24 = 25L;
    public static final long PRESET_32 = 26L;
    public static final long PRESET_33 = 27L;
    public static final long PRESET_34 = 28L;
    public static final long PRESET_42 = 29L;
    public static final long PRESET_43 = 30L;
    public static final long PRESET_44 = 31L;
    public static final long PRESET_10 = 32L;
    public static final long PRESET_11 = 33L;
    public static final long PRESET_20 = 34L;
    public static final long PRESET_21 = 35L;
    public static final long PRESET_30 = 36L;
    public static final long PRESET_31 = 37L;
    public static final long PRESET_40 = 38L;
    public static final long PRESET_41 = 39L;
    public static final long AUTO_OFF = 40L;

    /**
     * 41 is unnamed; 42 to 55 are contiguous, and 56 to 63 have no names.
     */
    public static final long AREA_1_DOWN = 42L;
    public static final long AREA_1_UP = 43L;
    public static final long AREA_2_DOWN = 44L;
    public static final long AREA_2_UP = 45L;
    public static final long AREA_3_DOWN = 46L;
    public static final long AREA_3_UP = 47L;
    public static final long AREA_4_DOWN = 48L;
    public static final long AREA_4_UP = 49L;
    public static final long LOCAL_OFF = 50L;
    public static final long LOCAL_ON = 51L;
    public static final long AREA_1_STOP = 52L;
    public static final long AREA_2_STOP = 53L;
    public static final long AREA_3_STOP = 54L;
    public static final long AREA_4_STOP = 55L;

    /**
     * 77 to 82 are unnamed between FIRE and ALARM_2.
     */
    public static final long PRESENT = 71L;
    public static final long ABSENT = 72L;
    public static final long BELL_SINGAL = 73L;
    public static final long ALARM_1 = 74L;
    public static final long ROOM_WAKEUP = 75L;
    public static final long FIRE = 76L;
    public static final long ALARM_2 = 83L;
    public static final long ALARM_3 = 84L;
    public static final long ALARM_4 = 85L;

    public static final long WIND = 86L;
    public static final long NO_WIND = 87L;
    public static final long RAIN = 88L;
    public static final long NO_RAIN = 89L;
    public static final long HAIL = 90L;
    public static final long NO_HAIL = 91L;

    /**
     * Declared out of numeric order; together with PANIC through WAKE_UP below, these fill 64 to
     * 70, closing the gap before PRESENT at 71.
     */
    public static final long DEEP_OFF = 68L;
    public static final long AUTO_STANDBY = 64L;

    /**
     * Lies far outside the 0 to 91 range used by every other scene here.
     */
    public static final long USER_DEFINED_ACTIONS = 1024L;
    public static final long ENERGY_OVERLOAD = 66L;
    public static final long PANIC = 65L;
    public static final long STANDBY = 67L;
    public static final long SLEEPING = 69L;
    public static final long WAKE_UP = 70L;
  }
}
