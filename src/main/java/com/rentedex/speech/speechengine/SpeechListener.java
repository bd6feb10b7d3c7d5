/*
 * Callbacks the speech engine uses to report session state, recognition results, error codes,
 * input volume, wake-word hits, and when speech input begins and ends.
 */
package com.rentedex.speech.speechengine;

/**
 * 语音引擎回调：识别结果、错误码、音量、唤醒及录音起止
 */
public interface SpeechListener {

    /**
     * 会话状态；长文本听写整段结束时报 0
     */
    void state(int i);

    /**
     * 识别结果；多个候选以换行分隔，没有匹配时为“没有匹配结果”
     */
    void resultDate(String data, boolean isLast);

    /**
     * 讯飞错误码（字符串）
     */
    void onError(String errorCode);

    void onVolumeChanged(int i, byte[] bytes);

    /**
     * 唤醒词命中
     */
    void isWeakUp(boolean b);

    void onBeginOfSpeech();

    void onEndOfSpeech();
}
