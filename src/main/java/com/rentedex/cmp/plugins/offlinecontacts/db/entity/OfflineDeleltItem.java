/*
 * Holds one key string with a getter only, so value stays null unless the field is filled
 * directly.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

/**
 * 删除条件中的一项，value 为要删除的键值。
 */
public class OfflineDeleltItem {
    private String value;

    public String getValue() {
        return value;
    }
}
