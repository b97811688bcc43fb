package com.qualedex.game;

import android.util.Log;

/**
 * Base of the background thread that scales the art to the surface. The subclass's loop calls
 * doResize when resize is set, and releaseAll when dropDead ends it.
 */
public class BaseHelperThread extends Thread
{
	/**
	 * Set when the age verification could not be posted yet, see AppWithAds.showAgeVerification.
	 */
	public static boolean SHOW_AGE_VERIFICATION;

	public volatile boolean dropDead;
	public volatile boolean resize;
	public int width;
	public int height;

	App app;

	public App getApp()
	{
		return app;
	}

	/**
	 * Scales the art while holding the surface holder, so no frame is drawn from half-made
	 * images.
	 */
	public void doResize(int aWidth, int aHeight)
	{
		resize = false;
		synchronized (getApp().getGameView().getHolder())
		{
			getApp().getGc().GenerateScaledImages(aWidth, aHeight, getApp());
			innerResize();
		}
	}

	public void innerResize()
	{
	}

	public void releaseAll()
	{
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Helper thread ended");
	}
}
