/*
 * Draws the shared big star bitmap centred in its rect, scaled by the time since start over a 1000
 * ms growth. handleUpdates advances the clock only after start, and draw shows nothing before it.
 */
package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The star of the after-game screen: once started it grows from the middle of its rect until it
 * fills it.
 */
public class BigStar
{
	private static final int GROW_DURATION = 1000;

	private final BaseGraphicsConstants gc;
	private final Rect rect = new Rect();
	private final Rect drawRect = new Rect();
	private boolean started;
	private long totalElapsed;

	public BigStar(BaseGraphicsConstants graphicsConstants)
	{
		gc = graphicsConstants;
	}

	public void init(Rect aRect)
	{
		// The rect is copied, so later changes to the caller's rect do not move the star.
		rect.set(aRect);
	}

	public void start()
	{
		totalElapsed = 0;
		started = true;
	}

	public void handleUpdates(long elapsed)
	{
		if (started)
			totalElapsed = Math.min(GROW_DURATION, totalElapsed + elapsed);
	}

	public void draw(Canvas canvas)
	{
		if (!started)
			return;

		float f = (float) totalElapsed / GROW_DURATION;
		// For a 400x300 rect after 250 ms, f is 0.25, giving halves of 50 and 38 (37.5 rounded)
		// and a drawn star of 100x76 around the centre.
		int halfWidth = Math.round(rect.width() * f / 2f);
		int halfHeight = Math.round(rect.height() * f / 2f);
		drawRect.set(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight);
		canvas.drawBitmap(gc.bigStarBitmap, null, drawRect, gc.cPaint);
	}
}
