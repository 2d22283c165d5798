/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * a voice message: its duration, its download url and, once recorded or downloaded, its bytes.
 */
package com.gotye.api.bean;

import java.io.ByteArrayOutputStream;

public class GotyeVoiceMessage extends GotyeMessage {
    private final long mDuration;
    private String mDownloadUrl;
    private ByteArrayOutputStream mVoiceData;

    public GotyeVoiceMessage(String messageId, GotyeUser sender, GotyeTargetable target, long duration) {
        super(messageId, sender, target);
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }

    public ByteArrayOutputStream getVoiceData() {
        return mVoiceData;
    }

    public void setVoiceData(ByteArrayOutputStream data) {
        mVoiceData = data;
    }
}
