/*
 * Formatting helpers that turn byte sizes, epoch-millisecond timestamps and second counts into
 * display strings.
 */
package com.rentedex.uc.utils;

import android.text.format.DateFormat;

import java.text.DecimalFormat;

public class TextUtils {

	/**
	 * 获取文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String getDataSize(long size) {
		String szie = "";
		DecimalFormat formater = new DecimalFormat("####.00");
		// The thresholds are 1 KiB, 1 MiB (0x100000) and 1 GiB (0x40000000). For example, 1536
		// becomes 1.5 and prints "1.50KB", while 512 prints "512bytes" unformatted.
		if (size < 1024) {
			szie = size + "bytes";
		} else if (size < 0x100000) {
			float kbsize = size / 1024.0f;

			szie = formater.format(kbsize) + "KB";

		} else if (size < 0x40000000) {
			float mbsize = size / 1024.0f / 1024.0f;
			szie = formater.format(mbsize) + "MB";

		} else {
			float gbsize = size / 1024.0f / 1024.0f / 1024.0f;
			szie = formater.format(gbsize) + "GB";

		}
		return szie;
	}
	
	/**
	 * 获取格式化时间
	 * @param longTime
	 * @return
	 */
	public static String getFormatedTime(long longTime){
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", longTime).toString();
	}
	
	/**
	 * 转换时间戳
	 */
	public static String surplusLongToStrng(long between) {
		String hour;
		String minute;
		String second;
		// The input is in seconds, and % 86400 drops whole days, so 90061 (1 day plus 3661 s)
		// yields "01:01:01"; each field under 10 gets a leading zero.
		if (between % 86400 / 3600 >= 10) {
			hour = between % 86400 / 3600 + "";

		} else {
			hour = "0" + between % 86400 / 3600;
		}
		if (between % 3600 / 60 >= 10) {
			minute = between % 3600 / 60 + "";

		} else {
			minute = "0" + between % 3600 / 60;
		}
		if (between % 60 >= 10) {
			second = between % 60 + "";

		} else {
			second = "0" + between % 60;

		}

		System.out.println(hour + "\u0421\u02b1" + minute + "\ufffd\ufffd" + second + "\ufffd\ufffd");
		return hour + ":" + minute + ":" + second;
	}
}
