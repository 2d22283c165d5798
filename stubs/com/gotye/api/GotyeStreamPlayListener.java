/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the playback callbacks.
 */
package com.gotye.api;

public interface GotyeStreamPlayListener {
    void onPlayStart();
    void onPlaying(float progress);
    void onPlayStop();
}
