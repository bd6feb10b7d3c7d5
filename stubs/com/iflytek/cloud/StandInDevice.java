/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. NOT part of the SDK:
 * this is the stand-in's "device": a microphone that hears only what a run or test supplies with hear(),
 * and a speaker that records what the synthesizer says (spoken()). The wake-up resource's keyword is
 * whatever a run sets with setWakeWord (none by default, so nothing wakes the robot on its own).
 * Callbacks of the SDK classes run on the main looper, as the SDK delivers them.
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class StandInDevice {

    /** Voice used when a run does not name the speaker. */
    public static final String DEFAULT_VOICE = "default";

    private static final LinkedList<String[]> heard = new LinkedList<String[]>();
    private static final List<String> spoken = new ArrayList<String>();
    private static String wakeWord = null;
    private static Session active = null;
    private static VoiceWakeuper wakeListener = null;
    private static Handler handler;

    private StandInDevice() {
    }

    /** The microphone hears text (spoken by the default voice). */
    public static void hear(String text) {
        hear(DEFAULT_VOICE, text);
    }

    /** The microphone hears text spoken by the given voice (a voiceprint tells voices apart). */
    public static synchronized void hear(String voice, String text) {
        String[] utterance = new String[]{voice, text};
        if (active != null) {
            deliver(active, utterance);
        } else if (wakeListener != null) {
            final VoiceWakeuper wakeuper = wakeListener;
            final String[] u = utterance;
            main().post(new Runnable() {
                @Override
                public void run() {
                    wakeuper.heard(u[1]);
                }
            });
        } else {
            heard.add(utterance);
        }
    }

    /** What the synthesizer has said so far, oldest first. */
    public static synchronized List<String> spoken() {
        return new ArrayList<String>(spoken);
    }

    /** The keyword held by the wake-up resource. */
    public static synchronized void setWakeWord(String word) {
        wakeWord = word;
    }

    /** Forgets queued speech, what was said, the wake word and the cloud's voiceprint models. */
    public static synchronized void reset() {
        heard.clear();
        spoken.clear();
        wakeWord = null;
        if (active != null && active.timeout != null) {
            main().removeCallbacks(active.timeout);
        }
        active = null;
        wakeListener = null;
        SpeakerVerifier.models.clear();
    }

    static synchronized String wakeWord() {
        return wakeWord;
    }

    static synchronized void say(String text) {
        spoken.add(text);
    }

    static synchronized void wakeListening(VoiceWakeuper wakeuper, boolean listening) {
        if (listening) {
            wakeListener = wakeuper;
        } else if (wakeListener == wakeuper) {
            wakeListener = null;
        }
    }

    static Handler main() {
        synchronized (StandInDevice.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    static void post(Runnable r) {
        main().post(r);
    }

    /**
     * Opens the microphone for one utterance. The session hears the next utterance (queued or yet to come);
     * with none within silenceMillis it gets silence().
     */
    static synchronized void open(final Session session, long silenceMillis) {
        if (active != null && active != session && active.timeout != null) {
            main().removeCallbacks(active.timeout);
        }
        active = session;
        String[] utterance = heard.poll();
        if (utterance != null) {
            deliver(session, utterance);
            return;
        }
        session.timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (StandInDevice.class) {
                    if (active != session) {
                        return;
                    }
                    active = null;
                }
                session.silence();
            }
        };
        main().postDelayed(session.timeout, silenceMillis);
    }

    /** Closes the microphone for a session; nothing more reaches it. */
    static synchronized void close(Session session) {
        if (session == null) {
            return;
        }
        if (session.timeout != null) {
            main().removeCallbacks(session.timeout);
        }
        if (active == session) {
            active = null;
        }
    }

    private static void deliver(final Session session, final String[] utterance) {
        active = null;
        if (session.timeout != null) {
            main().removeCallbacks(session.timeout);
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                session.heard(utterance[0], utterance[1]);
            }
        });
    }

    /** One opening of the microphone. */
    abstract static class Session {
        Runnable timeout;

        abstract void heard(String voice, String text);

        abstract void silence();
    }

    /** A frame of 16 kHz 16-bit PCM as the recorder would hand it over (silence: no audio is recorded here). */
    static byte[] frame() {
        return new byte[1280];
    }

    static long millis(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return def;
        }
    }
}
