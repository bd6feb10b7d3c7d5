/*
 * Holds the result of a person selection: a result-type string and a list of SelectPersonEntity
 * items. It has plain getters and setters with no checks, and both fields start as null.
 */
package com.rentedex.cmp.plugins.uc.entity;

import java.util.List;

/**
 * Description: 选人的结果<br>
 */
public class SelectPersonResultEntity {

    private String orgResultType;
    private List<SelectPersonEntity> orgResult;
    
    public String getOrgResultType() {
        return orgResultType;
    }
    public void setOrgResultType(String orgResultType) {
        this.orgResultType = orgResultType;
    }
    public List<SelectPersonEntity> getOrgResult() {
        return orgResult;
    }
    public void setOrgResult(List<SelectPersonEntity> orgResult) {
        this.orgResult = orgResult;
    }
    
    
}
