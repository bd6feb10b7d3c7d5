/*
 * Returns the speech engine for a type code; every type, known or not, falls through to the shared
 * IFlySpeechEngine.getInstance(context).
 */
package com.rentedex.speech.speechengine;

import android.content.Context;

/**
 * 语音引擎工厂：type 1 为讯飞引擎，整个应用共用一个
 */
public class SpeechEngineFactory {

    public static final int TYPE_IFLY = 1;

    public static SpeechEngine initEngine(int type, Context context) {
        switch (type) {
            case TYPE_IFLY:
            default:
                return IFlySpeechEngine.getInstance(context);
        }
    }
}
