/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TYPE_LOCAL = "local";
    public static final String RESULT_TYPE = "result_type";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String SPEECH_TIMEOUT = "speech_timeout";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String ASR_NBEST = "asr_nbest";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String IVW_RES_PATH = "ivw_res_path";
    public static final String IVW_THRESHOLD = "ivw_threshold";
    public static final String IVW_SST = "sst";
    public static final String KEEP_ALIVE = "keep_alive";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
    public static final String STREAM_TYPE = "stream_type";
    public static final String KEY_REQUEST_FOCUS = "request_audio_focus";
}
