/*
 * Stand-in for the maker's com.unisound.unikar.karlibrary.util.AudioParamUtils (not served): the
 * parameters of the sound wave that carries the Wi-Fi name and password to the speaker (44.1 kHz
 * 16-bit mono, the fast tone code from 1.8 kHz up) and of the recording of its answer.
 */
package com.unisound.unikar.karlibrary.util;

import android.media.AudioFormat;

import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.WordsHandle;

public class AudioParamUtils {

    public static AudioParam getAudioParam() {
        return new AudioParam(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                WordsHandle.TYPE_FAST, 1800);
    }

    public static AudioParam getRecordParam() {
        return new AudioParam(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                WordsHandle.TYPE_FAST, 1800);
    }
}
