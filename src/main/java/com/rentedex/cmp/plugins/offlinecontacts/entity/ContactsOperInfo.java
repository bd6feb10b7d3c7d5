/*
 * Pairs a clean flag with a list of FileFromServer entries; clean defaults to false and the list
 * stays null until setList is called.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

import java.util.List;

public class ContactsOperInfo {
    private boolean clean;
    private List<FileFromServer> list;

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public List<FileFromServer> getList() {
        return list;
    }

    public void setList(List<FileFromServer> list) {
        this.list = list;
    }
}
