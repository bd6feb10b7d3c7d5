/*
 * Plain mutable holder for tab bar styling, not a Realm object: colours, font size and name, a
 * class type, a font file path and the list of bar buttons, with every style value kept as an
 * unparsed string.
 */
package com.rentedex.cmp.plugins.apps.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟json解析的样式属性
 */


public class TabSetting {
    /**
     * Colours are kept as given with no format check, so parsing them is the caller's job.
     */
    private String iconNormalColor;
    private String iconSelectedColor;
    private String titleColor;
    private String titleSelectedColor;
    /**
     * Font size is text too, so "14" and "14px" both pass through unchanged.
     */
    private String titleFontSize;
    private String titleFontName;
    private String classType;
    private String ttfPath;
    private List<BarInfo> barButtons;

    public String getTtfPath() {
        return ttfPath;
    }

    public void setTtfPath(String ttfPath) {
        this.ttfPath = ttfPath;
    }

    public String getIconNormalColor() {
        return iconNormalColor;
    }

    public void setIconNormalColor(String iconNormalColor) {
        this.iconNormalColor = iconNormalColor;
    }

    public String getIconSelectedColor() {
        return iconSelectedColor;
    }

    public void setIconSelectedColor(String iconSelectedColor) {
        this.iconSelectedColor = iconSelectedColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleSelectedColor() {
        return titleSelectedColor;
    }

    public void setTitleSelectedColor(String titleSelectedColor) {
        this.titleSelectedColor = titleSelectedColor;
    }

    public String getTitleFontName() {
        return titleFontName;
    }

    public void setTitleFontName(String titleFontName) {
        this.titleFontName = titleFontName;
    }

    public String getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(String titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    /**
     * Never returns null: a missing list is replaced by a new empty ArrayList and stored, so items
     * added to the returned list stay in this object.
     */
    public List<BarInfo> getBarButtons() {
        if (barButtons == null) {
            barButtons = new ArrayList<>();
        }
        return barButtons;
    }

    /**
     * Keeps the given reference without copying; passing null makes the next getBarButtons call
     * create a fresh empty list.
     */
    public void setBarButtons(List<BarInfo> barButtons) {
        this.barButtons = barButtons;
    }
}
