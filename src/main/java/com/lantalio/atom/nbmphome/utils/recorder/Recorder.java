/*
 * Declares start, pause, resume and stop controls for a recording, plus a nested callback that
 * receives a silence time.
 */
package com.lantalio.atom.nbmphome.utils.recorder;

public interface Recorder {
    void startRecording();

    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    interface OnSilenceListener {
        void onSilence(long silenceTime);
    }
}
