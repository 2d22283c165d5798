/*
 * Drives GotyeModule through PlatformMgr.call against Gotye's room service. A voice clip is
 * recorded between GotyeStartTalkTo and GotyeStopTalk and sent to the room. It is saved with
 * FileUtil under its message id and reported to the game as AddVoiceMsg. Clips from other members
 * are received, saved and can be played back. Results are read from native calls and from
 * GotyeModule's log lines.
 */
package com.obdero.rich.gotye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.gotye.api.Gotye;
import com.gotye.api.GotyeAPI;
import com.gotye.api.bean.GotyeRoom;
import com.gotye.api.bean.GotyeUser;
import com.gotye.api.bean.GotyeVoiceMessage;
import com.obdero.gameimpl.hero.HeroTestCase;
import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

public class GotyeModuleTest extends HeroTestCase {
	private static String gotye(String action, String params) {
		return PlatformMgr.call("GotyeModule", action, params);
	}

	private static void talk(String target, long ms) {
		gotye("GotyeStartTalkTo", "IsPersonal=0|Target=" + target);
		// The pause between start and stop sets the clip's length.
		SystemClock.sleep(ms);
		gotye("GotyeStopTalk", "");
	}

	@Test
	public void talkIsRefusedUntilLoggedInAndInTheRoom() {
		gotye("GotyeLoginWith", "RoleName=hero|RoomId=0");
		// With RoomId 0, login never completes, so stopping the talk only resumes the game's music
		// and sends no voice message.
		talk("0", 600);
		assertEquals(1, nativeCalls("NativeResumeMusic"));
		assertEquals(0, nativeCalls("AddVoiceMsg"));
		assertEquals(0, logged("GotyeModule", "onLogin"));
	}

	@Test
	public void talkToTheRoomIsSentSavedAndReported() throws Exception {
		gotye("GotyeLoginWith", "RoleName=hero|RoomId=11");
		talk("11", 600);
		// The prefix match ignores the generated MsgId and TimeMS.
		assertEquals(1, nativeCalls("AddVoiceMsg(IsSend=1|IsPersonal=0|SendName=hero|RecvName=|MsgId="));
		String msgId = ShadowLog.getLogsForTag("GotyeModule").stream()
				.filter(item -> item.msg.startsWith("addMessageToGameUi ")).findFirst().get().msg.substring(19);
		// 600 ms at 8 bytes per millisecond saves 4800 bytes.
		assertEquals(600 * 8, FileUtil.getBin(hero, msgId).length);

		talk("11", 100);
		// A 100 ms clip adds no second AddVoiceMsg, so clips that short are not sent.
		assertEquals(1, nativeCalls("AddVoiceMsg"));

		PlatformMgr.call("User", PlatformMgr.ACT_DESTROY, "");
		// ACT_DESTROY leaves the room and then logs out of Gotye.
		assertEquals(1, logged("GotyeModule", "onLeaveRoom"));
		assertEquals(1, logged("GotyeModule", "onLogout"));

		// The game asks twice from its own thread before the first login is answered.
		Thread game = new Thread(() -> {
			gotye("GotyeLoginWith", "RoleName=hero|RoomId=14");
			gotye("GotyeLoginWith", "RoleName=hero|RoomId=14");
		});
		game.start();
		game.join();
		// Idling runs the login replies posted to the main looper; despite the repeated request,
		// the next talk adds exactly one more message.
		ShadowLooper.idleMainLooper();
		talk("14", 600);
		assertEquals(2, nativeCalls("AddVoiceMsg"));
	}

	@Test
	public void voiceFromAnotherMemberIsDownloadedSavedAndPlayed() {
		gotye("GotyeLoginWith", "RoleName=hero|RoomId=12");
		GotyeAPI friend = Gotye.getInstance().makeGotyeAPIForUser("friend");
		friend.login();
		friend.enterRoom(new GotyeRoom(12));
		byte[] voice = new byte[3000];
		// A nonzero last byte shows that the whole clip arrives, not just a buffer of the right
		// length.
		voice[2999] = 7;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(voice, 0, voice.length);
		GotyeVoiceMessage msg = new GotyeVoiceMessage("friend-1", new GotyeUser("friend"), new GotyeRoom(12), 800);
		msg.setVoiceData(data);
		friend.sendMessageToTarget(msg);
		friend.logout();

		// A received clip is reported with IsSend=0, the sender's name and the message's 800 ms
		// length.
		assertEquals(1, nativeCalls("AddVoiceMsg(IsSend=0|IsPersonal=0|SendName=friend|RecvName=|MsgId=friend-1|TimeMS=800)"));
		assertArrayEquals(voice, FileUtil.getBin(hero, "friend-1"));

		gotye("GotyeStartPlay", "MsgId=friend-1");
		// Playing a saved clip runs to its end and then resumes the game's music.
		assertEquals(1, logged("GotyeModule", "onPlayStop"));
		assertEquals(1, nativeCalls("NativeResumeMusic"));
		gotye("GotyeStartPlay", "MsgId=unknown");
		// An id with no saved file is logged instead of played.
		assertEquals(1, logged("GotyeModule", "bin not found"));
	}
}
