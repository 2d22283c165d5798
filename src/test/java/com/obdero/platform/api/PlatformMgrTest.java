/*
 * Tests PlatformMgr's routing in a running Hero by adding a RecordingModule named Pay, with the
 * alias Recorder, that listens for Ping. Calls resolve by exact name, then by alias, and a null
 * name goes to a default module. Listeners receive an action before its target, callAll reaches
 * every module, and ACT_DESTROY tears down the modules and clears GlobalVar.
 */
package com.obdero.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdero.gameimpl.hero.HeroTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlatformMgrTest extends HeroTestCase {
	/** A module added as Hero adds GotyeModule, recording what reaches it. */
	static class RecordingModule extends Module {
		/**
		 * Every Request that reaches onCall, in arrival order, so tests can read each one's action
		 * and parsed map.
		 */
		final List<Request> calls = new ArrayList<Request>();
		int destroyed = 0;

		@Override
		public String onCall(Request req) {
			calls.add(req);
			return "Recorded";
		}

		@Override
		public void onDestroy() {
			destroyed++;
		}
	}

	private RecordingModule recorder;

	@Before
	public void addRecorder() {
		recorder = new RecordingModule();
		// The name Pay and the alias Recorder, so the module answers to both.
		recorder.setModuleNameInfo("Pay:Recorder");
		// Direct access to the list works because this test shares Module's package.
		recorder.mListenActions.add("Ping");
		PlatformMgr.getInstance().addModule(recorder);
	}

	@Test
	public void callsFindModulesByNameThenAliasThenDefault() {
		assertEquals("Result=0", PlatformMgr.call("DownjoyModule", PlatformMgr.ACT_EXIT, ""));
		assertEquals("Result=0", PlatformMgr.call(null, PlatformMgr.ACT_EXIT, ""));
		// An unknown name gets the fail result rather than going to the default module.
		assertEquals("Result=Fail", PlatformMgr.call("Nobody", PlatformMgr.ACT_EXIT, ""));
		// DownjoyModule has the alias Pay, but the module named Pay comes first
		assertEquals("Recorded", PlatformMgr.call("Pay", "Query", "GoodsId=9|Bad|=x|Empty="));
		assertEquals("9", recorder.calls.get(0).get("GoodsId"));
		// Util.getInfoMap keeps only GoodsId=9 from that parameter string.
		assertEquals(1, recorder.calls.get(0).mReq.size());
		assertEquals("Recorded", PlatformMgr.call("Recorder", "Query", ""));
		// An empty parameter string reaches the module as an empty map.
		assertEquals(0, recorder.calls.get(1).mReq.size());
	}

	@Test
	public void listenerIsCalledFirstAndCallAllReachesEveryModule() {
		// The listener sees Ping first, yet the call still answers with DownjoyModule's fail
		// result.
		assertEquals("Result=Fail", PlatformMgr.call("DownjoyModule", "Ping", ""));
		assertEquals("Ping", recorder.calls.get(0).getAction());

		// callAll answers Success, and every module, the Gotye one included, receives the action.
		assertEquals("Result=Success", PlatformMgr.callAll("Refresh", ""));
		assertEquals("Refresh", recorder.calls.get(1).getAction());
		assertEquals(1, logged("GotyeModule", "onCall action=Refresh"));
	}

	@Test
	public void destroyTearsDownEveryModuleAndGlobalVars() {
		PlatformMgr.getInstance().addVar("Gold", 10);
		assertEquals(10, PlatformMgr.getInstance().getVar("Gold"));

		assertEquals("Result=Success", PlatformMgr.call("User", PlatformMgr.ACT_DESTROY, ""));
		assertEquals(1, recorder.destroyed);
		assertEquals(1, logged("Downjoy", "destroy"));
		assertEquals(1, logged("GotyeModule", "onDestroy"));
		// ACT_DESTROY also empties GlobalVar, so the stored value now reads as null.
		assertNull(PlatformMgr.getInstance().getVar("Gold"));
	}
}
