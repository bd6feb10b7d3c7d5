/*
 * Holds one signature to be set back on a form. It has setters only, because Gson reads the fields
 * directly when building the JSON. Fields left unset stay null, and Gson leaves null fields out by
 * default. Width and height are strings, so callers convert the numbers.
 */
package com.rentedex.cmp.plugins.signature.entity;

/**
 * 回设到表单的一个签章（Gson 按字段名转成 JSON 交给页面）
 */
public class MJINGESignature {

    private String fieldName;
    private String fieldValue;
    private String picData;
    private String recordID;
    private String summaryID;
    private String width;
    private String height;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public void setSummaryID(String summaryID) {
        this.summaryID = summaryID;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
