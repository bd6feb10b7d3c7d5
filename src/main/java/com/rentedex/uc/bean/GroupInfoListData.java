/*
 * Pairs the parsed group list with a map of extra reply attributes. Both are set by the parser and
 * stay null until then.
 */
package com.rentedex.uc.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 群组列表回复：群组和 &lt;groups&gt; 的 total/current 属性
 */
public class GroupInfoListData {

    private ArrayList<GroupInfo> resultList;
    /**
     * Values stay strings, so counts must be parsed before being compared or used in paging.
     */
    private Map<String, String> extendMap;

    public ArrayList<GroupInfo> getResultList() {
        return resultList;
    }

    public void setResultList(ArrayList<GroupInfo> resultList) {
        this.resultList = resultList;
    }

    public Map<String, String> getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map<String, String> extendMap) {
        this.extendMap = extendMap;
    }
}
