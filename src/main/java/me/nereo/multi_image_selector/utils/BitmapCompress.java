package me.nereo.multi_image_selector.utils;

/**
 * 按目标尺寸采样读取图片（与应用的 BitmapCompress 相同）
 */
public class BitmapCompress extends com.rentedex.cmp.plugins.image.BitmapCompress {
}
