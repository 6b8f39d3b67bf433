package com.velteza.c2g929;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
