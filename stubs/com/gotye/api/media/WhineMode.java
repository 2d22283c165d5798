/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the voice effect of a recording.
 */
package com.gotye.api.media;

public enum WhineMode {
    DEFAULT
}
