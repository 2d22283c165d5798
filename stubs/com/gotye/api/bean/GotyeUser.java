/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * a chat user.
 */
package com.gotye.api.bean;

public class GotyeUser implements GotyeTargetable {
    private final String mUsername;

    public GotyeUser(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
