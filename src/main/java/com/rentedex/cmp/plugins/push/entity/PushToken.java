/*
 * Realm-stored record that holds one push token per platform, in the baidu, xiaomi and huawei
 * columns.
 */
package com.rentedex.cmp.plugins.push.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PushToken extends RealmObject {

    @PrimaryKey
    private int id;
    private String baidu;
    private String xiaomi;
    private String huawei;

    /**
     * Every new instance gets primary key 1, so all instances address the same row.
     */
    public PushToken() {
        this.setId(1);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBaidu() {
        return baidu;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public String getXiaomi() {
        return xiaomi;
    }

    public void setXiaomi(String huawei) {
        this.xiaomi = huawei;
    }

    public String getHuawei() {
        return huawei;
    }

    public void setHuawei(String micromsg) {
        this.huawei = micromsg;
    }
}
