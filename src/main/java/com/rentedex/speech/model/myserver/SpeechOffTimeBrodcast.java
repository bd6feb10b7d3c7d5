/*
 * Receiver that turns SPEECH_OFF broadcasts into calls on one registered SpeechOfftimeInter,
 * passing along the "isshow" extra. Other actions, and broadcasts that arrive before a callback is
 * set, are dropped.
 */
package com.rentedex.speech.model.myserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SpeechOffTimeBrodcast extends BroadcastReceiver {


    /**
     * Action of the show/hide broadcasts that SpeechMyServerOpen sends.
     */
    public static String SPEECH_OFF = "speech_off";


    SpeechOfftimeInter speechOfftimeInter;

    public SpeechOfftimeInter getSpeechOfftimeInter() {
        return speechOfftimeInter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(SPEECH_OFF)) {
            // A missing "isshow" extra reads as false, which means hide.
            boolean isopen = intent.getBooleanExtra("isshow", false);
            if (speechOfftimeInter != null) {
                speechOfftimeInter.open(isopen);
            }

        }

    }

    public void setSpeechOfftimeInter(SpeechOfftimeInter speechOfftimeInter) {
        this.speechOfftimeInter = speechOfftimeInter;
    }

    public interface SpeechOfftimeInter {
        public void open(boolean isOpen);
    }


}
