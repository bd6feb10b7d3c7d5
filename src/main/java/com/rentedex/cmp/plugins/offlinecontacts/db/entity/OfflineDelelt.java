/*
 * Only a getter exists, so condition stays null unless the field is filled directly.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

import java.util.List;

/**
 * 删除操作的 entity：condition 中每一项的 value 是要删除的行的键。
 */
public class OfflineDelelt {
    private List<OfflineDeleltItem> condition;

    public List<OfflineDeleltItem> getCondition() {
        return condition;
    }
}
