package com.qualedex.game;

import android.content.Context;

/**
 * Every 50 ms starts the requested music and plays the requested effects.
 */
public class BaseSoundThread extends Thread
{
	public BaseSoundConstants sc;
	public Context context;
	public volatile boolean dropDead;

	public void onResume()
	{
	}

	@Override
	public void run()
	{
		while (!dropDead)
		{
			sc.handleMusic();

			for (int i = 0; i < sc.playSound.length; i++)
			{
				if (sc.playSound[i])
				{
					// A request made while effects are off or not loaded is dropped.
					sc.playSound[i] = false;
					if (BaseGameConstants.playSFX && sc.soundsLoaded)
						sc.soundPool.play(sc.soundPoolMap.get(i), sc.defaultVolume, sc.defaultVolume, 1, 0, 1f);
				}
			}

			try
			{
				sleep(50);
			}
			catch (InterruptedException e)
			{
				// next round
			}
		}
	}
}
