/*
 * Tests the unlock purchase and the ads by feeding Game.onPurchasesUpdated hand-built billing
 * results and purchases. Each test checks the notice dialog's title, the static
 * GameConstants.IS_LOCKED flag and, on phones, the ad view's visibility. The helpers build a
 * Purchase from a JSON string and a BillingResult from a response code. update() clears the lock
 * flag first, so the expected value shows whether the handler set it.
 */
package com.qualedex.tvsudoku;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

public class PurchaseTest extends GameTest {
	/**
	 * The JSON carries one product id, the given purchaseState and acknowledged true; state 0
	 * unlocks, while state 4 leaves the game locked with the pending notice.
	 */
	static Purchase purchase(String id, int state) throws JSONException {
		return new Purchase("{\"productIds\":[\"" + id + "\"],\"purchaseState\":" + state + ",\"acknowledged\":true,\"purchaseToken\":\"t\"}", "s");
	}

	static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	/**
	 * Clearing IS_LOCKED before the call means that a true afterwards can only come from the
	 * handler; settle(0) runs before the flag is read.
	 */
	void update(int code, List<Purchase> purchases, boolean locked) throws InterruptedException {
		GameConstants.IS_LOCKED = false;
		game.onPurchasesUpdated(result(code), purchases);
		Launcher.settle(0);
		assertEquals(locked, GameConstants.IS_LOCKED);
	}

	/**
	 * Compares the dialog's title with the string resource and then dismisses it, so the next step
	 * starts with no dialog open.
	 */
	void notice(int title) {
		assertEquals(game.getString(title), String.valueOf(shadowOf(Launcher.dialog()).getTitle()));
		Launcher.dialog().dismiss();
	}

	/** The purchase check leaves the game locked; levels 2, 4, 6 open the unlock dialog, whose yes finds billing unavailable. */
	@Test
	public void lockedLevelsOfferTheUnlock() throws Exception {
		startTv();
		assertTrue(GameConstants.IS_LOCKED);
		game.toLevelSelect();
		Launcher.dialog().dismiss();
		// From level 1 the sequences reach level 2, then 4 by left and down, then 6 by two rights;
		// each centre press keeps status 103 and shows the unlock dialog.
		for (int[] keys : new int[][] {{KeyEvent.KEYCODE_DPAD_RIGHT}, {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN}, {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}}) {
			for (int k : keys) {
				key(k);
			}
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(103, GameConstants.gameStatus);
			notice(R.string.unlockApp);
		}
		// A further centre press on level 6 reopens the unlock dialog, and its yes button leads to
		// the billing-unavailable notice.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		press(Dialog.BUTTON_POSITIVE);
		notice(R.string.billingUnavailable);
	}

	/** A purchased unlock opens level 2, writes the highscores (a win there survives the file) and ends the ads. */
	@Test
	public void purchaseUnlocks() throws Exception {
		startPhone(false);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		game.onPurchasesUpdated(result(OK), List.of(purchase("complete_unlock", 0)));
		Launcher.settle(0);
		notice(R.string.purchaseConfirmation);
		assertFalse(GameConstants.IS_LOCKED);
		assertTrue(game.getFileStreamPath(GameConstants.HIGHSCORE_FILE).exists());
		game.toLevelSelect();
		Launcher.dialog().dismiss();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Launcher.awaitGeneration();
		Launcher.settle(20);
		assertEquals(2, game.playfield.realDifficulty);
		WinTest.finishByKey(this);
		long time = game.gameStopTime - game.gameStartTime;
		EditText name = Launcher.find(Launcher.dialog().getWindow().getDecorView(), EditText.class);
		name.append("Bo");
		name.append("\n");
		Launcher.settle(10);
		assertNull(Launcher.dialog());
		assertEquals(104, GameConstants.gameStatus);
		// Resetting the in-memory table before loadHighscores makes the name and time checks read
		// what was written to the file.
		game.highscore.reset();
		game.loadHighscores();
		assertEquals("Bo", game.highscore.getName(1, 0));
		assertEquals(time, game.highscore.getScore(1, 0));
		assertEquals(-1, game.highscore.getScore(1, 1));
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, GameConstants.gameStatus);
		assertEquals(View.INVISIBLE, game.adView.getVisibility());
	}

	/** Rule: Game's purchase handling of pending, unknown, cancelled, owned, unavailable and failed purchases, and the purchase query. */
	@Test
	public void purchaseHandling() throws Exception {
		startTv();
		// Rows are response code, purchases and the expected lock: an already-owned response
		// unlocks only with a matching purchase and shows nothing for an empty list, while
		// unavailable and failure codes leave the flag false as update() set it.
		update(OK, List.of(purchase("complete_unlock", 4)), true);
		notice(R.string.purchasePending);
		update(OK, List.of(purchase("other", 0)), true);
		notice(R.string.unknownSKU);
		update(USER_CANCELED, null, true);
		notice(R.string.userCancelled);
		update(ITEM_ALREADY_OWNED, List.of(purchase("complete_unlock", 0)), false);
		notice(R.string.itemAlreadyOwned);
		update(ITEM_ALREADY_OWNED, List.of(), true);
		assertNull(Launcher.dialog());
		update(BILLING_UNAVAILABLE, null, false);
		notice(R.string.billingUnavailable);
		update(ITEM_UNAVAILABLE, null, false);
		notice(R.string.itemUnavailable);
		update(ERROR, null, false);
		notice(R.string.billingFailure);
		// An OK query answer with no purchases sets the lock again.
		game.onQueryPurchasesResponse(result(OK), List.of());
		assertTrue(GameConstants.IS_LOCKED);
	}

	/** On a phone while locked: banner on the intro only; the quit confirmation goes through the internal ad to the intro. */
	@Test
	public void adsWhileLocked() throws Exception {
		startPhone(false);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		play(1);
		Launcher.settle(20);
		assertEquals(View.INVISIBLE, game.adView.getVisibility());
		assertFalse(game.reloadAdUrls);
		key(KeyEvent.KEYCODE_BACK);
		press(Dialog.BUTTON_POSITIVE);
		// After confirming the quit, status 20 shows the internal ad dialog, and its negative
		// button returns to status 2 with the banner visible again.
		assertEquals(20, GameConstants.gameStatus);
		AlertDialog ad = (AlertDialog) Launcher.dialog();
		assertEquals(game.getString(R.string.getItOnQualedex), ad.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(game.getString(R.string.noThanks), ad.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
		press(Dialog.BUTTON_NEGATIVE);
		assertEquals(2, GameConstants.gameStatus);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
	}
}
