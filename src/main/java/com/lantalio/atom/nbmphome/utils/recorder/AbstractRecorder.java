package com.lantalio.atom.nbmphome.utils.recorder;

import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * A Recorder that writes the transport's PCM to a file. startRecording opens the file and the
 * microphone on the caller's thread (so failures reach the caller) and pulls on a thread of its
 * own; stopRecording returns once the file is complete and closed.
 */
abstract class AbstractRecorder implements Recorder {
    protected final PullTransport pullTransport;
    protected final File file;

    /**
     * The pull blocks on the microphone, so it gets a thread of its own, never the caller's.
     */
    private final ThreadAction pullThread = new ThreadAction() {
        @Override
        public void execute(Runnable runnable) {
            new Thread(runnable, "recorder").start();
        }
    };
    /**
     * Counted down once, by the pulling thread, after the file is closed and onPullEnded has run.
     * stopRecording waits on it.
     */
    private final CountDownLatch pullDone = new CountDownLatch(1);
    /**
     * Volatile because it is set by the starting thread and read by whatever thread calls
     * stopRecording.
     */
    private volatile boolean started = false;

    protected AbstractRecorder(final PullTransport transport, final File output) {
        this.pullTransport = transport;
        this.file = output;
    }

    /**
     * Opens the file the PCM goes to; a format with a header writes it here, before the samples.
     */
    protected OutputStream openOutput(File file) throws IOException {
        return new FileOutputStream(file);
    }

    /**
     * Runs on the pulling thread once the file is closed, before stopRecording returns; a format
     * with a header completes it here.
     */
    protected void onPullEnded() throws IOException {
    }

    @Override
    public void startRecording() {
        final OutputStream outputStream;
        try {
            // The file is opened before the microphone, so a file error throws before the
            // microphone is taken.
            outputStream = openOutput(file);
        } catch (IOException e) {
            throw new IllegalStateException("无法写入录音文件: " + file, e);
        }
        try {
            pullTransport.start();
        } catch (RuntimeException e) {
            close(outputStream);
            throw e;
        }
        // Set only once the pull thread is about to start, so stopRecording never waits on a latch
        // that nothing will count down.
        started = true;
        pullThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors from pull are only logged. The file is still closed and finished
                    // below.
                    pullTransport.pull(outputStream);
                } catch (Throwable e) {
                    QLog.e(e);
                } finally {
                    // The close must come before onPullEnded: Wav reopens the file to write the
                    // header and needs its final length.
                    close(outputStream);
                    try {
                        onPullEnded();
                    } catch (IOException e) {
                        QLog.e(e);
                    }
                    // In finally, so stopRecording is released even when onPullEnded fails.
                    pullDone.countDown();
                }
            }
        });
    }

    @Override
    public void pauseRecording() {
        pullTransport.pause();
    }

    @Override
    public void resumeRecording() {
        pullTransport.resume();
    }

    /**
     * Does nothing for a recorder that never started; a second call returns at once.
     */
    @Override
    public void stopRecording() {
        if (!started) {
            return;
        }
        // Stop first, then wait: pull returns only after stop.
        pullTransport.stop();
        try {
            // If interrupted, it returns without the file being complete and restores the
            // interrupt flag.
            pullDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(OutputStream outputStream) {
        try {
            outputStream.close();
        } catch (IOException e) {
            QLog.e(e);
        }
    }
}
