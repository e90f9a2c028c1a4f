/*
 * Stand-in for com.example.pcmcodedemo.PlayComplete (the maker's pcmcodedemo library is not served):
 * told by MyAudioPlayer, on its playing thread, when the encoded sound has been played to the end.
 */
package com.example.pcmcodedemo;

public interface PlayComplete {

    void onPlayComplete();
}
