/*
 * Holds two custom permission strings, each built around the application id com.rentedex.zcls.
 */
package com.rentedex.cmp;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.rentedex.zcls.permission.MIPUSH_RECEIVE";
    public static final String zcls = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.rentedex.zcls";
  }
}
