/*
 * Stand-in for the Gotye voice-chat SDK's entry point, and for its chat server (not rebuilt): in
 * one process it keeps the app key, the users, who is in which room and the uploaded voice data,
 * so that the APIs made here talk to each other.
 */
package com.gotye.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Gotye {
    private static Gotye sInstance;

    private String mAppKey;
    private int mMessageCount = 0;
    private final Map<String, GotyeAPI> mUsers = new HashMap<String, GotyeAPI>();
    private final Map<Integer, List<GotyeAPI>> mRooms = new HashMap<Integer, List<GotyeAPI>>();
    private final Map<String, byte[]> mResources = new HashMap<String, byte[]>();

    public static synchronized Gotye getInstance() {
        if (sInstance == null) {
            sInstance = new Gotye();
        }
        return sInstance;
    }

    public void init(Context context, Properties props) {
        mAppKey = props.getProperty("gotye.app.appkey");
    }

    public synchronized GotyeAPI makeGotyeAPIForUser(String username) {
        GotyeAPI api = new GotyeAPI(this, username);
        mUsers.put(username, api);
        return api;
    }

    String getAppKey() {
        return mAppKey;
    }

    synchronized String newMessageId() {
        return "msg" + (++mMessageCount);
    }

    synchronized List<GotyeAPI> room(int roomId) {
        List<GotyeAPI> members = mRooms.get(roomId);
        if (members == null) {
            members = new ArrayList<GotyeAPI>();
            mRooms.put(roomId, members);
        }
        return members;
    }

    synchronized void leaveAllRooms(GotyeAPI api) {
        for (List<GotyeAPI> members : mRooms.values()) {
            members.remove(api);
        }
    }

    synchronized GotyeAPI user(String username) {
        return mUsers.get(username);
    }

    synchronized String upload(String messageId, byte[] data) {
        String url = "gotye-res://voice/" + messageId;
        mResources.put(url, data);
        return url;
    }

    synchronized byte[] download(String url) {
        return mResources.get(url);
    }
}
