/*
 * Holds the relative server path of a custom launch image; it is null until set.
 */
package com.rentedex.cmp.manager.bg;

/**
 * 自定义启动页的图片信息，path 为服务器上的相对路径
 */
public class BackgroundImageEntity {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
