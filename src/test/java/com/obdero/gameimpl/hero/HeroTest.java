/*
 * Checks that a freshly started Hero has its platform and modules wired up. Exit and module calls
 * answer, the splash stays visible, and pausing reaches the Downjoy layer exactly once.
 */
package com.obdero.gameimpl.hero;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obdero.hero.downjoy.R;
import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;

public class HeroTest extends HeroTestCase {
	@Test
	public void heroStartsThePlatformAndItsModules() {
		assertEquals("Result=Success", PlatformMgr.callExitResult());
		assertEquals("Result=0", PlatformMgr.call("User", PlatformMgr.ACT_EXIT, ""));
		assertEquals("", PlatformMgr.call("GotyeModule", "GotyeLoginWith", "RoomId=0"));
		assertEquals(View.VISIBLE, hero.findViewById(R.id.splash).getVisibility());

		controller.pause();
		assertEquals(1, logged("Downjoy", "pause"));
		controller.resume();
	}
}
