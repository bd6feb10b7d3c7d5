/*
 * Write-only holder of a chosen local file: only setters exist. fileSize is a primitive long and
 * reads 0 until it is set.
 */
package com.rentedex.cmp.plugins.file.entity;

/**
 * 选中的本地文件（路径、大小、扩展名），按字段名转成 JSON 交给页面
 */
public class M1File {

    private String filepath;
    private long fileSize;
    private String type;

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(String type) {
        this.type = type;
    }
}
