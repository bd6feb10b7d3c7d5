/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Recognizer (dictation and grammar recognition). One listening session hears one utterance: begin of
 * speech, a volume frame, end of speech, then the heard text as the final result (the SDK's JSON result
 * format). With nothing heard before vad_bos runs out, the session ends with error 10118.
 */
public class SpeechRecognizer extends StandInEngine {
    private static SpeechRecognizer recognizer;
    /** Grammars built so far, by the id handed back to the app (the cloud keeps them). */
    private static final Map<String, String> grammars = new HashMap<String, String>();

    private StandInDevice.Session session;
    private boolean listening = false;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        announceInit(listener);
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
        if (grammarContent == null || grammarContent.trim().equals("")) {
            return ErrorCode.ERROR_NO_MATCH;
        }
        final String grammarId = "grammar_" + Integer.toHexString(grammarContent.hashCode());
        synchronized (grammars) {
            grammars.put(grammarId, grammarContent);
        }
        if (listener != null) {
            StandInDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBuildFinish(grammarId, null);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    public int updateLexicon(final String lexiconName, String lexiconContent, final LexiconListener listener) {
        // lexiconContent is ignored and every update reports success with no error, whereas the
        // SDK uploads the lexicon and reports how that went.
        if (listener != null) {
            StandInDevice.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLexiconUpdated(lexiconName, null);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized int startListening(final RecognizerListener listener) {
        StandInDevice.close(session);
        session = null;
        listening = true;
        if (listener == null) {
            // the recorder opens, but nobody takes its results
            return ErrorCode.SUCCESS;
        }
        final StandInDevice.Session s = new StandInDevice.Session() {
            @Override
            void heard(String voice, String text) {
                if (!isCurrent(this)) {
                    return;
                }
                finish(this);
                // Volume is always 10 and the frame is all zeros here; the SDK reports the
                // measured level and the recorded audio.
                listener.onVolumeChanged(10, StandInDevice.frame());
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(resultJson(text)), true);
            }

            @Override
            void silence() {
                if (!isCurrent(this)) {
                    return;
                }
                finish(this);
                listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
            }
        };
        session = s;
        final long bos = StandInDevice.millis(params.get(SpeechConstant.VAD_BOS), 5000);
        StandInDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(s)) {
                    return;
                }
                listener.onBeginOfSpeech();
                StandInDevice.open(s, bos);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        StandInDevice.close(session);
        session = null;
        listening = false;
    }

    public synchronized void cancel() {
        stopListening();
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (recognizer == this) {
                recognizer = null;
            }
        }
        return true;
    }

    private synchronized boolean isCurrent(StandInDevice.Session s) {
        return session == s;
    }

    private synchronized void finish(StandInDevice.Session s) {
        if (session == s) {
            session = null;
            listening = false;
        }
    }

    /** The SDK's JSON result: one word entry holding the heard text. */
    static String resultJson(String text) {
        try {
            JSONObject word = new JSONObject();
            word.put("sc", 100);
            word.put("w", text);
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
