/*
 * Hosts the speech robot screen and coordinates its lifetime with the rest of the app through
 * broadcasts and a static reference to the live screen. On creation it registers two receivers,
 * broadcasts that wake-up is off, and clears the robot setting's onShow flag after remembering its
 * value. The close button, the robot layout's close event, a CLOSESPEECH broadcast and a system
 * destroy all lead into myfinish. myfinish may ask the robot layout to confirm, restarts wake-up
 * services when asked to, and restores the flag. While visible, the screen holds transient audio
 * focus and shows dialogs that are delivered by broadcast.
 */
package com.rentedex.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.cloud.VoiceWakeuper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.xiaozi.SpeechRobotSettingManager;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtile;
import com.rentedex.speech.controller.MyContorller;
import com.rentedex.speech.model.myserver.SpeechOffTimeBrodcast;
import com.rentedex.speech.view.RobortMainLayout;

import org.json.JSONObject;

public class SpeechActivity extends AppCompatActivity implements ShowDialogBroadReciver.ShowDialogLinserer, View.OnClickListener {

    /**
     * Set in onCreate and onResume, and cleared in onStop and when myfinish closes the screen;
     * hasActivity reports whether it is non-null.
     */
    private static SpeechActivity instance = null;
    /**
     * Written by getActionBarHei with the theme's action bar height in pixels.
     */
    public static float totop = 0;
    public RobortMainLayout robortMainLayout;
    /**
     * Guards onWindowFocusChanged so the robot layout is initialized only on the first focus gain.
     */
    private boolean isadd = false;
    ShowDialogBroadReciver showDialogBroadReciver = new ShowDialogBroadReciver();
    private IntentFilter dialogFilter;
    /**
     * True between onResume and onStop; both dialog callbacks do nothing while it is false.
     */
    boolean isActivityVisible = false;

    /**
     * Zero means no session-expired alert is open. showSessionInvalidAlert sets it to 2 and the
     * alert's button sets it back to 0, so repeated broadcasts open only one alert.
     */
    private int count = 0;

    ImageView close;

    RelativeLayout reclose;


    private IntentFilter closeDialogFilter;

    /**
     * Keeps the setting's onShow value from onCreate, so each close path sets it back to true only
     * if it was true before.
     */
    boolean orgIsShowImage = false;
    /**
     * Once the session-expired alert sets this, myfinish closes at once without asking the robot
     * layout to confirm.
     */
    boolean noTip = false;

