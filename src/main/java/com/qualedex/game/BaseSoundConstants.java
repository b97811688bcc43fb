package com.qualedex.game;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Music and effect requests: a set flag asks the sound thread to play that track or effect. The
 * subclass loads, plays and releases the sounds.
 */
public abstract class BaseSoundConstants
{
	public boolean[] playMusic = new boolean[10];
	public boolean[] playSound = new boolean[10];

	public boolean isInitialized;
	public boolean soundsLoaded;
	public boolean stopAllSounds;

	// effects, keyed by effect index, valued by sound pool id
	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundPoolMap;
	public float defaultVolume;

	public void init(Context context)
	{
		loadSounds(context);
		isInitialized = true;
	}

	public abstract void loadSounds(Context context);

	public abstract void handleMusic();

	public abstract void stopSounds();

	public abstract void releaseAll(boolean deleteSamples);
}
