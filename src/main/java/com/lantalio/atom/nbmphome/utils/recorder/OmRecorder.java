package com.lantalio.atom.nbmphome.utils.recorder;

import java.io.File;

/**
 * Builds recorders over a transport and an output file.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    /**
     * A recorder whose file is a valid wav once stopRecording returns.
     */
    public static Recorder wav(PullTransport pullTransport, File file) {
        // Read the file only after stopRecording returns. Until then its header carries zero
        // sizes.
        return new Wav(pullTransport, file);
    }
}
