/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Voiceprint with number passwords. Training (sst=train) hears rgn utterances, each of which must read the
 * next segment of ptxt ("a-b-..."); the model kept for auth_id is the voice that read them. Verifying
 * (sst=verify) hears one utterance that must read ptxt in the trained voice.
 */
public class SpeakerVerifier extends StandInEngine {
    private static SpeakerVerifier verifier;
    /** The cloud's voiceprint models: auth_id -> {voice, vid}. */
    static final Map<String, String[]> models = new HashMap<String, String[]>();
    private static final SecureRandom random = new SecureRandom();

    private StandInDevice.Session session;

    private SpeakerVerifier() {
    }

    public static synchronized SpeakerVerifier createVerifier(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (verifier == null) {
            verifier = new SpeakerVerifier();
        }
        announceInit(listener);
        return verifier;
    }

    public static synchronized SpeakerVerifier getVerifier() {
        return verifier;
    }

    /** A random number password of the given length, for verifying. */
    public String generatePassword(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** The training passwords, delivered as {"num_pwd":[...]} in one buffer. */
    public void getPasswordList(final SpeechListener listener) {
        final JSONObject result = new JSONObject();
        try {
            JSONArray pwds = new JSONArray();
            // The SDK fetches the training passwords from the iFlytek cloud; this stub makes five
            // 8-digit strings on the device and posts them, so no network error can occur.
            for (int i = 0; i < 5; i++) {
                pwds.put(generatePassword(8));
            }
            result.put("num_pwd", pwds);
        } catch (JSONException e) {
            // not reached: only strings are put
        }
        StandInDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferReceived(result.toString().getBytes());
                listener.onCompleted(null);
            }
        });
    }

    public synchronized int startListening(final VerifierListener listener) {
        StandInDevice.close(session);
        final String sst = params.get("sst");
        final String authId = params.get("auth_id");
        final String ptxt = params.get("ptxt");
        final int rgn = (int) StandInDevice.millis(params.get("rgn"), 5);
        final String[] model;
        synchronized (models) {
            model = models.get(authId);
        }
        if ("train".equals(sst) && model != null) {
            postError(listener, ErrorCode.MSP_ERROR_ALREADY_EXIST);
            return ErrorCode.SUCCESS;
        }
        if ("verify".equals(sst) && model == null) {
            postError(listener, ErrorCode.MSP_ERROR_NOT_FOUND);
            return ErrorCode.SUCCESS;
        }
        final String[] segments = ptxt == null ? new String[0] : ptxt.split("-");
        final int[] suc = new int[]{0};
        final String[] trainVoice = new String[]{null};
        session = new StandInDevice.Session() {
            @Override
            void heard(String voice, String text) {
                if (!isCurrent(this)) {
                    return;
                }
                String said = text == null ? "" : text.replace(" ", "");
                // The SDK reports the microphone level as it changes; here each heard utterance
                // gives one fixed volume of 10.
                listener.onVolumeChanged(10, StandInDevice.frame());
                if ("train".equals(sst)) {
                    boolean readRight = suc[0] < segments.length && segments[suc[0]].equals(said)
                            && (trainVoice[0] == null || trainVoice[0].equals(voice));
                    String vid = null;
                    if (readRight) {
                        trainVoice[0] = voice;
                        suc[0]++;
                        if (suc[0] == rgn) {
                            vid = UUID.randomUUID().toString().replace("-", "");
                            synchronized (models) {
                                // Unlike the SDK, which stores the model in the cloud, this stub
                                // keeps it in a static map, so it is lost when the process ends.
                                models.put(authId, new String[]{voice, vid});
                            }
                        }
                    }
                    listener.onResult(new VerifierResult(sst, ErrorCode.SUCCESS, readRight ? 0 : 11607, suc[0], rgn, vid));
                    listener.onEndOfSpeech();
                    if (suc[0] < rgn && isCurrent(this)) {
                        listener.onBeginOfSpeech();
                        StandInDevice.open(this, StandInDevice.millis(params.get(SpeechConstant.VAD_BOS), 5000));
                    } else {
                        finish(this);
                    }
                } else {
                    finish(this);
                    boolean readRight = ptxt != null && ptxt.replace("-", "").equals(said);
                    // Where the SDK scores the recorded voice against the model, this stub accepts
                    // the speaker only if the voice label heard equals the one stored at training.
                    boolean sameVoice = model[0].equals(voice);
                    int ret = readRight && sameVoice ? ErrorCode.SUCCESS : -1;
                    int err = readRight ? 0 : 11607;
                    listener.onResult(new VerifierResult(sst, ret, err, ret == 0 ? 1 : 0, 1, ret == 0 ? model[1] : null));
                    listener.onEndOfSpeech();
                }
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
        final StandInDevice.Session s = session;
        StandInDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(s)) {
                    return;
                }
                listener.onBeginOfSpeech();
                StandInDevice.open(s, StandInDevice.millis(params.get(SpeechConstant.VAD_BOS), 5000));
            }
        });
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        StandInDevice.close(session);
        session = null;
    }

    public synchronized void cancel() {
        stopListening();
    }

    public synchronized boolean isListening() {
        return session != null;
    }

    public boolean destroy() {
        stopListening();
        synchronized (SpeakerVerifier.class) {
            if (verifier == this) {
                verifier = null;
            }
        }
        return true;
    }

    private void postError(final VerifierListener listener, final int code) {
        StandInDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(code));
            }
        });
    }

    private synchronized boolean isCurrent(StandInDevice.Session s) {
        return session == s;
    }

    private synchronized void finish(StandInDevice.Session s) {
        if (session == s) {
            session = null;
        }
    }
}
