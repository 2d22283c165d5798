/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the room callbacks that GotyeModule implements.
 */
package com.gotye.api;

import com.gotye.api.bean.GotyeRoom;
import com.gotye.api.bean.GotyeUser;

import java.util.List;

public interface GotyeRoomListener {
    void onEnterRoom(String appKey, String username, GotyeRoom room, String info, int code);
    void onLeaveRoom(String appKey, String username, GotyeRoom room, int code);
    void onGetRoomList(String appKey, String username, int page, List<GotyeRoom> rooms, int code);
    void onGetRoomUserList(String appKey, String username, GotyeRoom room, int code, List<GotyeUser> users, int count);
}
