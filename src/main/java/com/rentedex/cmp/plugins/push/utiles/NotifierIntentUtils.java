/*
 * Builds the Intent a tapped push notification opens: it targets LoadActivity, marks the launch
 * with an "isPush" flag, and carries the push options as one JSON string under "options".
 */
package com.rentedex.cmp.plugins.push.utiles;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.rentedex.cmp.ui.LoadActivity;

import java.util.Map;

public class NotifierIntentUtils {

    public static Map<String, Object> mapOptions = null;

    public static Intent createNotifierIntent(Map<String, Object> mapOptions,Context context) {
        Intent localIntent = new Intent(context, LoadActivity.class);
        localIntent.putExtra("isPush", true);
        // If Gson fails to serialize the options, the "options" extra is left out and the intent
        // is still returned.
        try {
            localIntent.putExtra("options", new Gson().toJson(mapOptions));
        } catch (Exception e) {}
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return localIntent;
    }
}
