package com.lantalio.atom.nbmphome.utils.recorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls PCM from the microphone and hands it to an output stream. start opens the microphone on
 * the caller's thread, pull then reads on its own thread until stop; pause and resume may be
 * called from any thread in between. One transport serves one recording.
 */
public interface PullTransport {

    AudioSource source();

    /**
     * Opens and starts the AudioRecord; throws when the microphone cannot be had.
     */
    void start();

    /**
     * Blocks, writing what the microphone gives to the stream, until stop is called; the
     * AudioRecord is stopped and released before it returns.
     */
    void pull(OutputStream outputStream) throws IOException;

    void pause();

    void resume();

    void stop();

    /**
     * Writes every read as it comes.
     */
    class Default implements PullTransport {
        private final AudioSource audioSource;
        /**
         * Created in start and used by pull and waitWhilePaused, so start must run before pull.
         */
        private AudioRecord audioRecord;
        /**
         * Both flags are guarded by this object's monitor. pull reads them only through
         * waitWhilePaused.
         */
        private boolean paused = false;
        private boolean stopped = false;

        public Default(AudioSource audioSource) {
            this.audioSource = audioSource;
        }

        @Override
        public AudioSource source() {
            return audioSource;
        }

        @Override
        public void start() {
            audioRecord = audioSource.createAudioRecord();
            try {
                audioRecord.startRecording();
            } catch (RuntimeException e) {
                // Released so a failed start does not keep the microphone.
                audioRecord.release();
                throw e;
            }
        }

        @Override
        public void pull(OutputStream outputStream) throws IOException {
            // Allocated once per pull. bufferSize must be positive here.
            byte[] buffer = new byte[audioSource.bufferSize()];
            try {
                // Pause and stop are checked only between reads, so each takes effect after the
                // current read returns.
                while (waitWhilePaused()) {
                    // Blocks until the buffer is full or the recording is stopped.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A read of 0 writes nothing and the loop goes on.
                    if (read > 0) {
                        outputStream.write(buffer, 0, read);
                    } else if (read < 0) {
                        // AudioRecord's error codes (ERROR_INVALID_OPERATION, ERROR_DEAD_OBJECT...)
                        throw new IOException("录音读取失败: " + read);
                    }
                }
            } finally {
                // Runs however the loop ends, including an IOException from the stream.
                audioRecord.stop();
                audioRecord.release();
            }
        }

        /**
         * While paused the microphone is stopped and this waits for resume or stop. Returns false
         * once the transport is stopped.
         */
        private synchronized boolean waitWhilePaused() {
            if (paused && !stopped) {
                // The microphone is stopped during a pause, so paused audio never reaches the
                // file.
                audioRecord.stop();
                while (paused && !stopped) {
                    try {
                        // wait gives up the monitor so resume and stop can get in.
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        // An interrupt is treated as stop, and the interrupt flag is restored.
                        stopped = true;
                    }
                }
                if (!stopped) {
                    // Restarted only on resume. After stop, pull's finally stops and releases it.
                    audioRecord.startRecording();
                }
            }
            return !stopped;
        }

        @Override
        public synchronized void pause() {
            // No notify is needed: the pulling thread sees the flag before its next read.
            paused = true;
        }

        @Override
        public synchronized void resume() {
            paused = false;
            notifyAll();
        }

        /**
         * Ends the pull after the read in progress, so at most one buffer more is written.
         */
        @Override
        public synchronized void stop() {
            stopped = true;
            notifyAll();
        }
    }
}
