/*
 * Implements SpeechEngine on the iFlytek cloud SDK, with each public method posting its work to a
 * main-thread Handler. Speech output is serialized through speak and speakDone. While one segment
 * plays, further segments queue, and one recognition request waits in pendingListen until the
 * queue drains. uploadGrammar stores cloud grammar ids in SharedPreferences, and startRecognizer
 * reads them from there. The static state tracks idle, listening or speaking.
 */
package com.rentedex.speech.speechengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.rentedex.cmp.R;
import com.rentedex.speech.speechengine.utils.CommonUtils;
import com.rentedex.uc.utils.CMPLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * 讯飞语音引擎：云端语法识别（一级命令、选项、联系人）、听写（短文本、长文本）、语音唤醒和语音合成。
 * 所有 SDK 调用都在主线程执行；合成播放期间请求的识别会等播放结束后再开始，避免录进机器人自己的声音。
 */
public class IFlySpeechEngine implements SpeechEngine {
    private static final String TAG = "IFlySpeechEngine";

    /**
     * Values of the static state, which setState and the recognition and synthesis code move
     * between.
     */
    public static final int FLY_IDLE = 0;
    public static final int FLY_LISTEN = 1;
    public static final int FLY_SPEAK = 2;

    /**
     * 语法识别没有匹配时交给上层的文字
     */
    public static final String NO_MATCH = "没有匹配结果";

    /**
     * SharedPreferences file that maps each local grammar id to the cloud id returned by a
     * successful build.
     */
    private static final String GRAMMAR_PREFS = "speech_grammar";
    private static final String MODE_GRAMMAR = "grammar";
    private static final String MODE_SHORT = "short";
    private static final String MODE_LONG = "long";

    private static IFlySpeechEngine instance;
    /**
     * Static and volatile so that writes from setState on a caller's thread are seen by the code
     * running on the main thread.
     */
    private static volatile int state = FLY_IDLE;
    /**
     * 为 true 时，下一次合成是一轮新回答的开头：打断还在播放的内容；否则排在当前播放之后
     */
    private static volatile boolean isFirst = true;

    private final Context mContext;
    /**
     * Main-looper handler to which SDK work is posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences grammarPrefs;
    /**
     * Each entry is {text, listener}, waiting for the current segment to finish.
     */
    private final LinkedList<Object[]> speechQueue = new LinkedList<Object[]>();
    private boolean speaking = false;
    /**
     * Holds at most one waiting recognition; a newer request replaces an older one.
     */
    private Runnable pendingListen = null;
    /**
     * True while a long dictation should restart after each final result. Cleared on stop, or when
     * no speech is heard.
     */
    private boolean longWriting = false;

