/*
 * Drives the About menu and the other game dialogs in a running Game and checks what each one
 * does. menu opens the About dialog by tapping the intro layout's info area and clicks a list
 * position through item. actions reads each visible entry's effect, either a new game status, a
 * started intent, a dialog title or a toast. It turns each effect into that entry's index in
 * ENTRY, so one string of digits describes a whole menu. The tests switch consent, lock, play
 * services, age answer and screen type between calls to see which entries appear.
 */
package com.qualedex.tvsudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends GameTest {
	private static final int[] ENTRY = {R.string.about, R.string.tutorial, R.string.moreGames, R.string.resetHighscore,
			R.string.menuAgeVerification, R.string.menuAdChoices, R.string.showAchievements, R.string.showLeaderboards};
	private static final int[] BOARD = {R.string.leaderboard_leaderboard_4x4_sudoku, R.string.leaderboard_leaderboard_9x9_easy,
			R.string.leaderboard_leaderboard_9x9_medium, R.string.leaderboard_leaderboard_9x9_hard,
			R.string.leaderboard_leaderboard_16x16_guru, R.string.leaderboard_leaderboard_16x16_insane};

	private String s(int id) {
		return game.getString(id);
	}

	private String title() {
		return Launcher.dialog() == null ? "" : String.valueOf(shadowOf(Launcher.dialog()).getTitle());
	}

	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * The label is read before the click, because clicking may close or replace the dialog.
	 */
	private String item(int position) throws InterruptedException {
		ListView list = Launcher.find(Launcher.dialog().getWindow().getDecorView(), ListView.class);
		String label = String.valueOf(list.getAdapter().getItem(position));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Launcher.settle(10);
		return label;
	}

	private void menu(int position) throws InterruptedException {
		Launcher.tap(game, game.getGc().introLayout.info.centerX(), game.getGc().introLayout.info.centerY());
		item(position);
	}

	private String actions() throws InterruptedException {
		StringBuilder codes = new StringBuilder();
		// n starts at 1 so the first dialog gets opened; after that it holds the dialog's entry
		// count, so every position is tried once.
		for (int i = 0, n = 1; i < n; i++) {
			AboutDialog about = new AboutDialog(game, game);
			about.show();
			n = about.listView.getCount();
			ShadowToast.reset();
			String label = item(i);
			Intent intent = started();
			String t = title();
			// Status 101 means tutorial (1). A VIEW intent means more games (2) and any other
			// intent means achievements (6). Otherwise the dialog title gives about (0), reset
			// highscores (3), age verification (4) or leaderboards (7). The option-not-available
			// toast means ad choices (5), and -1 means none of these matched.
			int code = GameConstants.gameStatus == 101 ? 1
					: intent != null ? (Intent.ACTION_VIEW.equals(intent.getAction()) ? 2 : 6)
					: t.equals(s(R.string.about)) ? 0 : t.equals(s(R.string.resetHighscore)) ? 3
					: t.equals(s(R.string.ageVerificationTitle)) ? 4 : t.equals(s(R.string.showLeaderboards)) ? 7
					: s(R.string.optionNotAvailable).equals(ShadowToast.getTextOfLatestToast()) ? 5 : -1;
			assertTrue(label, code >= 0);
			assertEquals(s(ENTRY[code]), label);
			codes.append(code);
			if (Launcher.dialog() != null) Launcher.dialog().dismiss();
			// Puts the status back so that a 101 left by the tutorial entry cannot mark the next
			// entry as tutorial too.
			GameConstants.gameStatus = 2;
		}
		return codes.toString();
	}

	/**
	 * A ConsentInformation stub that only reports the given consent status.
	 */
	private static ConsentInformation consent(int status) {
		return new ConsentInformation() {
			@Override
			public int getConsentStatus() {
				return status;
			}
		};
	}

	/** The About menu of a phone (kid answer, play services) and what each entry does. */
	@Test
	public void aboutMenuEntriesAct() throws Exception {
		startPhone(false);
		menu(0);
		assertEquals(s(R.string.about), title());
		Launcher.dialog().findViewById(R.id.button_about_ok).performClick();
		assertNull(Launcher.dialog());
		menu(1);
		assertEquals(101, GameConstants.gameStatus);
		key(android.view.KeyEvent.KEYCODE_BACK);
		menu(2);
		assertEquals(game.storage.getDefaultPublisher(), started().getDataString());
		game.highscore.storeScore(0, 4321, "Ann");
		menu(3);
		// Negative keeps the score and positive clears it, so the same stored score tells the two
		// buttons apart.
		press(Dialog.BUTTON_NEGATIVE);
		assertEquals(4321, game.highscore.getScore(0, 0));
		menu(3);
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(-1, game.highscore.getScore(0, 0));
		assertEquals(s(R.string.highscoresWereReset), ShadowToast.getTextOfLatestToast());
		menu(4);
		Launcher.dialog().findViewById(R.id.button_kid).performClick();
		assertNull(Launcher.dialog());
		// Position 5 opens achievements here, so no ad choices entry is listed in this setup.
		menu(5);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started().getAction());
		// The leaderboard dialog lists one entry per level, and position level must start the
		// board with BOARD[level] as its id.
		for (int level = 0; level < 6; level++) {
			menu(6);
			assertEquals(s(R.string.showLeaderboards), title());
			item(level);
			assertEquals(s(BOARD[level]), started().getStringExtra("leaderboard_id"));
		}
	}

	/** AboutDialog rule: entries and the action at each position, per play services, browser and lock, age answer and consent status. */
	@Test
	public void aboutEntriesFollowTheCase() throws Exception {
		startPhone(false);
		game.consentInformation = consent(ConsentInformation.ConsentStatus.REQUIRED);
		// Each digit is an ENTRY index in list order. Here, with a kid answer and consent
		// required, ad choices (5) is missing, and clearing the age answer brings it back.
		assertEquals("0123467", actions());
		game.ageVerification.restoreState(null);
		assertEquals("01234567", actions());
		game.consentInformation = consent(ConsentInformation.ConsentStatus.NOT_REQUIRED);
		assertEquals("0123467", actions());
		// Unlocking removes age verification and ad choices, and losing play services then removes
		// achievements and leaderboards.
		GameConstants.IS_LOCKED = false;
		assertEquals("012367", actions());
		game.playServicesAvailable = false;
		assertEquals("0123", actions());
		GameConstants.IS_LOCKED = true;
		assertEquals("01234", actions());
		game.consentInformation = consent(ConsentInformation.ConsentStatus.OBTAINED);
		assertEquals("012345", actions());
		game.playServicesAvailable = true;
		Launcher.setScreen(true, false, WIDTH, HEIGHT);
		game.setBrowserAvailable();
		assertEquals("012367", actions());
	}

	/** Update, in development, full version and cross-promotion dialogs show and their buttons act. */
	@Test
	public void otherDialogsShowAndAct() throws Exception {
		startTv();
		game.showUpdateDialog();
		assertEquals(s(R.string.update), title());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(s(R.string.packageName), started().getDataString());
		// A second call shows no dialog, so the update dialog appears only once here.
		game.showUpdateDialog();
		assertNull(Launcher.dialog());
		game.showinDevelopment();
		assertEquals(s(R.string.inDevelopment), title());
		press(Dialog.BUTTON_POSITIVE);
		assertNull(Launcher.dialog());
		game.showVampireDialog();
		assertEquals(s(R.string.vampireText), shadowOf((AlertDialog) Launcher.dialog()).getMessage().toString());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.qualedex.vampire", started().getDataString());
		// Unlocked, the cross-promotion dialog shows the purchase text, and its negative button
		// turns the dialog off for later.
		GameConstants.IS_LOCKED = false;
		game.showVampireDialog();
		assertEquals(s(R.string.vampireTextPurchase), shadowOf((AlertDialog) Launcher.dialog()).getMessage().toString());
		press(Dialog.BUTTON_NEGATIVE);
		assertFalse(GameConstants.showVampireDialog);
		assertNull(Launcher.dialog());
		// Robolectric now fails any start of an intent that no activity resolves, so the full
		// version button is expected to end in the not-available toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		game.showAdFreeDialog();
		assertEquals(s(R.string.getFullVersion), title());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(s(R.string.optionNotAvailable), ShadowToast.getTextOfLatestToast());
		game.showAdFreeDialog();
		press(Dialog.BUTTON_NEGATIVE);
		assertNull(Launcher.dialog());
	}
}
