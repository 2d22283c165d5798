/*
 * Stand-in for the Gotye voice-chat SDK's per-user API (its chat server, microphone and speaker are
 * not rebuilt). Login, rooms, sending and downloading go through the in-process server in Gotye; a
 * recording is as long as the time passed on android.os.SystemClock, and its bytes are silence.
 * Callbacks come at once, on the calling thread.
 */
package com.gotye.api;

import android.os.SystemClock;

import com.gotye.api.bean.GotyeRoom;
import com.gotye.api.bean.GotyeTargetable;
import com.gotye.api.bean.GotyeUser;
import com.gotye.api.bean.GotyeVoiceMessage;
import com.gotye.api.media.WhineMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GotyeAPI {
    /** 8 kHz, 8-bit mono: bytes recorded per millisecond. */
    private static final int BYTES_PER_MS = 8;
    private static final int CHUNK = 1024;

    private final Gotye mServer;
    private final String mUsername;
    private final List<GotyeLoginListener> mLoginListeners = new ArrayList<GotyeLoginListener>();
    private final List<GotyeChatListener> mChatListeners = new ArrayList<GotyeChatListener>();
    private final List<GotyeRoomListener> mRoomListeners = new ArrayList<GotyeRoomListener>();
    private boolean mLoggedIn = false;

    private GotyeTargetable mTalkTarget;
    private WhineMode mTalkMode;
    private boolean mTalkRealTime;
    private long mTalkStart;
    private long mTalkMaxMs;

    GotyeAPI(Gotye server, String username) {
        mServer = server;
        mUsername = username;
    }

    public void addLoginListener(GotyeLoginListener listener) {
        mLoginListeners.add(listener);
    }

    public void addChatListener(GotyeChatListener listener) {
        mChatListeners.add(listener);
    }

    public void addRoomListener(GotyeRoomListener listener) {
        mRoomListeners.add(listener);
    }

    public void removeAllLoginListener() {
        mLoginListeners.clear();
    }

    public void removeAllChatListener() {
        mChatListeners.clear();
    }

    /** Drops the listeners of user and room events: here, the room listeners. */
    public void removeAllUserListener() {
        mRoomListeners.clear();
    }

    public void login() {
        mLoggedIn = true;
        for (GotyeLoginListener l : new ArrayList<GotyeLoginListener>(mLoginListeners)) {
            l.onLogin(mServer.getAppKey(), mUsername, 0);
        }
    }

    public void logout() {
        mServer.leaveAllRooms(this);
        mLoggedIn = false;
        for (GotyeLoginListener l : new ArrayList<GotyeLoginListener>(mLoginListeners)) {
            l.onLogout(mServer.getAppKey(), mUsername, 0);
        }
    }

    public void enterRoom(GotyeRoom room) {
        List<GotyeAPI> members = mServer.room(room.getRoomId());
        if (!members.contains(this)) {
            members.add(this);
        }
        for (GotyeRoomListener l : new ArrayList<GotyeRoomListener>(mRoomListeners)) {
            l.onEnterRoom(mServer.getAppKey(), mUsername, room, "", 0);
        }
    }

    public void leaveRoom(GotyeRoom room) {
        mServer.room(room.getRoomId()).remove(this);
        for (GotyeRoomListener l : new ArrayList<GotyeRoomListener>(mRoomListeners)) {
            l.onLeaveRoom(mServer.getAppKey(), mUsername, room, 0);
        }
    }

    public void startTalkTo(GotyeTargetable target, WhineMode mode, boolean realTime, long maxMs) {
        mTalkTarget = target;
        mTalkMode = mode;
        mTalkRealTime = realTime;
        mTalkMaxMs = maxMs;
        mTalkStart = SystemClock.elapsedRealtime();
        for (GotyeChatListener l : new ArrayList<GotyeChatListener>(mChatListeners)) {
            l.onStartTalkTo(mServer.getAppKey(), mUsername, target, mode, realTime);
        }
    }

    public void stopTalk() {
        if (mTalkTarget == null) {
            return;
        }
        GotyeTargetable target = mTalkTarget;
        mTalkTarget = null;
        long duration = Math.min(SystemClock.elapsedRealtime() - mTalkStart, mTalkMaxMs);
        GotyeVoiceMessage msg = new GotyeVoiceMessage(mServer.newMessageId(), new GotyeUser(mUsername), target, duration);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[(int) duration * BYTES_PER_MS], 0, (int) duration * BYTES_PER_MS);
        msg.setVoiceData(data);
        for (GotyeChatListener l : new ArrayList<GotyeChatListener>(mChatListeners)) {
            l.onStopTalkTo(mServer.getAppKey(), mUsername, target, mTalkMode, mTalkRealTime, msg, duration, 0);
        }
    }

    public void sendMessageToTarget(GotyeVoiceMessage msg) {
        String url = mServer.upload(msg.getMessageID(), msg.getVoiceData().toByteArray());
        msg.setDownloadUrl(url);
        for (GotyeChatListener l : new ArrayList<GotyeChatListener>(mChatListeners)) {
            l.onSendMessage(mServer.getAppKey(), mUsername, msg, 0);
        }

        GotyeVoiceMessage delivered = new GotyeVoiceMessage(msg.getMessageID(), msg.getSender(), msg.getTarget(), msg.getDuration());
        delivered.setDownloadUrl(url);
        List<GotyeAPI> recipients = new ArrayList<GotyeAPI>();
        if (msg.getTarget() instanceof GotyeUser) {
            GotyeAPI user = mServer.user(((GotyeUser) msg.getTarget()).getUsername());
            if (user != null && user.mLoggedIn) {
                recipients.add(user);
            }
        } else if (msg.getTarget() instanceof GotyeRoom) {
            recipients.addAll(mServer.room(((GotyeRoom) msg.getTarget()).getRoomId()));
            recipients.remove(this);
        }
        for (GotyeAPI recipient : recipients) {
            for (GotyeChatListener l : new ArrayList<GotyeChatListener>(recipient.mChatListeners)) {
                l.onReceiveMessage(mServer.getAppKey(), recipient.mUsername, delivered);
            }
        }
    }

    public void downloadRes(String url, String path, GotyeProgressListener listener) {
        byte[] data = mServer.download(url);
        if (data == null) {
            listener.onDownloadRes(mServer.getAppKey(), mUsername, url, path, 1);
            return;
        }
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int len = Math.min(CHUNK, data.length - offset);
            listener.onProgressUpdate(mServer.getAppKey(), mUsername, url, path, data.length, offset + len, data, offset, len);
        }
        listener.onDownloadRes(mServer.getAppKey(), mUsername, url, path, 0);
    }

    public void startPlayStream(InputStream stream, GotyeStreamPlayListener listener) {
        listener.onPlayStart();
        try {
            float total = Math.max(1, stream.available());
            byte[] buf = new byte[CHUNK];
            long played = 0;
            int n;
            while ((n = stream.read(buf)) > 0) {
                played += n;
                listener.onPlaying(played / total);
            }
            stream.close();
        } catch (IOException e) {
            // the speaker stand-in stops where the stream fails
        }
        listener.onPlayStop();
    }
}
