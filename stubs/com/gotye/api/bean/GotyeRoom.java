/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * a chat room.
 */
package com.gotye.api.bean;

public class GotyeRoom implements GotyeTargetable {
    private final int mRoomId;

    public GotyeRoom(int roomId) {
        mRoomId = roomId;
    }

    public int getRoomId() {
        return mRoomId;
    }
}
