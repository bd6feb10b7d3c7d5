/*
 * Province picker item whose picker text is the name given at construction.
 */
package com.rentedex.cmp.entity;

/**
 * 省份选择器中的一项，显示省份名称
 */
public class ProvinceBean {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getPickerViewText() {
        return name;
    }
}
