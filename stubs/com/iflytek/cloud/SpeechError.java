/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;
    private final String description;

    public SpeechError(int code) {
        this(code, describe(code));
    }

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + code + ")" : description;
    }

    private static String describe(int code) {
        switch (code) {
            case ErrorCode.MSP_ERROR_NO_DATA:
                return "您好像没有说话哦.";
            case ErrorCode.MSP_ERROR_NOT_FOUND:
                return "模型不存在";
            case ErrorCode.MSP_ERROR_ALREADY_EXIST:
                return "模型已存在";
            case ErrorCode.ERROR_NO_MATCH:
                return "没有匹配的识别结果";
            case ErrorCode.ERROR_AUDIO_RECORD:
                return "录音失败";
            case ErrorCode.ERROR_ENGINE_BUSY:
                return "引擎忙";
            case ErrorCode.ERROR_ENGINE_INIT_FAIL:
                return "引擎未初始化";
            default:
                return "未知错误";
        }
    }
}
