/*
 * Bridges Gotye voice chat to the game's native layer as a platform module. Native code drives it
 * through onCall with actions to log in and enter a room, start and stop recording to a person or
 * room, and play a stored message. The module answers through PlatformMgr's Native route with
 * AddVoiceMsg and NativeResumeMusic. Requests and SDK callbacks share state: the login listener
 * sets mUserLogin, the room listener sets mInRoom, and talk start/stop sets mIsRecording, and
 * recording needs all three right. Sent and downloaded voice messages are saved by FileUtil under
 * their message ID, so a later play request finds them by that ID.
 */
package com.obdero.rich.gotye;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.gotye.api.Gotye;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatListener;
import com.gotye.api.GotyeLoginListener;
import com.gotye.api.GotyeProgressListener;
import com.gotye.api.GotyeRoomListener;
import com.gotye.api.GotyeStreamPlayListener;
import com.gotye.api.bean.GotyeMessage;
import com.gotye.api.bean.GotyeRoom;
import com.gotye.api.bean.GotyeTargetable;
import com.gotye.api.bean.GotyeUser;
import com.gotye.api.bean.GotyeVoiceMessage;
import com.gotye.api.media.WhineMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

public class GotyeModule extends Module
{
    private final static String TAG = "GotyeModule";
    /**
     * Set in init; used to post work to the UI thread and as the context for files and toasts.
     */
    private Activity mActivity;
    /**
     * Per-user handle created on the first login request and cleared by destroy.
     */
    private GotyeAPI api = null;
    private boolean mUserLogin = false;
    private boolean mInRoom = false;
    /**
     * Room that destroy leaves; -1 until a login request sets it.
     */
    private int mRoomId = -1;
    /**
     * Set when recording starts and cleared on stop or by the SDK stop callback, blocking a second
     * recording while one runs.
     */
    private boolean mIsRecording = false;

    @Override
    public void init( Activity activity )
    {
        mActivity = activity;
        // The SDK is initialised with an app key property when the module is initialised, before
        // any user login.
        Properties prop = new Properties();
        prop.put("gotye.app.appkey", "YOUR_GOTYE_APP_KEY");
        Gotye.getInstance().init( activity, prop );
    }

    @Override
    public void onDestroy(){
        Log.d( TAG, "onDestroy" );
        destroy();
    }

    public void destroy()
    {
        Log.d( TAG, "destroy" );
        // Leaves the stored room and logs out before removing listeners and dropping the handle;
        // while api is null this does nothing, so a second call is a no-op.
        if ( null != api  ){
            api.leaveRoom( new GotyeRoom(mRoomId) );
            api.logout();
            api.removeAllChatListener();
            api.removeAllLoginListener();
            api.removeAllUserListener();
            api = null;
        }
    }

    @Override
    public String onCall( Request req )
    {
        String action = req.getAction();
        Log.d( TAG, "onCall action=" + action );

        if ( null != action )
        {
            if ( action.contentEquals("GotyeLoginWith") )
            {
                // A missing RoomId gives -1.
                String roleName = req.get( "RoleName" );
                int roomId = req.getInt( "RoomId", -1 );
                // Kept while logged in, so destroy() leaves the room that was entered.
                if ( !mUserLogin ){
                    mRoomId = roomId;
                }
                // Login needs a positive stored room. For example, a first request with RoomId 7
                // stores 7 and logs in, while a missing RoomId stores -1 and nothing happens.
                if ( mRoomId > 0 ){
                    GotyeLoginWith( roleName, roomId );
                }
            }
            else if ( action.contentEquals("GotyeStartTalkTo") )
            {
                // IsPersonal=1 targets a user named by Target; any other value treats Target as a
                // numeric room ID.
                boolean isPerson = ( req.getInt("IsPersonal",0)==1 );
                String target = req.get( "Target" );
                GotyeStartTalkTo( isPerson, target, 0, false );
            }
            else if ( action.contentEquals("GotyeStopTalk") )
            {
                GotyeStopTalk();
            }
            else if ( action.contentEquals("GotyeStartPlay") )
            {
                String msgId = req.get( "MsgId" );
                GotyeStartPlay( msgId );
            }
        }

        // Returns an empty string for every action.
        return "";
    }

