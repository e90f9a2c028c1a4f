/*
 * Stand-in for com.example.pcmcodedemo.AudioParam, the sound-wave encoder's parameters (the maker's
 * pcmcodedemo library is not served): PCM format of the played or recorded sound, the code type and
 * the base frequency of the tone code.
 */
package com.example.pcmcodedemo;

public class AudioParam {

    private final int mSampleRate;
    private final int mChannel;
    private final int mSampleBit;
    private final int type;
    private final int mFrequency;

    public AudioParam(int sampleRate, int channel, int sampleBit, int type, int frequency) {
        this.mSampleRate = sampleRate;
        this.mChannel = channel;
        this.mSampleBit = sampleBit;
        this.type = type;
        this.mFrequency = frequency;
    }

    public int getmSampleRate() {
        return mSampleRate;
    }

    /** An AudioFormat channel mask. */
    public int getmChannel() {
        return mChannel;
    }

    /** An AudioFormat encoding. */
    public int getmSampleBit() {
        return mSampleBit;
    }

    /** The code type handed to WordsHandle.encodeWords. */
    public int getType() {
        return type;
    }

    /** The base frequency in Hz of the tone code. */
    public int getmFrequency() {
        return mFrequency;
    }
}
