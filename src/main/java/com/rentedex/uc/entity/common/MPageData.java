/*
 * A generic holder for one page of results: the items on this page plus the overall total, each
 * set by the caller on its own.
 */
package com.rentedex.uc.entity.common;

import java.util.List;

/**
 * 一页列表数据：本页的数据和总数
 */
public class MPageData<T> {

    private List<T> dataList;
    private int total;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
