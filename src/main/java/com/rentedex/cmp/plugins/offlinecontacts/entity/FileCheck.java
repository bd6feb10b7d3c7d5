/*
 * Describes one file's update progress as a Realm-persisted object: a name, an await text, an
 * integer state and a log text.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

import io.realm.RealmObject;

public class FileCheck extends RealmObject {


    /**
     * Update states 1 to 4: waiting, in progress, complete and error; setUpdataState accepts any
     * int, so nothing limits the field to these values.
     */
    public static final int C_FileState_WaitUpdata = 1;
    public static final int C_FileState_Updataing = 2;
    public static final int C_FileState_Updata_Complete = 3;
    public static final int C_FileState_Updata_Error = 4;

    private String name;
    private String await;
    private int updataState;
    private String updataLog;

    /**
     * Realm needs this public no-argument constructor to create instances, and every new instance
     * starts in the waiting state rather than at zero.
     */
    public FileCheck(){
        this.updataState = C_FileState_WaitUpdata;
    }

    public void setAwait(String await) {
        this.await = await;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAwait() {
        return await;
    }

    public String getName() {
        return name;
    }

    public int getUpdataState() {
        return updataState;
    }

    public void setUpdataState(int updatastate) {
        this.updataState = updatastate;
    }

    public String getUpdataLog() {
        return updataLog;
    }

    public void setUpdataLog(String updataLog) {
        this.updataLog = updataLog;
    }
}
