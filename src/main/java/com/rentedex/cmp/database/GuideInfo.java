/*
 * Realm model holding a single guide-finished flag that starts false.
 */
package com.rentedex.cmp.database;

import io.realm.GuideInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class GuideInfo extends RealmObject implements GuideInfoRealmProxyInterface {
    /**
     * With no primary key, nothing stops several GuideInfo rows from being stored, so readers must
     * decide which one counts.
     */
    private boolean isGuideFinish;

    public GuideInfo() {
        // Only managed proxy instances inject a context; a plain new GuideInfo() stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean isGuideFinish() {
        return realmGet$isGuideFinish();
    }

    public void setGuideFinish(boolean guideFinish) {
        realmSet$isGuideFinish(guideFinish);
    }

    @Override
    public boolean realmGet$isGuideFinish() {
        return isGuideFinish;
    }

    @Override
    public void realmSet$isGuideFinish(boolean isGuideFinish) {
        this.isGuideFinish = isGuideFinish;
    }
}
