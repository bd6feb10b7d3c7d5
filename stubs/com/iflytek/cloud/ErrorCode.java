/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech heard before the front silence timed out. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** Voiceprint model does not exist. */
    public static final int MSP_ERROR_NOT_FOUND = 10116;
    /** Voiceprint model already exists. */
    public static final int MSP_ERROR_ALREADY_EXIST = 10121;
    /** Nothing in the grammar matched. */
    public static final int ERROR_NO_MATCH = 20005;
    /** The recorder could not be opened. */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** Another session holds the engine. */
    public static final int ERROR_ENGINE_BUSY = 21003;
    /** The SDK was used before SpeechUtility.createUtility. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21002;
}
