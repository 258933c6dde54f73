package com.lantalio.atom.nbmphome.utils.recorder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Recorder whose file is a PCM wav: a 44-byte RIFF/WAVE header with the source's rate, channels
 * and bits, then the samples. The header is written with zero sizes at start; the RIFF and data
 * chunk sizes are filled in when the pull ends, before stopRecording returns.
 */
final class Wav extends AbstractRecorder {
    /**
     * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header.
     */
    private static final int HEADER_SIZE = 44;

    public Wav(final PullTransport transport, final File output) {
        super(transport, output);
    }

    @Override
    protected OutputStream openOutput(File file) throws IOException {
        OutputStream outputStream = super.openOutput(file);
        try {
            // A placeholder header with sizes 0, so the samples start at byte 44. On failure the
            // stream is closed before rethrowing.
            outputStream.write(header(0));
        } catch (IOException e) {
            outputStream.close();
            throw e;
        }
        return outputStream;
    }

    /**
     * The file is closed and has its final length: the sizes go into the header now.
     */
    @Override
    protected void onPullEnded() throws IOException {
        // "rw" does not truncate. Writing at position 0 overwrites only the header.
        RandomAccessFile wavFile = new RandomAccessFile(file, "rw");
        try {
            // e.g. a 32044-byte file gives data size 32000 and RIFF size 32036.
            wavFile.write(header(wavFile.length() - HEADER_SIZE));
        } finally {
            wavFile.close();
        }
    }

    /**
     * The canonical header, all numbers little-endian. e.g. 16000 Hz, mono, 16 bits: byte rate
     * 32000, block align 2.
     */
    private byte[] header(long dataSize) {
        AudioSource source = pullTransport.source();
        int channels = source.channelCount();
        int bits = source.bitsPerSample();
        int sampleRate = source.frequency();
        // e.g. 16-bit stereo: 2 * 16 / 8 = 4 bytes per frame.
        int blockAlign = channels * bits / 8;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after its first 8 bytes ("RIFF" and this field).
        putInt(header, 4, (int) (dataSize + HEADER_SIZE - 8));
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16); // fmt 块长度
        putShort(header, 20, 1); // 1 = PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * blockAlign);
        putShort(header, 32, blockAlign);
        putShort(header, 34, bits);
        putAscii(header, 36, "data");
        putInt(header, 40, (int) dataSize);
        return header;
    }

    private static void putAscii(byte[] bytes, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            bytes[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        // Low byte first, e.g. 16000 = 0x3E80 is written as 80 3E 00 00.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }
}
