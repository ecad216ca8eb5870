package com.zbar.lib.yijiepay;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
