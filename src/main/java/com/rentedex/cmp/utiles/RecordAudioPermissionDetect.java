package com.rentedex.cmp.utiles;

/**
 * 录音权限检测。声纹插件只持有它的引用，检测本身由 IATUtile.hasRecordAudioPermission 完成
 */
public class RecordAudioPermissionDetect {
}
