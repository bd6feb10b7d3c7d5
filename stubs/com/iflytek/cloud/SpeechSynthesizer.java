/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

import android.content.Context;

/** Text to speech: the "speaker" records each text (StandInDevice.spoken()) and reports it as played. */
public class SpeechSynthesizer extends StandInEngine {
    private static SpeechSynthesizer synthesizer;

    private int utterance = 0;
    private boolean speaking = false;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        announceInit(listener);
        return synthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
        final int mine = ++utterance;
        speaking = true;
        StandInDevice.say(text);
        // No audio plays here: begin, full progress and completion are posted at once and
        // onBufferProgress never fires, whereas the SDK reports these as it synthesizes and plays.
        StandInDevice.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (mine != utterance || !speaking) {
                        return;
                    }
                    speaking = false;
                }
                if (listener != null) {
                    listener.onSpeakBegin();
                    listener.onSpeakProgress(100, 0, text.length());
                    listener.onCompleted(null);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopSpeaking() {
        speaking = false;
        utterance++;
    }

    public synchronized boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }
}
