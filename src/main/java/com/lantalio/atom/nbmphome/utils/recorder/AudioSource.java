package com.lantalio.atom.nbmphome.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * The microphone settings of a recording: they open the AudioRecord and describe the PCM it gives
 * (rate, channels, bits), which is what the wav header needs.
 */
public interface AudioSource {

    /**
     * A new, not yet started AudioRecord with these settings.
     */
    AudioRecord createAudioRecord();

    /**
     * Bytes asked for per read: AudioRecord's minimum buffer size for these settings.
     */
    int bufferSize();

    /**
     * Sample rate in Hz, e.g. 16000. The wav header uses it for both the sample rate and the byte
     * rate.
     */
    int frequency();

    int channelCount();

    int bitsPerSample();

    /**
     * The settings as given, e.g. MIC, 16-bit PCM, mono, 16000 Hz.
     */
    class Smart implements AudioSource {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelConfig;
        private final int frequency;

        /**
         * audioEncoding is 8-bit or 16-bit PCM, the two encodings a PCM wav holds as integers.
         */
        public Smart(int audioSource, int audioEncoding, int channelConfig, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelConfig = channelConfig;
            this.frequency = frequency;
        }

        @Override
        public AudioRecord createAudioRecord() {
            // bufferSize is also what pull allocates, so each read asks for exactly one minimum
            // buffer.
            return new AudioRecord(audioSource, frequency, channelConfig, audioEncoding, bufferSize());
        }

        @Override
        public int bufferSize() {
            // A negative value is AudioRecord's error code; the AudioRecord constructor refuses it.
            return AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);
        }

        @Override
        public int frequency() {
            return frequency;
        }

        /**
         * The channel config is a mask with one bit per channel: CHANNEL_IN_MONO gives 1,
         * CHANNEL_IN_STEREO (left | right) gives 2.
         */
        @Override
        public int channelCount() {
            return Integer.bitCount(channelConfig);
        }

        @Override
        public int bitsPerSample() {
            return audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }
    }
}