    public void GotyeLoginWith( final String roleName, final int roomId )
    {
        // Nothing happens for a null role or once login has succeeded; mUserLogin stays false
        // while a login is pending, so a repeated request starts another.
        do{
            if( null == roleName ){
                break;
            } else if ( mUserLogin )
            {
                break;
            }

            // Names over 40 characters are cut to their first 39, so 45 characters become 39; a
            // name of exactly 40 is kept.
            final String usrName = roleName.length()>40 ? roleName.substring(0,39) : roleName;

            mActivity.runOnUiThread( new Runnable(){
                @Override
                public void run()
                {
                    // The handle is made once, for the first user name, and later requests reuse
                    // it.
                    if ( null == api ){
                        api = Gotye.getInstance().makeGotyeAPIForUser( usrName );
                    }

                    if ( null != api )
                    {
                        // A repeated request replaces the listeners of the last one.
                        api.removeAllChatListener();
                        api.removeAllLoginListener();
                        api.removeAllUserListener();
                        api.addLoginListener( new GotyeLoginListener(){
                            @Override
                            public void onLogout( String appKey, String username, int code ) {
                                Log.d( TAG, "onLogout " + appKey + " " + username + " " + code );
                                mUserLogin = false;
                            }
                            @Override
                            public void onLogin( String appKey, String username, int code )
                            {
                                Log.d( TAG, "onLogin " + appKey + " " + username + " " + code );
                                // Code 0 marks the login and enters the room; onEnterRoom later
                                // sets mInRoom.
                                if ( code == 0 ) {
                                    mUserLogin = true;
                                    api.enterRoom( new GotyeRoom(roomId) );
                                }
                            }
                        });
                        api.addChatListener( new MyChatListener() );
                        api.addRoomListener( roomListener );
                        // Listeners are attached before login() so the login callback has a
                        // receiver.
                        api.login();
                    }
                }
            });

        }while( false );
    }

    public void GotyeStartTalkTo( final boolean isPersonal, final String target, final int mode, final boolean isRealTime )
    {
        // 必须已经登录并进入房间
        if ( mInRoom && mUserLogin && null != api && null != target && !mIsRecording )
        {
            mActivity.runOnUiThread( new Runnable(){
                @Override
                public void run()
                {
                    // In room mode a non-numeric target returns without recording, so mIsRecording
                    // stays false.
                    GotyeTargetable tarObj = new GotyeUser( target );
                    if ( !isPersonal )
                    {
                        int roomId = -1;
                        try {
                            roomId = Integer.parseInt( target );
                        } catch (Exception e){
                            return;
                        }
                        tarObj = new GotyeRoom( roomId );
                        Log.d( TAG, "GotyeStartTalkTo room "+roomId );
                    }
                    else {
                        Log.d( TAG, "GotyeStartTalkTo person "+target );
                    }
                    mIsRecording = true;
                    // Recording is capped at 60000 ms.
                    api.startTalkTo( tarObj, WhineMode.DEFAULT, false, 60000L/*60s*/ );
                }
            });
        }
        else
        {
            resumeNativeMusic();
            Log.d( TAG, "GotyeStartTalkTo invalid " );
        }
    }

    public void GotyeStopTalk()
    {
        // Cleared at once, before the SDK stops; onStopTalkTo clears it again.
        mIsRecording = false;

        mActivity.runOnUiThread( new Runnable(){
            @Override
            public void run()
            {
                if ( null != api  ){
                    api.stopTalk();
                }
            }
        });
    }

