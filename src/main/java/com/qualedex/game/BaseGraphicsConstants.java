package com.qualedex.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.qualedex.tvsudoku.R;

import java.util.Random;

/**
 * Paints and screen-sized bitmaps every game needs: the buffer the static parts of a screen are
 * painted into, the background, paddings and the shared art of stars, panels and the big star.
 */
public class BaseGraphicsConstants
{
	public boolean portrait_mode;
	public Random random;
	public BitmapFactory.Options bitmapOptions;
	public Paint cPaint;

	public int padding;
	public int small_padding;

	public Bitmap bufferBitmap;
	public Canvas bufferCanvas;
	private Bitmap backgroundBitmap;
	public Canvas backgroundCanvas;

	public Panel[] panels = new Panel[BaseGameConstants.MAX_PANELS];
	public Star[] stars = new Star[BaseGameConstants.MAX_STARS];
	public BigStar bigStar;

	/**
	 * Set by the subclass once all scaled images exist; the game thread draws only while it is set.
	 */
	public boolean imagesCreated;

	// counts the bitmaps scaled since the last GenerateScaledImages
	private int loadPercent;

	// art shared by all stars, panels and the big star
	Bitmap starBitmap;
	Bitmap panelFrontBitmap;
	Bitmap panelBackBitmap;
	Bitmap bigStarBitmap;

	public void init(Context context, boolean portrait)
	{
		portrait_mode = portrait;
		random = new Random();
		bitmapOptions = new BitmapFactory.Options();
		// The art is decoded at its own size and scaled to the screen afterwards.
		bitmapOptions.inScaled = false;
		createPaints();
	}

	public void createPaints()
	{
		cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setDither(true);
		cPaint.setFilterBitmap(true);
	}

	public void releasePaints()
	{
		cPaint = null;
	}

	/**
	 * The base part: buffer and background of the surface's size, paddings and the big star.
	 */
	public void GenerateScaledImages(int width, int height, Context context)
	{
		loadPercent = 0;

		bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
		backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		backgroundCanvas = new Canvas(backgroundBitmap);

		// 1% of the shorter side, e.g. 11 px on a 1920x1080 screen
		padding = Math.round(Math.min(width, height) * 0.01f);
		small_padding = Math.max(1, padding / 2);

		// BigStar draws it grown into its rect, which is about half the shorter side.
		bigStarBitmap = loadScaled(context, R.drawable.big_star, Math.min(width, height) / 2);
		plusPercent();
	}

	public void plusPercent()
	{
		loadPercent++;
	}

	/**
	 * Recycles what GenerateScaledImages and the Generate methods made. Nothing is drawn until
	 * the images are made again.
	 */
	public void releaseScaledBitmaps()
	{
		imagesCreated = false;
		for (Bitmap bitmap : new Bitmap[] {bufferBitmap, backgroundBitmap, starBitmap, panelFrontBitmap, panelBackBitmap, bigStarBitmap})
		{
			if (bitmap != null)
				bitmap.recycle();
		}
		bufferBitmap = null;
		bufferCanvas = null;
		backgroundBitmap = null;
		backgroundCanvas = null;
		starBitmap = null;
		panelFrontBitmap = null;
		panelBackBitmap = null;
		bigStarBitmap = null;
	}

	public void releaseAll()
	{
		releaseScaledBitmaps();
		releasePaints();
	}

	/**
	 * Sets the largest text size at which text fits into maxWidth and maxHeight. Width and line
	 * height grow in proportion to the size, so one measurement gives it.
	 */
	public void calculateTextSize(float maxWidth, float maxHeight, Paint paint, String text)
	{
		paint.setTextSize(100f);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		paint.setTextSize(Math.min(100f * maxWidth / paint.measureText(text), 100f * maxHeight / (metrics.descent - metrics.ascent)));
	}

	/**
	 * Fills panels with square panels of the given side, all sharing one front and one back.
	 */
	public void GeneratePanels(int size, Context context)
	{
		panelFrontBitmap = loadScaled(context, R.drawable.panel_front, size);
		panelBackBitmap = loadScaled(context, R.drawable.panel_back, size);
		for (int i = 0; i < panels.length; i++)
			panels[i] = new Panel(this);
	}

	/**
	 * Fills stars with idle stars of the given size, all sharing one bitmap.
	 */
	public void GenerateStars(int size, Context context)
	{
		starBitmap = loadScaled(context, R.drawable.star, size);
		for (int i = 0; i < stars.length; i++)
			stars[i] = new Star(this);
	}

	public void blacken(Canvas canvas, int width, int height, int x, int y)
	{
		cPaint.setColor(Color.BLACK);
		canvas.drawRect(x, y, x + width, y + height, cPaint);
	}

	private Bitmap loadScaled(Context context, int id, int size)
	{
		Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), id, bitmapOptions);
		Bitmap scaled = Bitmap.createScaledBitmap(tmpBitmap, size, size, true);
		// createScaledBitmap returns its source when the size already matches
		if (tmpBitmap != scaled)
			tmpBitmap.recycle();
		return scaled;
	}
}