    private IFlySpeechEngine(Context context) {
        mContext = context;
        grammarPrefs = mContext.getSharedPreferences(GRAMMAR_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized IFlySpeechEngine getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance is made when the application context changes, which also drops any queue
        // and pending listen.
        if (instance == null || instance.mContext != app) {
            instance = new IFlySpeechEngine(app);
        }
        return instance;
    }

    /**
     * FLY_LISTEN 表示马上要听用户说话：正在播放的合成和排队的合成都停掉
     */
    public static void setState(int s) {
        // The state is written at once on the caller's thread. Stopping playback is posted, so it
        // runs after work already queued on the main thread.
        state = s;
        final IFlySpeechEngine engine = instance;
        if (s == FLY_LISTEN && engine != null) {
            engine.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing pendingListen keeps a wait from an earlier request from starting
                    // recognition once playback stops.
                    engine.stopSpeaking();
                    engine.pendingListen = null;
                }
            });
        }
    }

    public static void setIsFirst(boolean first) {
        isFirst = first;
    }

    @Override
    public void grammarFirstWrite(boolean needTimer, SpeechListener listener, String grammarId) {
        // The three grammar methods share one path; only grammarId chooses the grammar.
        listen(MODE_GRAMMAR, grammarId, listener);
    }

    @Override
    public void grammarSelectWrite(boolean needTimer, SpeechListener listener, String grammarId) {
        listen(MODE_GRAMMAR, grammarId, listener);
    }

    @Override
    public void grammarContactsWrite(boolean needTimer, SpeechListener listener, String grammarId) {
        listen(MODE_GRAMMAR, grammarId, listener);
    }

    @Override
    public void shortWrite(boolean needTimer, SpeechListener listener) {
        listen(MODE_SHORT, null, listener);
    }

    @Override
    public void longWrite(Context context, SpeechListener listener) {
        listen(MODE_LONG, null, listener);
    }

    @Override
    public void uploadGrammar(final String grammarId, final String grammarContent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A recognizer is created just to build the grammar. A null one means the SDK is
                // not ready, and the grammar is skipped.
                SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(mContext, null);
                if (recognizer == null) {
                    CMPLog.e(TAG, "语音组件未初始化，语法未上传：" + grammarId);
                    return;
                }
                // Clearing PARAMS first drops parameters left over from an earlier session before
                // the ones below are set.
                recognizer.setParameter(SpeechConstant.PARAMS, null);
                recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                recognizer.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
                int ret = recognizer.buildGrammar("abnf", grammarContent, new GrammarListener() {
                    @Override
                    public void onBuildFinish(String id, SpeechError error) {
                        if (error == null && id != null) {
                            // Stored under the local id so startRecognizer can find it; a later
                            // successful build overwrites the earlier cloud id.
                            grammarPrefs.edit().putString(grammarId, id).apply();
                        } else {
                            CMPLog.e(TAG, "语法构建失败：" + grammarId + (error == null ? "" : error.getPlainDescription(true)));
                        }
                    }
                });
                // A non-success code means the build did not start. A build that does start
                // reports its outcome through onBuildFinish instead.
                if (ret != ErrorCode.SUCCESS) {
                    CMPLog.e(TAG, "语法构建失败：" + grammarId + " 错误码：" + ret);
                }
            }
        });
    }

    @Override
    public void makeSpeech(final String text, final SpeechListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "##" markers are removed and HTML is converted to text before synthesis; null
                // text becomes an empty string.
                String say = CommonUtils.stringFromHtml(text == null ? "" : text.replace("##", ""));
                // The first segment of a new answer clears the queue and stops playback, while
                // later segments of the same answer queue behind it. Example: after
                // setIsFirst(true), three calls play in order, and the first cuts off anything
                // still playing.
                if (isFirst) {
                    isFirst = false;
                    stopSpeaking();
                }
                if (speaking) {
                    speechQueue.add(new Object[]{say, listener});
                } else {
                    speak(say, listener);
                }
            }
        });
    }

    @Override
    public void playEndMusic() {
        try {
            // 60 is the tone volume, out of 100, on the music stream.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // The tone lasts 150 ms; releasing after 300 ms lets it finish before the generator is
            // freed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            // ToneGenerator can throw RuntimeException when the audio system refuses it; the beep
            // is then skipped.
            CMPLog.e(TAG, "提示音播放失败：" + e.getMessage());
        }
    }

    @Override
    public void stopListener(final boolean closeweak) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dropping the pending listen and the long-dictation flag prevents any restart
                // that would otherwise follow.
                pendingListen = null;
                longWriting = false;
                SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
                if (recognizer != null) {
                    recognizer.cancel();
                }
                stopSpeaking();
                state = FLY_IDLE;
                // The wake-word listener keeps running unless closeweak is true.
                if (closeweak && VoiceWakeuper.getWakeuper() != null) {
                    VoiceWakeuper.getWakeuper().stopListening();
                }
            }
        });
    }

    @Override
    public void speechWeakUp(final SpeechListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Wake-word listening runs in its own VoiceWakeuper, separate from the recognizer.
                VoiceWakeuper wakeuper = VoiceWakeuper.createWakeuper(mContext, null);
                if (wakeuper == null) {
                    listener.onError(String.valueOf(ErrorCode.ERROR_ENGINE_INIT_FAIL));
                    return;
                }
                wakeuper.setParameter(SpeechConstant.PARAMS, null);
                wakeuper.setParameter(SpeechConstant.IVW_THRESHOLD, "0:1450");
                wakeuper.setParameter(SpeechConstant.IVW_SST, "wakeup");
                wakeuper.setParameter(SpeechConstant.KEEP_ALIVE, "1");
                // The wake-word resource is read from assets, under a file name built from the
                // app_id string resource.
                wakeuper.setParameter(SpeechConstant.IVW_RES_PATH, ResourceUtil.generateResourcePath(mContext,
                        ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + mContext.getString(R.string.app_id) + ".jet"));
                int ret = wakeuper.startListening(new WakeuperListener() {
                    @Override
                    public void onBeginOfSpeech() {
                        listener.onBeginOfSpeech();
                    }

                    @Override
                    public void onResult(WakeuperResult result) {
                        // Any wake-up result is reported as woken; its content is not read.
                        listener.isWeakUp(true);
                    }

                    @Override
                    public void onError(SpeechError error) {
                        listener.onError(String.valueOf(error.getErrorCode()));
                    }

                    @Override
                    public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
                    }

                    @Override
                    public void onVolumeChanged(int volume) {
                        listener.onVolumeChanged(volume, null);
                    }
                });
                // A failed start is reported through the same onError path as runtime errors, with
                // the code as text.
                if (ret != ErrorCode.SUCCESS) {
                    listener.onError(String.valueOf(ret));
                }
            }
        });
    }

    /**
     * 识别请求：合成播放中就等播放结束，否则马上开始
     */
    private void listen(final String mode, final String grammarId, final SpeechListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Runnable start = new Runnable() {
                    @Override
                    public void run() {
                        // Set when recognition actually starts rather than when it is requested,
                        // so a stop in between leaves it false.
                        longWriting = MODE_LONG.equals(mode);
                        startRecognizer(mode, grammarId, listener);
                    }
                };
                // During playback only the latest request is kept; speakDone runs it once the
                // queue is empty.
                if (speaking) {
                    pendingListen = start;
                } else {
                    start.run();
                }
            }
        });
    }

    private void startRecognizer(final String mode, final String grammarId, final SpeechListener listener) {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(mContext, null);
        if (recognizer == null) {
            listener.onError(String.valueOf(ErrorCode.ERROR_ENGINE_INIT_FAIL));
            return;
        }
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        recognizer.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        // Up to 5000 ms of silence is allowed before speech begins.
        recognizer.setParameter(SpeechConstant.VAD_BOS, "5000");
        // Only grammar mode looks up a cloud id. Without an uploaded one, grammar mode falls
        // through to the dictation settings.
        String cloudGrammar = MODE_GRAMMAR.equals(mode) ? grammarPrefs.getString(grammarId, null) : null;
        if (cloudGrammar != null) {
            recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, cloudGrammar);
            // Up to three candidates come back per word, which parseResult turns into up to three
            // lines.
            recognizer.setParameter(SpeechConstant.ASR_NBEST, "3");
            recognizer.setParameter(SpeechConstant.ASR_PTT, "0");
            // 1000 ms of trailing silence ends a single command phrase.
            recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        } else {
            // 语法还没有上传成功时按听写识别
            recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
            recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
            recognizer.setParameter(SpeechConstant.ASR_PTT, MODE_LONG.equals(mode) ? "1" : "0");
            // Long dictation allows 3000 ms of trailing silence before a sentence is considered
            // finished.
            recognizer.setParameter(SpeechConstant.VAD_EOS, MODE_LONG.equals(mode) ? "3000" : "1000");
        }
        // Captured so the result callback knows whether empty text means a grammar no-match.
        final boolean grammar = cloudGrammar != null;
        // Set before startListening, and reset below if the start fails.
        state = FLY_LISTEN;
        int ret = recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                listener.onVolumeChanged(volume, data);
            }

            @Override
            public void onBeginOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = parseResult(results.getResultString());
                // An empty grammar result is reported as NO_MATCH so the upper layer always gets
                // text; empty dictation text passes through unchanged.
                if (grammar && "".equals(text)) {
                    text = NO_MATCH;
                }
                if (isLast) {
                    state = FLY_IDLE;
                }
                listener.resultDate(text, isLast);
                // Restarts only while longWriting is still true, so stopListener or a no-speech
                // error ends the loop.
                if (isLast && MODE_LONG.equals(mode) && longWriting) {
                    // 长文本：一句说完接着听，直到用户不再说话
                    listen(mode, grammarId, listener);
                }
            }

            @Override
            public void onError(SpeechError error) {
                state = FLY_IDLE;
                // A grammar no-match is delivered as a final NO_MATCH result rather than as an
                // error.
                if (error.getErrorCode() == ErrorCode.ERROR_NO_MATCH) {
                    listener.resultDate(NO_MATCH, true);
                } else if (MODE_LONG.equals(mode) && error.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA) {
                    longWriting = false;
                    listener.state(0);
                } else {
                    listener.onError(String.valueOf(error.getErrorCode()));
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        if (ret != ErrorCode.SUCCESS) {
            state = FLY_IDLE;
            listener.onError(String.valueOf(ret));
        }
    }

    private void speak(final String text, final SpeechListener listener) {
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);
        if (synthesizer == null) {
            listener.onError(String.valueOf(ErrorCode.ERROR_ENGINE_INIT_FAIL));
            return;
        }
        synthesizer.setParameter(SpeechConstant.PARAMS, null);
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // Uses the cloud voice xiaoyan at middle speed and pitch and volume 80, on the music
        // stream, requesting audio focus.
        synthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        synthesizer.setParameter(SpeechConstant.SPEED, "50");
        synthesizer.setParameter(SpeechConstant.PITCH, "50");
        synthesizer.setParameter(SpeechConstant.VOLUME, "80");
        synthesizer.setParameter(SpeechConstant.STREAM_TYPE, String.valueOf(AudioManager.STREAM_MUSIC));
        synthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        // Set before startSpeaking so that makeSpeech and listen calls arriving meanwhile queue or
        // wait.
        speaking = true;
        state = FLY_SPEAK;
        int ret = synthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                // The error is reported, but the end callback and speakDone still run, so the
                // queue and any pending listen are never left stuck.
                if (error != null) {
                    listener.onError(String.valueOf(error.getErrorCode()));
                }
                listener.onEndOfSpeech();
                speakDone();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        if (ret != ErrorCode.SUCCESS) {
            listener.onError(String.valueOf(ret));
            // A failed start also goes through speakDone, moving on to the next queued segment or
            // the waiting recognition.
            speakDone();
        }
    }

    /**
     * 一段合成结束：播放排队的下一段，没有了就开始等待中的识别
     */
    private void speakDone() {
        speaking = false;
        // Queued segments play before any waiting recognition, so the user hears the whole answer
        // first.
        Object[] next = speechQueue.poll();
        if (next != null) {
            speak((String) next[0], (SpeechListener) next[1]);
            return;
        }
        // The state returns to idle before the pending recognition runs; startRecognizer then sets
        // it to listening.
        state = FLY_IDLE;
        Runnable start = pendingListen;
        pendingListen = null;
        if (start != null) {
            start.run();
        }
    }

    private void stopSpeaking() {
        // The queue is cleared first so that no queued segment starts after the stop. Unlike
        // speakDone, this does not run a pending listen.
        speechQueue.clear();
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getSynthesizer();
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
        speaking = false;
    }

    /**
     * 识别结果 JSON：每个词取同一序号的候选拼成一句，多个候选句按换行分隔
     */
    static String parseResult(String json) {
        // The LinkedHashSet drops duplicate candidate sentences while keeping their order.
        LinkedHashSet<String> lines = new LinkedHashSet<String>();
        try {
            JSONArray ws = new JSONObject(json).optJSONArray("ws");
            if (ws == null) {
                return "";
            }
            // The candidate count is the largest cw length across all words.
            int candidates = 1;
            for (int i = 0; i < ws.length(); i++) {
                JSONArray cw = ws.getJSONObject(i).optJSONArray("cw");
                if (cw != null) {
                    candidates = Math.max(candidates, cw.length());
                }
            }
            for (int c = 0; c < candidates; c++) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ws.length(); i++) {
                    JSONArray cw = ws.getJSONObject(i).optJSONArray("cw");
                    if (cw == null || cw.length() == 0) {
                        continue;
                    }
                    // Words with fewer candidates repeat their last one. Example: words with
                    // candidates [发起, 发] and [协同] give 发起协同 and 发协同, returned as "发起协同\n发协同".
                    sb.append(cw.getJSONObject(Math.min(c, cw.length() - 1)).optString("w"));
                }
                if (sb.length() > 0) {
                    lines.add(sb.toString());
                }
            }
        } catch (Exception e) {
            // On malformed JSON, the lines collected so far are still returned; if there are none,
            // the result is an empty string.
            CMPLog.e(TAG, "识别结果解析失败：" + e.getMessage());
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (out.length() > 0) {
                out.append("\n");
            }
            out.append(line);
        }
        return out.toString();
    }
}
