package com.qualedex.tvsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * Starts the Game activity in Robolectric, which stands for the Android host here, gives its view a
 * surface of the screen's size and plays a script of commands, one a line (see README):
 * mvn -q test -Dtest=Launcher -Dscript=FILE [-Ddevice=tv|phone] [-Dorientation=land|port] [-Dsize=WxH]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	static final int[] BUTTONS = {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL};
	static final String[] BUTTON_NAMES = {"positive", "negative", "neutral"};

	/** Sets the screen (size in pixels at mdpi, orientation) and the UI mode, before the activity starts. */
	public static void setScreen(boolean tv, boolean portrait, int width, int height) {
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-" + (portrait ? "port" : "land") + "-mdpi");
		UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiModeManager).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
	}

	/** Does the host's part for the game view: the surface is created and gets the screen's size; waits for the scaled art. */
	public static void giveSurface(Game game, int width, int height) throws InterruptedException {
		SurfaceHolder holder = game.getGameView().getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(game.getGameView()).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
		for (int i = 0; i < 200 && !game.getGc().imagesCreated; i++) {
			settle(50);
		}
	}

	/** Lets the main looper run, then waits ms for the game's threads. */
	public static void settle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the helper thread has left the generating screen (or 90 s have passed). */
	public static void awaitGeneration() throws InterruptedException {
		for (int i = 0; i < 1800 && GameConstants.gameStatus == GameConstants.IN_GENERATION; i++) {
			settle(50);
		}
		// the helper thread sets the status first, then finishes setting up the game
		settle(50);
	}

	/** Presses a key on the activity or on a dialog (both are their windows' callbacks). */
	public static void key(Window.Callback window, int keyCode) {
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public static void tap(Game game, int x, int y) {
		long now = SystemClock.uptimeMillis();
		game.getGameView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		game.getGameView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The dialog showing on top, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Finds the first view of the given class in the showing dialog. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Draws one frame through the game thread's own drawPlayfield into a bitmap of the screen's size. */
	public static Bitmap frame(Game game, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		game.getGameView().getGameThread().drawPlayfield(new Canvas(bitmap), GameConstants.gameStatus, 40);
		return bitmap;
	}

	static String describe(Game game) {
		StringBuilder line = new StringBuilder("status=" + GameConstants.gameStatus + " title=\"" + game.getGc().titleText.getText() + "\"");
		Dialog dialog = dialog();
		if (dialog != null) {
			line.append(" dialog=\"").append(shadowOf(dialog).getTitle()).append("\"");
			for (int i = 0; i < BUTTONS.length; i++) {
				Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(BUTTONS[i]) : null;
				if (button != null && button.getVisibility() == View.VISIBLE) {
					line.append(" ").append(BUTTON_NAMES[i]).append("=\"").append(button.getText()).append("\"");
				}
			}
		}
		line.append(" toast=\"").append(ShadowToast.getTextOfLatestToast()).append("\"");
		for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
			line.append(" started=").append(intent.getAction());
			if (intent.getData() != null) line.append(" data=").append(intent.getData());
			if (intent.getExtras() != null) line.append(" extras=").append(intent.getExtras());
		}
		return line.append(game.isFinishing() ? " finishing" : "").toString();
	}

	@Test
	public void play() throws Exception {
		boolean tv = !"phone".equals(System.getProperty("device", "tv"));
		boolean portrait = "port".equals(System.getProperty("orientation", "land"));
		String[] size = System.getProperty("size", portrait ? "720x1280" : "1280x720").split("x");
		int width = Integer.parseInt(size[0]);
		int height = Integer.parseInt(size[1]);
		setScreen(tv, portrait, width, height);
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		giveSurface(game, width, height);
		System.out.println("start " + describe(game));
		try (BufferedReader script = new BufferedReader(new FileReader(System.getProperty("script")))) {
			for (String command; (command = script.readLine()) != null; ) {
				String[] word = command.trim().split("\\s+", 2);
				if (word[0].isEmpty() || word[0].startsWith("#")) continue;
				if (word[0].equals("key")) {
					Dialog dialog = dialog();
					key(dialog != null ? dialog : game, KeyEvent.keyCodeFromString("KEYCODE_" + word[1]));
				} else if (word[0].equals("tap")) {
					String[] xy = word[1].split("\\s+");
					tap(game, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				} else if (word[0].equals("button")) {
					((AlertDialog) dialog()).getButton(BUTTONS[java.util.Arrays.asList(BUTTON_NAMES).indexOf(word[1])]).performClick();
				} else if (word[0].equals("click")) {
					dialog().findViewById(game.getResources().getIdentifier(word[1], "id", game.getPackageName())).performClick();
				} else if (word[0].equals("item")) {
					ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
					int position = Integer.parseInt(word[1]);
					list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				} else if (word[0].equals("type")) {
					find(dialog().getWindow().getDecorView(), EditText.class).setText(word[1]);
				} else if (word[0].equals("wait")) {
					if (word.length > 1) settle(Long.parseLong(word[1])); else awaitGeneration();
				} else if (word[0].equals("recreate") || word[0].equals("restart")) {
					Bundle saved = new Bundle();
					controller.pause().saveInstanceState(saved).stop().destroy();
					// the host closes the windows that the ended activity left open
					ShadowDialog.reset();
					controller = word[0].equals("recreate") ? Robolectric.buildActivity(Game.class).setup(saved) : Robolectric.buildActivity(Game.class).setup();
					game = controller.get();
					giveSurface(game, width, height);
				} else if (word[0].equals("shot")) {
					try (FileOutputStream out = new FileOutputStream(word[1])) {
						frame(game, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				} else {
					throw new IllegalArgumentException("unknown command: " + command);
				}
				settle(100);
				System.out.println(command.trim() + " -> " + describe(game));
			}
		}
	}
}
