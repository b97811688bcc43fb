package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A square that turns from its front to its back: the front narrows to its middle line, then
 * the back widens from it.
 */
public class Panel
{
	private static final int FLIP_DURATION = 300;

	private final BaseGraphicsConstants gc;
	private final Rect rect = new Rect();
	private final Rect drawRect = new Rect();
	private boolean flipped;
	private long flipElapsed;

	Panel(BaseGraphicsConstants graphicsConstants)
	{
		gc = graphicsConstants;
	}

	public void init(Rect aRect)
	{
		rect.set(aRect);
		reset();
	}

	/**
	 * Face up again, without turning.
	 */
	public void reset()
	{
		flipped = false;
		flipElapsed = 0;
	}

	public void flip()
	{
		flipped = true;
		flipElapsed = 0;
	}

	public boolean isFlipped()
	{
		return flipped;
	}

	public void handleUpdates(long elapsed)
	{
		if (flipped)
			flipElapsed = Math.min(FLIP_DURATION, flipElapsed + elapsed);
	}

	public void draw(Canvas canvas)
	{
		float f = (float) flipElapsed / FLIP_DURATION;
		// full width at 0 and at the end of the turn, none halfway
		int halfWidth = Math.round(rect.width() * Math.abs(1f - 2f * f) / 2f);
		drawRect.set(rect.centerX() - halfWidth, rect.top, rect.centerX() + halfWidth, rect.bottom);
		canvas.drawBitmap(f < 0.5f ? gc.panelFrontBitmap : gc.panelBackBitmap, null, drawRect, gc.cPaint);
	}
}
