package com.rentedex.speech.speechengine;

import android.content.Context;

/**
 * 语音引擎：语法识别、听写、唤醒、合成
 */
public interface SpeechEngine {

    /**
     * 一级命令语法识别
     */
    void grammarFirstWrite(boolean needTimer, SpeechListener listener, String grammarId);

    /**
     * 选项语法识别
     */
    void grammarSelectWrite(boolean needTimer, SpeechListener listener, String grammarId);

    /**
     * 联系人语法识别
     */
    void grammarContactsWrite(boolean needTimer, SpeechListener listener, String grammarId);

    /**
     * 短文本听写（一句）
     */
    void shortWrite(boolean needTimer, SpeechListener listener);

    /**
     * 长文本听写：连续听写直到用户不再说话，结束时 state(0)
     */
    void longWrite(Context context, SpeechListener listener);

    /**
     * 上传（构建）语法，grammarId 为引擎内的语法名
     */
    void uploadGrammar(String grammarId, String grammarContent);

    /**
     * 语音合成
     */
    void makeSpeech(String text, SpeechListener listener);

    /**
     * 识别结束提示音
     */
    void playEndMusic();

    /**
     * 停止识别和合成；closeweak 为 true 时同时关闭唤醒
     */
    void stopListener(boolean closeweak);

    /**
     * 开启语音唤醒
     */
    void speechWeakUp(SpeechListener listener);
}
