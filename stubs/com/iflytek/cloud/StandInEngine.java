/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. NOT part of the SDK:
 * what the stand-in's recognizer, synthesizer, wake-up and voiceprint verifier share: their parameter map
 * and the announcement, once one is created, that it is ready.
 */
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

abstract class StandInEngine {

    final Map<String, String> params = new HashMap<String, String>();

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Tells the creator, on the main looper, that the engine is ready. */
    static void announceInit(final InitListener listener) {
        if (listener != null) {
            StandInDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }
}
