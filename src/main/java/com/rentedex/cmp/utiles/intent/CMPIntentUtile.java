/*
 * Opens the login screen by reusing a running MainActivity with everything above it cleared, or by
 * starting LoadActivity when MainActivity.hasMain is false, and passes showLogin=true either way.
 */
package com.rentedex.cmp.utiles.intent;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.MainActivity;

public class CMPIntentUtile {

    public static void toLoginActivity(Activity activity) {
        if (MainActivity.hasMain) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP closes the activities stacked above MainActivity, so login appears over
            // the existing main screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("showLogin", true);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoadActivity.class);
            intent.putExtra("showLogin", true);
            activity.startActivity(intent);
        }
    }
}
