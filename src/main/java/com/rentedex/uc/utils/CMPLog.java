/*
 * Static logging helpers: the single-argument forms forward to the two-argument forms with the
 * default tag "cmp". Only the e overload writes to android.util.Log; the d, i, v and w bodies are
 * empty and emit nothing.
 */
package com.rentedex.uc.utils;

import android.util.Log;

/**
 * CMP管理Log输出的类
 */
public class CMPLog {

    private static final String C_sLogTag_CMP = "cmp";
	private  static final boolean isDebug = false;
    
    
	public static void d(String aLog) {
		
		d(C_sLogTag_CMP, aLog);
	}

	public static void d(String aTag, String aLog) {
	}

	public static void e(String aLog) {
		e(C_sLogTag_CMP, aLog);
	}

	public static void e(String aTag, String aLog) {

		Log.e(aTag, aLog);
	}

	public static void i(String aLog) {

		i(C_sLogTag_CMP, aLog);
	}

	public static void i(String aTag, String aLog) {
	}

	public static void v(String aLog) {
		v(C_sLogTag_CMP, aLog);
	}
	public static void v(String aTag, String aLog) {
	}

	public static void w(String aLog) {
		w(C_sLogTag_CMP, aLog);
	}
	public static void w(String aTag, String aLog) {
	}
}
