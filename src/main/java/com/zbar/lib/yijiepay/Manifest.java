/*
 * Declares the app's custom permission name as a string constant.
 */
package com.zbar.lib.yijiepay;

public final class Manifest {
  public static final class permission {
    public static final String yijiepay="getui.permission.GetuiService.com.zbar.lib.yijiepay";
  }
}
