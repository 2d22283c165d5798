/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * what a message can be sent to, a user or a room.
 */
package com.gotye.api.bean;

public interface GotyeTargetable {
}
