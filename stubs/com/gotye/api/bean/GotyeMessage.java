/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * a chat message.
 */
package com.gotye.api.bean;

public class GotyeMessage {
    private final String mMessageId;
    private final GotyeUser mSender;
    private final GotyeTargetable mTarget;

    public GotyeMessage(String messageId, GotyeUser sender, GotyeTargetable target) {
        mMessageId = messageId;
        mSender = sender;
        mTarget = target;
    }

    public String getMessageID() {
        return mMessageId;
    }

    public GotyeUser getSender() {
        return mSender;
    }

    public GotyeTargetable getTarget() {
        return mTarget;
    }
}
