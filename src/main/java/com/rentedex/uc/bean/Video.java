/*
 * Plain holder for one local video file: its path, display name, size and duration.
 */
package com.rentedex.uc.bean;

/**
 * 本机的一个视频文件
 */
public class Video {

    private String path;
    private String displayName;
    /**
     * Both numbers default to 0 until set. Their units are whatever the code filling them uses,
     * since nothing here converts them.
     */
    private long size;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
