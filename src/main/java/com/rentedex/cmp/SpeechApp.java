/*
 * Application subclass that, on creation, stores itself in a static field, sets Realm's default
 * configuration and then sets up the exception handler. It also keeps a static flag telling
 * whether any activity is in the foreground.
 */
package com.rentedex.cmp;

import com.rentedex.cmp.cmpex.ExceptionHandler;
import com.rentedex.uc.AppContext;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * 应用的Application：初始化Realm默认配置和异常处理，并记录是否有界面在前台
 */
public class SpeechApp extends AppContext {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static SpeechApp instance;
    // 是否有Activity处于可见状态，由CMPBaseActivity的onResume/onPause维护
    private static boolean activityVisible = false;

    public static SpeechApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        // deleteRealmIfMigrationNeeded makes Realm drop the stored database instead of migrating
        // when the model schema changes.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        ExceptionHandler.init(this);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
