/*
 * Immutable display style for one app in the message list: the constructor sets every field once
 * and the getters only read them.
 */
package com.rentedex.cmp.entity;

/**
 * 消息列表中一个应用的显示样式：名称、图标底色和图标字体中的字符
 */
public class ConversationApp {
    private String name;
    private String backColor;
    private String icon;

    public ConversationApp(String name, String backColor, String icon) {
        this.name = name;
        this.backColor = backColor;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getIcon() {
        return icon;
    }
}
