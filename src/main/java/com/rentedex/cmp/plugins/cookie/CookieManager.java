/*
 * Keeps one session, a JSESSIONID plus a base URL, in a static field backed by Realm, and copies
 * it into a Cordova web view's cookie store. getSession serves the cached value or, on a cold
 * cache, rebuilds it from the last stored SessionInfoRealmObject. setSession replaces both the
 * cache and the stored record, and null clears every stored row. sysCookie reads through
 * getSession, wipes the web view's cookies, then writes JSESSIONID and each cached header entry as
 * cookies on the base URL.
 */
package com.rentedex.cmp.plugins.cookie;

import com.rentedex.cmp.database.SessionInfoRealmObject;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.utiles.http.utile.HeaderUtile;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;

public class CookieManager {
    /**
     * Cache for the session. Null means it is not yet loaded or has been cleared, and once it is
     * non-null getSession does not query Realm again until setSession changes it.
     */
    private static SessionInfo sessionInfo;

    public static SessionInfo getSession() {
        if (sessionInfo != null) {
            return sessionInfo;
        } else {
            // On a miss the default Realm is opened and then closed in finally, so the fields are
            // copied into a plain SessionInfo instead of returning the managed object, which is no
            // longer usable once the Realm is closed.
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmResults<SessionInfoRealmObject> sessions = realm.where(SessionInfoRealmObject.class).findAll();
                if (sessions.size() != 0) {
                    sessionInfo = new SessionInfo();
                    // last() takes the final row of findAll. With an empty table sessionInfo stays
                    // null and null is returned, so the next call queries Realm again.
                    SessionInfoRealmObject item = sessions.last();
                    sessionInfo.setJsessionId(item.getJsessionId());
                    sessionInfo.setBaseUrl(item.getBaseUrl());
                }
            } finally {
                realm.close();
            }
            return sessionInfo;
        }
    }

    public static void setSession(SessionInfo session) {
        // The cache is set before the write, so getSession returns the new value even if the Realm
        // write throws.
        sessionInfo = session;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // Null clears the table: every SessionInfoRealmObject row is deleted, so a later cold
            // getSession returns null.
            if (sessionInfo == null) {
                realm.beginTransaction();
                realm.delete(SessionInfoRealmObject.class);
                realm.commitTransaction();
            } else {
                SessionInfoRealmObject entity = new SessionInfoRealmObject();
                entity.setBaseUrl(session.getBaseUrl());
                entity.setJsessionId(session.getJsessionId());
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(entity);
                realm.commitTransaction();
            }
        } finally {
            // If a step after beginTransaction threw, the open transaction is cancelled so the
            // partial write is rolled back before the Realm is closed.
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                if (!realm.isClosed()) {
                    realm.close();
                }
            }
        }

    }

    /**
     * Does nothing when webView is null or when no session exists.
     */
    public static void sysCookie(CordovaWebView webView) {
        if (webView != null) {
            SessionInfo tSession = CookieManager.getSession();
            if (tSession != null) {
                String url = tSession.getBaseUrl();
                ICordovaCookieManager cookieManager = webView.getCookieManager();
                cookieManager.setCookiesEnabled(true);
                // clearCookies empties the web view's whole cookie store, not only the cookies for
                // the base URL, before the session cookie is written.
                cookieManager.clearCookies();
                // With jsessionId abc the cookie set on the base URL is JSESSIONID=abc; Path=/;
                // HttpOnly.
                cookieManager.setCookie(url, "JSESSIONID=" + tSession.getJsessionId() +
                        "; Path=/; HttpOnly");
                //配置自定义cookie
                Map<String, List<String>> cacheMapHeader = HeaderUtile.getCacheMapHander();
                if (cacheMapHeader != null) {
                    // Each cached header name becomes a cookie name, and each of its values is
                    // written in list order with the same Path=/ and HttpOnly attributes.
                    for (String itemKey : cacheMapHeader.keySet()) {
                        List<String> itemValues = cacheMapHeader.get(itemKey);
                        if (itemValues != null) {
                            for (String itemValue : itemValues) {
                                cookieManager.setCookie(url, itemKey + "=" + itemValue + "; Path=/; HttpOnly");
                            }
                        }
                    }
                }
            }
        }
    }
}
