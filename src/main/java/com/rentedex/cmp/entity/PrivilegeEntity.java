/*
 * Carries two permission flags, both true until set; CMPPrivilegeManager clears hasColNew first
 * and then copies server values over both.
 */
package com.rentedex.cmp.entity;

public class PrivilegeEntity {
    public boolean isHasColNew() {
        return hasColNew;
    }

    public void setHasColNew(boolean hasColNew) {
        this.hasColNew = hasColNew;
    }

    //是否有发起协同的权限
    private boolean hasColNew=true;

    public boolean isHasAddressBook() {
        return hasAddressBook;
    }

    public void setHasAddressBook(boolean hasAddressBook) {
        this.hasAddressBook = hasAddressBook;
    }

    //是否有组织机构的权限
    private boolean hasAddressBook=true;

}