    BroadcastReceiver closeSpeechDialogBroadReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CLOSESPEECH".equals(intent.getAction())) {
                // Passes false, so closing on this broadcast neither restarts the wake-up services
                // nor sends WEAKUP with true.
                myfinish(false);
            }
        }
    };

    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_main_layout);

        instance = this;

        reclose = (RelativeLayout) findViewById(R.id.re_close);
        reclose.setVisibility(View.VISIBLE);
        reclose.setOnClickListener(this);
        // Shows the pressed close icon while the view is held. Returning false leaves the event to
        // normal click handling, so onClick still runs. close is assigned below, which works
        // because touches arrive only after onCreate returns.
        reclose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        close.setImageResource(R.drawable.speech_iv_close_click);
                        break;
                    case MotionEvent.ACTION_UP:
                        close.setImageResource(R.drawable.speech_iv_close);
                        break;
                }
                return false;
            }
        });
        close = (ImageView) findViewById(R.id.iv_close);

        dialogFilter = new IntentFilter("CMP.ShowDialogBroadReciver");
        showDialogBroadReciver.setShowDialogBroadReciver(this);
        // Only broadcasters holding the receiver's permission reach it; this activity is its
        // listener, through showAlertView and showSessionInvalidAlert below.
        registerReceiver(showDialogBroadReciver, dialogFilter, ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission, null);

        closeDialogFilter = new IntentFilter("CLOSESPEECH");
        registerReceiver(closeSpeechDialogBroadReciver, closeDialogFilter);

        // Announces that wake-up is off while this screen is open; startWeakServices later sends
        // the same action with true.
        Intent weakIntent = new Intent();
        weakIntent.setAction("WEAKUP");
        weakIntent.putExtra("weakup", false);
        sendBroadcast(weakIntent);

        robortMainLayout = (RobortMainLayout) findViewById(R.id.rl_main);
        robortMainLayout.setMyOnclickLisener(new RobortMainLayout.MyOnclickLisener() {
            @Override
            public void MyOnclick(String type, final JSONObject error) {
                // close goes through the overridden finish and so through myfinish(true). unline
                // with an error shows a progress HUD labelled from the error's message and detail
                // fields, which become empty strings when absent.
                if (type.equals("close")) {
                    SpeechActivity.this.finish();
                } else if (type.equals("unline")) {
                    if (error != null) {
                        // A new HUD is built only when none is on screen, so repeated errors do
                        // not stack HUDs.
                        if (hud == null || !hud.isShowing()) {
                            hud = KProgressHUD.create(SpeechActivity.this)
                                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                                    .setLabel(error.optString("message"))
                                    .setDetailsLabel(error.optString("detail"));
                            simulateProgressUpdate();
                            hud.show();
                        }

                    }
                }
            }
        });
        SpeechRobotSettingEntity speechRobotSettingEntity = SpeechRobotSettingManager.getSpeechRobotSetting();
        // With no setting entity, orgIsShowImage stays false and nothing is restored on close.
        if (speechRobotSettingEntity != null) {
            orgIsShowImage = speechRobotSettingEntity.isOnShow();
            speechRobotSettingEntity.setOnShow(false);
        }
    }

    /**
     * Closes the screen either once the robot layout's close dialog calls close, or at once when
     * noTip is set; if the dialog calls cancel, the screen stays open. Both branches call
     * super.finish because this class's finish calls back into myfinish.
     */
    public void myfinish(final boolean needStartService) {
        if (!noTip) {
            robortMainLayout.closeDialog(new RobortMainLayout.CloseRobotEvent() {

                @Override
                public void close() {
                    if (needStartService) {
                        startWeakServices();
                    }
                    SpeechActivity.super.finish();
                    // Cleared here as well as in onStop, so hasActivity turns false as soon as the
                    // screen closes.
                    instance = null;
                    SpeechRobotSettingEntity speechRobotSettingEntity = SpeechRobotSettingManager.getSpeechRobotSetting();
                    if (speechRobotSettingEntity != null && orgIsShowImage) {
                        speechRobotSettingEntity.setOnShow(true);
                    }
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            if (needStartService) {
                startWeakServices();
            }
            MyContorller.getInstance(this).reset();
            super.finish();
            instance = null;
            SpeechRobotSettingEntity speechRobotSettingEntity = SpeechRobotSettingManager.getSpeechRobotSetting();
            if (speechRobotSettingEntity != null && orgIsShowImage) {
                speechRobotSettingEntity.setOnShow(true);
            }
        }

    }

    /**
     * Releases audio focus, reports through the SPEECH_OFF broadcast whether the robot image
     * should show, and announces that wake-up is back on.
     */
    private void startWeakServices() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);


        SpeechRobotSettingEntity speechRobotSettingEntity = SpeechRobotSettingManager.getSpeechRobotSetting();
        boolean isshow;

        // isshow is true only when a setting exists and both its onOff and onShow flags are true;
        // for example, onOff true with onShow false gives false.
        if (speechRobotSettingEntity == null) {
            isshow = false;
        } else {
            if (speechRobotSettingEntity.isOnOff() && speechRobotSettingEntity.isOnShow()) {
                isshow = true;
            } else {
                isshow = false;
            }
        }

        Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
        mIntent.putExtra("isshow", isshow);
        sendBroadcast(mIntent);

        Intent weakIntent = new Intent();
        weakIntent.setAction("WEAKUP");
        weakIntent.putExtra("weakup", true);
        sendBroadcast(weakIntent);
        overridePendingTransition(0, R.anim.speech_push_bottom_out);
    }

    /**
     * Fakes progress on the HUD: after 100 ms it adds 1, then reposts itself every 50 ms until it
     * reaches 100. The bar fills in about 100 + 99 × 50 = 5050 ms. The Handler runs on the looper
     * of the calling thread.
     */
    private void simulateProgressUpdate() {
        hud.setMaxProgress(100);
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            int currentProgress = 0;

            @Override
            public void run() {
                currentProgress++;
                hud.setProgress(currentProgress);
                if (currentProgress == 80) {
                }
                if (currentProgress < 100) {
                    handler.postDelayed(this, 50);
                }
            }
        };
        handler.postDelayed(runnable, 100);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The robot layout is initialized at the first window focus rather than in onCreate, and
        // only once, even though focus returns after dialogs or other apps.
        if (hasFocus && !isadd) {
            robortMainLayout.initrobort();
            isadd = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream; onStop and startWeakServices release it.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        isActivityVisible = true;
        instance = this;
    }

    @Override
    protected void onStop() {
        // Stops the controller's listening whenever the screen leaves view, whether or not it is
        // finishing.
        MyContorller contorller = MyContorller.getInstance(this);
        contorller.stopListener(false);
        instance = null;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        super.onStop();
        isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showDialogBroadReciver);
        unregisterReceiver(closeSpeechDialogBroadReciver);
        // Makes sure the clean-up in myfinish runs when the system destroys the activity; a
        // screen that already finished through myfinish is not closed again.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish call, including the close button's, goes through myfinish with wake-up
        // services restarted.
        myfinish(true);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when that resource does not exist.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the theme's actionBarSize attribute into totop in pixels, or 0 if the theme does not
     * define it; nothing is returned.
     */
    public void getActionBarHei() {
        TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        float h = actionbarSizeTypedArray.getDimension(0, 0);
        totop = h;


    }

    @Override
    public void showAlertView(CMPDialogEntity entity) {
        if (isActivityVisible) {
            CMPDialogUtile.showAlertView(SpeechActivity.this, entity, null, true);
        }
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity entity) {
        // Runs only while the screen is visible and no session alert is open. It sets noTip so
        // later closes skip the confirm dialog, resets the controller, switches it to micro, and
        // stops the voice wakeuper if one exists, then shows the alert.
        if (isActivityVisible && count == 0) {
            count = 2;
            noTip = true;
            MyContorller.getInstance(SpeechActivity.this).reset();
            MyContorller.getInstance(SpeechActivity.this).changeToMicro();
            if(VoiceWakeuper.getWakeuper()!=null){
                VoiceWakeuper.getWakeuper().stopListening();
            }
            CMPDialogUtile.showSessionAlertView(SpeechActivity.this, entity, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    count = 0;
                    // Clears the guard so a later expiry can alert again, then opens the login
                    // screen.
                    CMPIntentUtile.toLoginActivity(SpeechActivity.this);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_close:
                finish();
                break;
        }
    }

    public static boolean hasActivity() {
        return instance != null ? true : false;
    }

}
