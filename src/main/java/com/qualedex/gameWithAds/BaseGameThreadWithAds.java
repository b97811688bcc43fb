/*
 * Runs the game's frame loop on its own thread, at most one step per 33 ms. Each pass measures the
 * milliseconds since the previous pass into elapsed. It calls the two abstract actions only while
 * gotSurface and gc.imagesCreated both hold, and sleeps for whatever is left of the frame. init
 * must supply gc before the loop first reads it. Subclasses draw through lockCanvasAndDraw, which
 * hands drawPlayfield the same elapsed value.
 */
package com.qualedex.gameWithAds;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.game.BaseGameView;
import com.qualedex.game.BaseGraphicsConstants;

/**
 * The render loop: about 30 times a second it lets the subclass act on the current game status,
 * as long as there is a surface and the scaled images exist.
 */
public abstract class BaseGameThreadWithAds extends Thread {

	private static final long FRAME_DURATION = 33;

	private App app;
	private BaseGraphicsConstants gc;
	private final String logName;
	private final boolean showLog;
	private long lastTime;

	/**
	 * Set from other threads; volatile so the loop sees changes on its next pass, and dropDead
	 * stops it only after the current frame.
	 */
	public volatile boolean gotSurface;
	public volatile boolean dropDead;
	/**
	 * Milliseconds since the previous frame.
	 */
	public long elapsed;
	public int lastPaintedStatus;

	public BaseGameThreadWithAds(App anApp, Storage storage, String aLogName, boolean aShowLog) {
		app = anApp;
		logName = aLogName;
		showLog = aShowLog;
	}

	public void init(App anApp, BaseGraphicsConstants aGc) {
		app = anApp;
		gc = aGc;
	}

	public App getApp() {
		return app;
	}

	public BaseGraphicsConstants getGc() {
		return gc;
	}

	public BaseGameView getGameView() {
		return app.getGameView();
	}

	/**
	 * The next frame then measures elapsed from this moment rather than from an older timestamp.
	 */
	public void resetTime() {
		lastTime = System.currentTimeMillis();
		elapsed = 0;
	}

	public abstract void performStatusIndependentAction();

	public abstract void performGameStatusSpecificAction(int status);

	public abstract void drawPlayfield(Canvas canvas, int status, long elapsedTime);

	/**
	 * Draws one frame, if the surface gives a canvas.
	 */
	public void lockCanvasAndDraw(int status) {
		SurfaceHolder holder = getGameView().getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				synchronized (holder) {
					drawPlayfield(canvas, status, elapsed);
				}
			} finally {
				// Posting in finally releases the surface even when drawPlayfield throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void run() {
		if (showLog) Log.i(logName, "Game thread started");
		resetTime();
		while (!dropDead) {
			long now = System.currentTimeMillis();
			// This includes the previous sleep, so it is about 33 when the work is short.
			elapsed = now - lastTime;
			lastTime = now;

			if (gotSurface && gc.imagesCreated) {
				performStatusIndependentAction();
				performGameStatusSpecificAction(BaseGameConstants.gameStatus);
			}

			// Work that took 10 ms leaves a 23 ms sleep; work that took 40 ms gives -7, so the
			// next frame starts at once.
			long wait = FRAME_DURATION - (System.currentTimeMillis() - now);
			if (wait > 0) {
				try {
					sleep(wait);
				} catch (InterruptedException e) {
					// next frame
				}
			}
		}
		if (showLog) Log.i(logName, "Game thread ended");
	}
}
