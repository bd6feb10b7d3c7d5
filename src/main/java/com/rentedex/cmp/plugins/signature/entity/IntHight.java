/*
 * Mutable holder whose public field lets a method hand back an image height.
 */
package com.rentedex.cmp.plugins.signature.entity;

/**
 * 生成签章数据时带回图片的高度
 */
public class IntHight {
    public int hight;
}
