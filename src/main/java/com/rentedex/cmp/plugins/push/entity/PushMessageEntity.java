/*
 * Holds a push message as a title, a description and a map of extra options, with no logic of its
 * own.
 */
package com.rentedex.cmp.plugins.push.entity;

import java.util.Map;

/**
 * 推送消息：标题、描述和点击后打开页面用的参数（messageId、appId 等）
 */
public class PushMessageEntity {

    private String title;
    private String description;
    private Map<String, Object> options;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Stores the map reference passed in, so later changes made by the caller show through
     * getOptions.
     */
    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
