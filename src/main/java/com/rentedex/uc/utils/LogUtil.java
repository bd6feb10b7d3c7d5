package com.rentedex.uc.utils;

public class LogUtil {
	/** make and return tag name for Log. **/
	static public String makeLogTag(Class<?> cls) {
		// For example, a class named Foo gives the tag "AndroidpnM_Foo".
		return "AndroidpnM" + "_" + cls.getSimpleName();
	}
}
