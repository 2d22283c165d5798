/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the login callbacks.
 */
package com.gotye.api;

public interface GotyeLoginListener {
    void onLogin(String appKey, String username, int code);
    void onLogout(String appKey, String username, int code);
}
