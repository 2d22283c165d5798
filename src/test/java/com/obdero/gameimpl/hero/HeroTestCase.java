/*
 * Base for Robolectric tests that need a running Hero. Each test gets a newly created and resumed
 * activity, and shared helpers count log lines to see what the platform did.
 */
package com.obdero.gameimpl.hero;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts Hero as the launcher does before each test, and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HeroTestCase {
	protected ActivityController<Hero> controller;
	protected Hero hero;

	@Before
	public void startHero() {
		// setup drives create, start, post-create and resume, so every test begins with those
		// events already forwarded to PlatformMgr.
		controller = Robolectric.buildActivity(Hero.class).setup();
		hero = controller.get();
	}

	@After
	public void stopHero() {
		// Going through pause, stop and destroy lets PlatformMgr and its modules release their
		// state before the next test builds a new activity.
		controller.pause().stop().destroy();
	}

	/** How many logged messages of the tag contain the text. */
	protected static int logged(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}

	/** How many times the native game was called with the action and params, e.g. "LoginResult(Uid=42)". */
	protected static int nativeCalls(String call) {
		// Native calls are seen through PlatformMgr's log lines. The match is on a substring, so
		// "LoginResult" counts such calls with any parameters.
		return logged("PlatformMgr", "callNative Native." + call);
	}
}
