/*
 * Turns dialog broadcasts into listener calls. For its own action, it reads the type extra, parses
 * the data extra from JSON into a CMPDialogEntity with GsonUtils, and calls the matching listener
 * method. Intents with another action or an unrecognised type, or that arrive while no listener is
 * set, are ignored.
 */
package com.rentedex.cmp.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;

public class ShowDialogBroadReciver extends BroadcastReceiver {
    public static final String C_sShowDialogBroadReciver_Action = "CMP.ShowDialogBroadReciver";
    // Held only by apps signed like this one: the dialog broadcast is sent and received with it.
    public static final String C_sShowDialogBroadReciver_Permission = "com.rentedex.zcls.permission.SHOW_DIALOG";
    public static final String C_sShowDialogBroadReciver_Type = "type";
    public static final String C_sShowDialogBroadReciver_Data = "data";
    public static final String C_sShowDialogBroadReciver_Type_ShowAlertView = "showAlertView";
    public static final String C_sShowDialogBroadReciver_Type_ShowSessionInvalidAlert = "showSessionInvalidAlert";


    /**
     * Set through setShowDialogBroadReciver; while it is null, onReceive reads no extras.
     */
    private ShowDialogLinserer showDialogBroadReciver = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The listener is checked together with the action, so nothing is parsed when there is no
        // one to call.
        if (C_sShowDialogBroadReciver_Action.equals(action) && showDialogBroadReciver!=null) {
            String type = intent.getStringExtra(C_sShowDialogBroadReciver_Type);
            if (C_sShowDialogBroadReciver_Type_ShowAlertView.equals(type)) {
                String data = intent.getStringExtra(C_sShowDialogBroadReciver_Data);
                // Parsing happens here, so the listener receives an entity object rather than the
                // raw JSON string.
                CMPDialogEntity cmpDialogEntity = GsonUtils.jsonStringToPojo(data, CMPDialogEntity.class);

                showDialogBroadReciver.showAlertView(cmpDialogEntity);
            } else if (C_sShowDialogBroadReciver_Type_ShowSessionInvalidAlert.equals(type)) {
                String data = intent.getStringExtra(C_sShowDialogBroadReciver_Data);
                CMPDialogEntity cmpDialogEntity = GsonUtils.jsonStringToPojo(data, CMPDialogEntity.class);
                showDialogBroadReciver.showSessionInvalidAlert(cmpDialogEntity);
            }
        }
    }

    public void setShowDialogBroadReciver(ShowDialogLinserer showDialogBroadReciver) {
        this.showDialogBroadReciver = showDialogBroadReciver;
    }

    public ShowDialogLinserer getShowDialogBroadReciver() {
        return showDialogBroadReciver;
    }

    /**
     * Two kinds of dialog, a general alert and a session-invalid alert, each given the parsed
     * entity.
     */
    public interface ShowDialogLinserer {
        public void showAlertView(CMPDialogEntity dialogEntity);

        public void showSessionInvalidAlert(CMPDialogEntity dialogEntity);
    }
}
