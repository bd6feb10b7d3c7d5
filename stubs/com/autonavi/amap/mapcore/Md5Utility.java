// Stand-in for AMap 3D map SDK's Md5Utility (the 3D map artifact is not served): MD5 of a string as
// 32 lower-case hex digits, through java.security.MessageDigest.
package com.autonavi.amap.mapcore;

import java.security.MessageDigest;

public class Md5Utility {

    public static String getStringMD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