    public void GotyeStartPlay( final String msgId )
    {
        mActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Reads the bytes that addMessageToGameUi saved under this message ID; if they or
                // the API are missing, only an error is logged.
                byte[] voice = FileUtil.getBin( mActivity, msgId );
                if ( null != voice && null != api )
                {
                    api.startPlayStream( new ByteArrayInputStream(voice),
                        new GotyeStreamPlayListener()
                        {
                            @Override
                            public void onPlaying( float progress ) {
                            }
                            @Override
                            public void onPlayStop() {
                                Log.d( TAG, "onPlayStop" );
                                // Game sound resumes when playback stops.
                                resumeNativeMusic();
                            }
                            @Override
                            public void onPlayStart() {
                                Log.d( TAG, "onPlayStart" );
                            }
                        }
                    );
                }
                else {
                    Log.e( TAG, "bin not found." );
                }
            }
        });
    }

    //==================================================================
    //==================================================================
    //==================================================================

    public class MyChatListener implements GotyeChatListener
    {
        @Override
        public void onGetHistoryMessages(String appkey, String user, GotyeTargetable target,
                                         String msgId, List<GotyeMessage> messages, boolean more, int code)
        {
            Log.d( TAG, "onGetHistoryMessages " );
        }

        @Override
        public void onReceiveMessage(String appkey, String user, GotyeMessage msg)
        {
            // Every incoming message goes to downloadVoice, which ignores non-voice messages.
            Log.d( TAG, "onReceiveMessage " + msg.getMessageID() );
            downloadVoice( msg );
        }

        @Override
        public void onReceiveVoiceMessage(String appkey, String user, GotyeTargetable srcTarget,
                                          GotyeTargetable targetGroup)
        {
            Log.d( TAG, "onReceiveVoiceMessage " );
        }

        @Override
        public void onSendMessage(String appkey, String user, GotyeMessage msg, int code)
        {
            Log.d( TAG, "onSendMessage " + appkey + " " + user + " " + code );
            // The module's own voice messages are shown as sent when this callback arrives; the
            // code is not checked.
            if ( msg instanceof GotyeVoiceMessage ){
                addMessageToGameUi( (GotyeVoiceMessage)msg, true );
            }
        }

        @Override
        public void onStartTalkTo(String appkey, String user, GotyeTargetable target, WhineMode mode, boolean realTime)
        {
            Log.d( TAG, "onStartTalkTo " );
        }

        @Override
        public void onStopTalkTo(String appkey, String user, GotyeTargetable target, WhineMode mode,
                                 boolean realTime, GotyeVoiceMessage msg, long time, int errorcode)
        {
            // Every stop, successful or not, clears the flag and resumes music; only errorcode 0
            // sends the recording, and its send callback then shows it.
            mIsRecording = false;
            Log.d( TAG, "onStopTalkTo code="+errorcode+" time:"+time );
            resumeNativeMusic();
            if ( errorcode == 0 ){
                api.sendMessageToTarget( msg );
            }
        }

        @Override
        public void onVoiceMessageEnd( String appkey, String user, GotyeTargetable srcTarget, GotyeTargetable targetGroup )
        {
            Log.d( TAG, "onVoiceMessageEnd " );
        }

        private void downloadVoice( GotyeMessage msg )
        {
            if ( msg instanceof GotyeVoiceMessage )
            {
                final GotyeVoiceMessage voice = (GotyeVoiceMessage)msg;
                try
                {
                    Log.d( TAG, "正在下载 --> 0% " + msg.getMessageID() );
                    api.downloadRes( voice.getDownloadUrl(), null,
                        new GotyeProgressListener()
                        {
                            // Each message gets its own listener, so this buffer collects the
                            // chunks of a single download.
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            @Override
                            public void onProgressUpdate( String appkey, String user, String resId, String path, long total, long progress, byte[] data, int offset, int len )
                            {
                                bout.write( data, offset, len );
                                // For example, 512 of 2048 bytes logs 25.0.
                                Log.d( TAG, "正在下载 --> " + ( progress*1.0f / total * 100 ) +" %" +msg.getMessageID() );
                            }
                            @Override
                            public void onDownloadRes( String appkey, String user, String downloadurl, String path, int ret )
                            {
                                // Only ret 0 turns the buffer into voice data and reports the
                                // message as received; on failure the partial buffer is dropped.
                                if ( ret == 0 )	{
                                    Log.d( TAG, "下載完毕 " + msg.getMessageID() );
                                    voice.setVoiceData( bout );
                                    addMessageToGameUi( voice, false );
                                } else {
                                    Log.d( TAG, "下載失败 " + msg.getMessageID() );
                                }
                            }
                        }
                    );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //==================================================================
    //==================================================================
    //==================================================================

    private GotyeRoomListener roomListener = new GotyeRoomListener()
    {
        @Override
        public void onLeaveRoom( String appKey, String username, GotyeRoom room, int code ){
            Log.d( TAG, "onLeaveRoom " );
            // Leaving the room makes later recording requests fail their check.
            mInRoom = false;
        }

        @Override
        public void onGetRoomUserList( String appKey, String username, GotyeRoom room, int code,List<GotyeUser> users, int count ){
            Log.d( TAG, "onGetRoomUserList " );
        }
        @Override
        public void onGetRoomList(String appKey, String username, int page,List<GotyeRoom> rooms, int code )
        {
            Log.d( TAG, "onGetRoomList " );
        }

        @Override
        public void onEnterRoom( String appKey, String username, GotyeRoom room, String info, int code )
        {
            Log.d(TAG, "onEnterRoom " );
            // Set on the enter-room callback; GotyeStartTalkTo requires it.
            mInRoom = true;
        }
    };

    //==================================================================
    //==================================================================
    //==================================================================

    private void resumeNativeMusic()
    {
        // 播放游戏声音
        PlatformMgr.getInstance().call( PlatformMgr.MODULE_NATIVE, "NativeResumeMusic", null );
    }

    public void addMessageToGameUi( GotyeVoiceMessage msg, boolean isSend )
    {
        // Messages under 500 ms are neither saved nor reported: 300 ms only logs, while 1200 ms is
        // saved and sent.
        if ( msg.getDuration() < 500 ){
            Log.e( TAG, "addMessageToGameUi msg too short "+msg.getDuration() );
        }
        else {
            // Saved under the message ID so GotyeStartPlay can load it again.
            FileUtil.saveBin( mActivity, msg.getVoiceData().toByteArray(), msg.getMessageID() );

            String recvName = "";
            // RecvName is filled only for person targets; room targets leave it empty.
            if ( msg.getTarget() instanceof GotyeUser ){
                GotyeUser usr = (GotyeUser)msg.getTarget();
                if ( null != usr ){
                    recvName = usr.getUsername();
                }
            }

            Log.d( TAG, "addMessageToGameUi "+msg.getMessageID() );

            // For example, a sent person message from "a" to "b" with ID "m1" lasting 1200 ms
            // gives "IsSend=1|IsPersonal=1|SendName=a|RecvName=b|MsgId=m1|TimeMS=1200".
            String params = "IsSend="+(isSend?1:0) +
                "|IsPersonal="+((msg.getTarget() instanceof GotyeUser)?1:0) +
                "|SendName=" + msg.getSender().getUsername() +
                "|RecvName=" + recvName +
                "|MsgId=" + msg.getMessageID() +
                "|TimeMS=" + msg.getDuration();

            // Goes through the Native route, which first offers the call to any listening module.
            PlatformMgr.getInstance().call( PlatformMgr.MODULE_NATIVE, "AddVoiceMsg", params );
        }
    }

    private void showDbg( String info )
    {
        // Shows the text through showToast.
        showToast( info );
    }

    private void showToast( final String info )
    {
        mActivity.runOnUiThread( new Runnable(){
            @Override
            public void run() {
                // Posted to the UI thread, with the prefix "RecvMsg ".
                Toast.makeText( mActivity, "RecvMsg " + info, Toast.LENGTH_LONG ).show();
            }
        });
    }
}
