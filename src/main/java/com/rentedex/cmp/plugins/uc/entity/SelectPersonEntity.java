/*
 * Holds one selection result as three strings; type tells a person from a department, and none of
 * the values are checked.
 */
package com.rentedex.cmp.plugins.uc.entity;

/**
 * Description: 选人结果中的一个人员(或部门)<br>
 */
public class SelectPersonEntity {

    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
