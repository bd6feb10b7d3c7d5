/*
 * Same lifecycle wiring as CMPBaseActivity, but built on CordovaActivity so web-based screens also
 * get permission-guarded dialog broadcasts, the robot-button toggle, the online timer and
 * StateService. Receivers registered in onCreate are unregistered in onDestroy. onResume and
 * onPause report to SpeechApp and set isActivityVisible, which decides whether incoming dialogs
 * are shown. Unlike the other base, the speech callback here does not record its state in a static
 * flag.
 */
package com.rentedex.cmp.ui.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;
import com.rentedex.cmp.ui.service.utiles.OnlineTimerUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtile;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.speech.model.myserver.SpeechOffTimeBrodcast;

import org.apache.cordova.CordovaActivity;

public class CMPBaseActivity2 extends CordovaActivity implements ShowDialogBroadReciver.ShowDialogLinserer {


    SpeechOffTimeBrodcast offTimeBrodcast = new SpeechOffTimeBrodcast();
    ShowDialogBroadReciver showDialogBroadReciver = new ShowDialogBroadReciver();
    IntentFilter offFilter = new IntentFilter();
    private IntentFilter dialogFilter;


    //标志界面是否说可见，isActivityVisible == true 说明当前说Activity可见
    boolean isActivityVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        Log.e("taskID", "taskID" + getTaskId());

        dialogFilter = new IntentFilter("CMP.ShowDialogBroadReciver");

        showDialogBroadReciver.setShowDialogBroadReciver(this);

        // Only senders holding ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission reach
        // this receiver; the keep-online service broadcasts session-invalid alerts with that
        // permission.
        registerReceiver(showDialogBroadReciver, dialogFilter, ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission, null);

        OnlineTimerUtile.startOnLineTimerService(CMPBaseActivity2.this);

        //注册机器人图标显示广播
        offFilter.addAction(SpeechOffTimeBrodcast.SPEECH_OFF);
        registerReceiver(offTimeBrodcast, offFilter);

        offTimeBrodcast.setSpeechOfftimeInter(new SpeechOffTimeBrodcast.SpeechOfftimeInter() {
            @Override
            public void open(boolean isRun) {
                // Directly forwards the broadcast state to the overridable hooks; nothing is
                // stored, so a subclass that needs the current state must track it itself.
                if (isRun) {
                    showRobortButton();
                } else {
                    hideRobortButton();
                }
            }
        });


        startStateService();


    }

    private void startStateService() {
        Intent stateIntent = new Intent(this, StateService.class);
        startService(stateIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Unregisters the pair registered in onCreate; the order between the two does not matter
        // because they are independent receivers.
        if (showDialogBroadReciver != null)
            unregisterReceiver(showDialogBroadReciver);
        if (offTimeBrodcast != null)
            unregisterReceiver(offTimeBrodcast);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        SpeechApp.activityResumed();
        isActivityVisible = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        SpeechApp.activityPaused();
        isActivityVisible = false;
    }

    //粗横幅标题
    public void sendNotifacationBroad(String title) {
        ToastUtils.showTopToast(this, title);
    }

    //为了把当前界面的语音显示出来，若重写就会发送语音消息去显示当前语音
    public void showRobortButton() {
    }

    public void hideRobortButton() {
    }

    /*
        收到原生弹框广播时的call back
     */
    @Override
    public void showAlertView(CMPDialogEntity entity) {
        // Alerts arriving while the activity is paused are discarded rather than deferred.
        if (isActivityVisible) {
            CMPDialogUtile.showAlertView(CMPBaseActivity2.this, entity, null, true);
        }
    }

    /**
     * Non-zero means a session dialog is open on this instance; any further session alert is
     * ignored until the button resets it.
     */
    private int count = 0;

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity entity) {
        if (isActivityVisible && count == 0) {

            // Any non-zero value blocks re-entry, since the check above only tests for 0. Example:
            // the first alert sets 2 and shows, and a second alert sees 2 and returns without
            // showing.
            count = 2;
            CMPDialogUtile.showSessionAlertView(CMPBaseActivity2.this, entity, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Reset before navigating, so even if the login screen opens another instance
                    // this one is ready for the next alert; a dialog dismissed without this click
                    // leaves count at 2.
                    count = 0;
                    CMPIntentUtile.toLoginActivity(CMPBaseActivity2.this);
                }
            });
        }
    }
}
