package com.galterel.heating;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
