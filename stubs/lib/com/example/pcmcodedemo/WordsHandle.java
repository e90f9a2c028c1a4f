/*
 * Stand-in for com.example.pcmcodedemo.WordsHandle (the maker's pcmcodedemo library is not served):
 * encodes a text as 16-bit mono PCM in a plain tone code of its own. A start tone, then for each UTF-8
 * byte of the text one tone per symbol (4 bits for TYPE_FAST, 2 bits for TYPE_ROBUST), at
 * frequency + (symbol + 1) * STEP, then an end tone; each tone is followed by a short silence.
 */
package com.example.pcmcodedemo;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class WordsHandle {

    public static final int TYPE_FAST = 0;
    public static final int TYPE_ROBUST = 1;

    public static final int OK = 0;
    public static final int ERROR_EMPTY = -1;
    public static final int ERROR_TOO_LONG = -2;
    public static final int ERROR_TYPE = -3;

    /** Longest text in bytes: a Wi-Fi name (32) and a WPA password (63) with their separator. */
    public static final int MAX_BYTES = 98;
    static final int SAMPLE_RATE = 44100;
    static final int STEP = 150;
    static final int TONE_MS = 40;
    static final int GAP_MS = 10;

    private byte[] pcm;

    public WordsHandle(Context context) {
    }

    /** Returns OK and keeps the PCM for getPCMData, or a negative error code and keeps nothing. */
    public int encodeWords(String text, int type, int frequency) {
        pcm = null;
        if (text == null || text.isEmpty()) {
            return ERROR_EMPTY;
        }
        if (type != TYPE_FAST && type != TYPE_ROBUST) {
            return ERROR_TYPE;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_BYTES) {
            return ERROR_TOO_LONG;
        }
        int bits = type == TYPE_FAST ? 4 : 2;
        int perByte = 8 / bits;
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        int gapSamples = SAMPLE_RATE * GAP_MS / 1000;
        int tones = bytes.length * perByte + 2;
        short[] samples = new short[tones * (toneSamples + gapSamples)];
        int at = tone(samples, 0, frequency, toneSamples, gapSamples);
        for (byte b : bytes) {
            for (int i = perByte - 1; i >= 0; i--) {
                int symbol = ((b & 0xff) >> (i * bits)) & ((1 << bits) - 1);
                at = tone(samples, at, frequency + (symbol + 1) * STEP, toneSamples, gapSamples);
            }
        }
        tone(samples, at, frequency + ((1 << bits) + 1) * STEP, toneSamples, gapSamples);
        pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return OK;
    }

    private static int tone(short[] samples, int at, int hz, int toneSamples, int gapSamples) {
        for (int i = 0; i < toneSamples; i++) {
            samples[at + i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 20000);
        }
        return at + toneSamples + gapSamples;
    }

    /** The PCM of the last successful encodeWords (16-bit little endian), or null. */
    public byte[] getPCMData() {
        return pcm;
    }
}
