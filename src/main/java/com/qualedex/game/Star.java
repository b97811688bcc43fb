package com.qualedex.game;

import android.graphics.Canvas;

/**
 * A small star flying in a straight line from its start to its target, turning from its start
 * angle to its target angle on the way, and resting at the target afterwards.
 */
public class Star
{
	private final BaseGraphicsConstants gc;
	private boolean started;
	private float startX, startY, startAngle, targetX, targetY, targetAngle;
	private long duration;
	private long totalElapsed;

	Star(BaseGraphicsConstants graphicsConstants)
	{
		gc = graphicsConstants;
	}

	/**
	 * Angles in degrees, duration in ms.
	 */
	public void init(int aStartX, int aStartY, int aStartAngle, int aTargetX, int aTargetY, int aTargetAngle, int aDuration)
	{
		startX = aStartX;
		startY = aStartY;
		startAngle = aStartAngle;
		targetX = aTargetX;
		targetY = aTargetY;
		targetAngle = aTargetAngle;
		duration = aDuration;
		totalElapsed = 0;
		started = true;
	}

	public void handleUpdates(long elapsed)
	{
		if (started)
			totalElapsed = Math.min(duration, totalElapsed + elapsed);
	}

	public void draw(Canvas canvas)
	{
		if (!started)
			return;

		float f = (float) totalElapsed / duration;
		float x = startX + (targetX - startX) * f;
		float y = startY + (targetY - startY) * f;

		canvas.save();
		canvas.rotate(startAngle + (targetAngle - startAngle) * f, x, y);
		canvas.drawBitmap(gc.starBitmap, x - gc.starBitmap.getWidth() / 2f, y - gc.starBitmap.getHeight() / 2f, gc.cPaint);
		canvas.restore();
	}
}
