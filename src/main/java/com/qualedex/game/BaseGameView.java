/*
 * Registers itself as the callback of its own surface and passes surface events to the current
 * threads. Creation and destruction of the surface switch the game thread's gotSurface flag, and a
 * size change stores the new size in the helper thread and marks a resize. The subclass supplies
 * the three threads and the instance state. startThreads makes fresh threads and starts them;
 * stopThreads raises each thread's dropDead flag and waits for it to end.
 */
package com.qualedex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualedex.framework.Storage;
import com.qualedex.gameWithAds.BaseGameThreadWithAds;

/**
 * The surface the game thread draws on. It owns the game, helper and sound threads; a thread
 * cannot run twice, so every startThreads makes new ones.
 */
public abstract class BaseGameView extends SurfaceView implements SurfaceHolder.Callback
{
	private App app;
	private BaseGameThreadWithAds gameThread;
	private BaseHelperThread helperThread;
	private BaseSoundThread soundThread;

	public BaseGameView(Context context, App anApp)
	{
		super(context);
		app = anApp;
		getHolder().addCallback(this);
		// Threads exist from construction on, so surface callbacks that arrive before startThreads
		// have objects to write to; without this, surfaceCreated would hit a null gameThread.
		createThreads();
	}

	public abstract BaseGameThreadWithAds createGameThread(App app, Storage storage, String logName, boolean showLog);

	public abstract BaseHelperThread createHelperThread();

	public abstract BaseSoundThread createSoundThread();

	public abstract Bundle saveState();

	public abstract void restoreState(Bundle savedInstanceState);

	public BaseGameThreadWithAds getGameThread()
	{
		return gameThread;
	}

	public BaseHelperThread getHelperThread()
	{
		return helperThread;
	}

	public BaseSoundThread getSoundThread()
	{
		return soundThread;
	}

	public App getApplication()
	{
		return app;
	}

	/**
	 * New threads take over the surface state and a pending resize of the ones they replace.
	 */
	private void createThreads()
	{
		BaseGameThreadWithAds oldGameThread = gameThread;
		BaseHelperThread oldHelperThread = helperThread;

		// The game thread is bound to the app's storage and graphics constants, and the sound
		// thread to the app's sound constants.
		gameThread = createGameThread(app, app.storage, BaseGameConstants.LOG_NAME, BaseGameConstants.SHOW_LOG);
		gameThread.init(app, app.getGc());
		helperThread = createHelperThread();
		helperThread.app = app;
		soundThread = createSoundThread();
		soundThread.sc = app.getSc();

		// The first call has nothing to copy. On later calls the surface flag, the size and the
		// resize flag carry over as they stand, so a 1280x720 size reported to an earlier thread
		// still reaches the new helper.
		if (oldGameThread != null)
		{
			gameThread.gotSurface = oldGameThread.gotSurface;
			helperThread.width = oldHelperThread.width;
			helperThread.height = oldHelperThread.height;
			helperThread.resize = oldHelperThread.resize;
		}
	}

	public void startThreads(App anApp)
	{
		// The app is replaced before createThreads because creation reads its storage and its
		// graphics and sound constants.
		app = anApp;
		createThreads();
		gameThread.start();
		helperThread.start();
		soundThread.start();
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Threads started");
	}

	/**
	 * Ends the threads and waits for them. Threads that never ran or already ended return at once.
	 */
	public void stopThreads()
	{
		// All three flags are raised before any join, so the threads wind down together while each
		// one is awaited in turn.
		gameThread.dropDead = true;
		helperThread.dropDead = true;
		soundThread.dropDead = true;

		for (Thread thread : new Thread[] {gameThread, helperThread, soundThread})
		{
			// An interrupt only repeats the join, so the method returns only after each thread has
			// ended.
			boolean retry = true;
			while (retry)
			{
				try
				{
					thread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
					// wait again
				}
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Surface created");
		gameThread.gotSurface = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The size is written before the volatile resize flag, so a thread that sees resize set
		// also sees this size.
		helperThread.width = width;
		helperThread.height = height;
		helperThread.resize = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Surface destroyed");
		gameThread.gotSurface = false;
	}
}
