/*
 * Drives the Downjoy account and payment module through PlatformMgr.call, answering its login
 * dialog by typing a member id and clicking the positive button. The tests cover a rejected empty
 * login and paying only when logged in with a positive TotalMoney. They also cover switching
 * account by a logout followed by a fresh login, and the user center's button logging the game
 * out. Outcomes are read from toasts, dialogs and counted log lines.
 */
package com.obdero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.downjoy.Downjoy;
import com.obdero.gameimpl.hero.HeroTestCase;
import com.obdero.platform.api.PlatformMgr;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DownjoyModuleTest extends HeroTestCase {
	/**
	 * A complete order except TotalMoney, which each call puts in front so that only the amount
	 * varies.
	 */
	private static final String ORDER = "GoodsName=gem|GoodsCount=1|GoodsId=3|RoleId=8|PayDescription=gems";

	@After
	public void unpaid() {
		// setPaysForTest is called statically, so its setting is turned back off after each test
		// to keep it from reaching the next one.
		Downjoy.setPaysForTest(false);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click posts work to the main looper; idling runs that work so its effects are
		// visible before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void login(String memberId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(memberId);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void loginReportsTheMemberToTheGame() {
		PlatformMgr.call("User", PlatformMgr.ACT_LOGIN, "");
		// An empty member id fails: no LoginResult reaches the game, and the error is logged once.
		login("");
		assertEquals(0, nativeCalls("LoginResult"));
		assertEquals(1, logged("PlatformDownjoy", "login error"));

		PlatformMgr.call("User", PlatformMgr.ACT_LOGIN, "");
		login("42");
		assertEquals(1, nativeCalls("LoginResult(Uid=42)"));
	}

	@Test
	public void payNeedsLoginAndARightAmount() {
		PlatformMgr.call("Pay", PlatformMgr.ACT_PAY, "TotalMoney=6|" + ORDER);
		// Paying before login has no visible effect: no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());

		PlatformMgr.call("User", PlatformMgr.ACT_LOGIN, "");
		login("42");
		// A missing TotalMoney and a negative one both get the wrong-amount toast; the reset makes
		// the second assertion see a new toast rather than the old one.
		PlatformMgr.call("Pay", PlatformMgr.ACT_PAY, ORDER);
		assertEquals("购买数额不正确", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		PlatformMgr.call("Pay", PlatformMgr.ACT_PAY, "TotalMoney=-1|" + ORDER);
		assertEquals("购买数额不正确", ShadowToast.getTextOfLatestToast());

		PlatformMgr.call("Pay", PlatformMgr.ACT_PAY, "TotalMoney=6|" + ORDER);
		// With payments switched off, a valid order reaches the payment step and fails; switched
		// on, the same order succeeds.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		Downjoy.setPaysForTest(true);
		PlatformMgr.call("Pay", PlatformMgr.ACT_PAY, "TotalMoney=6|" + ORDER);
		assertEquals("支付成功，钻石稍后自动发放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccountLogsOutThenOpensTheLogin() {
		PlatformMgr.call("User", PlatformMgr.ACT_LOGIN, "");
		login("42");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

		PlatformMgr.call("User", PlatformMgr.ACT_SWITCH, "");
		assertEquals(1, logged("PlatformDownjoy", "onLogoutSuccess"));
		// Switching account opens a new login dialog rather than reusing the earlier one.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		login("43");
		assertEquals(1, nativeCalls("LoginResult(Uid=43)"));
	}

	@Test
	public void userCenterSwitchAccountLogsTheGameOut() {
		PlatformMgr.call("User", PlatformMgr.ACT_UCENTER, "");
		// Opening the user center before login reports error 3 in a toast.
		assertEquals("onMemberCenterError:3|not logged in", ShadowToast.getTextOfLatestToast());

		PlatformMgr.call("User", PlatformMgr.ACT_LOGIN, "");
		login("42");
		PlatformMgr.call("User", PlatformMgr.ACT_UCENTER, "");
		// The user center's positive button switches account, which sends LogoutResult to the
		// game.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, nativeCalls("LogoutResult"));
	}
}
