/*
 * Draws a translucent yellow outline around a field that grows from its center to full size over
 * RECT_DURATION milliseconds, then draws nothing until reset restarts the animation. Each draw
 * call adds the frame delta to the elapsed time, which is capped at RECT_DURATION.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class YellowHighlight {
	private long totalElapsed;
	private final int RECT_DURATION = 500;
	private Rect outerRect, targetRect;
	private int width, height, rectWidth, currentShader;
	private Paint rectPaint;

	YellowHighlight(GraphicsConstants gc, Rect field) {
		// The stroke is a tenth of the field width; a 90-pixel field gets a 9-pixel stroke.
		rectWidth = field.width()/10;
		
		outerRect = new Rect();
		targetRect = new Rect(field);
		totalElapsed = 0;

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setDither(true);
		rectPaint.setFilterBitmap(true);
		rectPaint.setColor(Color.argb(150, 255, 255, 0));
		rectPaint.setStrokeWidth(rectWidth);
		rectPaint.setStyle(Paint.Style.STROKE);
	}

	public void reset() {
		totalElapsed = 0L;
	}

	public void destroy() {
		rectPaint = null;
	}

	public void draw(Canvas canvas, long timeDelta) {
		if (totalElapsed < RECT_DURATION) {
			// a rect growing from the center to the full target size,
			// drawn until RECT_DURATION has elapsed

			totalElapsed += timeDelta;
			if (totalElapsed > RECT_DURATION)
				totalElapsed = RECT_DURATION;

			// The product is computed in long arithmetic and divided before the cast: a 90-pixel
			// field at 250 ms gives width 45, and the left and right edges each move in by 22.
			width = Math.round((float)(targetRect.width() * totalElapsed
					/ RECT_DURATION));
			height = Math.round((float)(targetRect.height() * totalElapsed
					/ RECT_DURATION));
			outerRect.set(targetRect.left + ((targetRect.width() - width) / 2),
					targetRect.top + ((targetRect.height() - height) / 2),
					targetRect.right - ((targetRect.width() - width) / 2),
					targetRect.bottom - ((targetRect.height() - height) / 2));

			canvas.drawRect(outerRect, rectPaint);
		} // totalElapsed < RECT_DURATION
	}
}
