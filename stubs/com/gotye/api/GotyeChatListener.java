/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the chat callbacks that GotyeModule implements.
 */
package com.gotye.api;

import com.gotye.api.bean.GotyeMessage;
import com.gotye.api.bean.GotyeTargetable;
import com.gotye.api.bean.GotyeVoiceMessage;
import com.gotye.api.media.WhineMode;

import java.util.List;

public interface GotyeChatListener {
    void onGetHistoryMessages(String appKey, String user, GotyeTargetable target, String msgId,
                              List<GotyeMessage> messages, boolean more, int code);
    void onReceiveMessage(String appKey, String user, GotyeMessage msg);
    void onReceiveVoiceMessage(String appKey, String user, GotyeTargetable sender, GotyeTargetable target);
    void onSendMessage(String appKey, String user, GotyeMessage msg, int code);
    void onStartTalkTo(String appKey, String user, GotyeTargetable target, WhineMode mode, boolean realTime);
    void onStopTalkTo(String appKey, String user, GotyeTargetable target, WhineMode mode,
                      boolean realTime, GotyeVoiceMessage msg, long time, int code);
    void onVoiceMessageEnd(String appKey, String user, GotyeTargetable sender, GotyeTargetable target);
}
