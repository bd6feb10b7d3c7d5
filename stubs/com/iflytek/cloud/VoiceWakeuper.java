/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wake-up: while listening it hears whatever no recognizer session takes; the wake word of the loaded
 * resource (StandInDevice.setWakeWord) wakes it, anything else is ignored.
 */
public class VoiceWakeuper extends StandInEngine {
    private static VoiceWakeuper wakeuper;

    private WakeuperListener listener;
    private boolean listening = false;

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, final InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (wakeuper == null) {
            wakeuper = new VoiceWakeuper();
        }
        announceInit(initListener);
        return wakeuper;
    }

    public static synchronized VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public synchronized int startListening(final WakeuperListener l) {
        listener = l;
        listening = true;
        StandInDevice.wakeListening(this, true);
        if (l != null) {
            StandInDevice.post(new Runnable() {
                @Override
                public void run() {
                    l.onBeginOfSpeech();
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        listening = false;
        StandInDevice.wakeListening(this, false);
    }

    public synchronized void cancel() {
        stopListening();
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        stopListening();
        synchronized (VoiceWakeuper.class) {
            if (wakeuper == this) {
                wakeuper = null;
            }
        }
        return true;
    }

    /** Called on the main looper with what the microphone heard. */
    void heard(String text) {
        WakeuperListener l;
        synchronized (this) {
            if (!listening || listener == null) {
                return;
            }
            l = listener;
        }
        l.onVolumeChanged(10);
        String word = StandInDevice.wakeWord();
        if (word == null || text == null || !word.equals(text.trim())) {
            return;
        }
        if (!"1".equals(params.get(SpeechConstant.KEEP_ALIVE))) {
            stopListening();
        }
        try {
            // Score, bos and eos are fixed here, whereas the SDK reports the measured confidence
            // and speech positions.
            JSONObject result = new JSONObject();
            result.put("sst", "wakeup");
            result.put("id", 0);
            result.put("score", 100);
            result.put("bos", 0);
            result.put("eos", 0);
            result.put("keyword", word);
            l.onResult(new WakeuperResult(result.toString()));
        } catch (JSONException e) {
            l.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH));
        }
    }
}
