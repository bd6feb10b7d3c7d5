package me.nereo.multi_image_selector.utils;

/**
 * 按 EXIF 方向转正图片（与应用的 RotateBitmap 相同）
 */
public class RotateBitmap extends com.rentedex.cmp.utiles.RotateBitmap {
}
