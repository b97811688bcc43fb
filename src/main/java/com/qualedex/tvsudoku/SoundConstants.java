/*
 * Holds the game's audio: three music tracks as Sound objects and nine short effects loaded into a
 * SoundPool. Music is requested by setting a playMusic flag, which handleMusic consumes, playing
 * the track only when GameConstants.playMusic is on. stopSounds and soundEmergencyStop stop
 * tracks, and releaseAll frees them. loadSounds must run first, since soundsLoaded gates
 * handleMusic.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.qualedex.framework.Sound;
import com.qualedex.game.BaseSoundConstants;

import java.util.HashMap;

public class SoundConstants extends BaseSoundConstants {
	/**
	 * Music indices into playMusic; they overlap the effect keys below, which index soundPoolMap
	 * instead.
	 */
	public final int WELCOME_SOUND = 0;
	public final int GAME_OVER_SOUND = 1;
	public final int GENERATING_SOUND = 2;

	public final int CONFLICT_SOUND = 0;
	public final int WON_SOUND = 1;
	public final int LEVEL_COMPLETE_SOUND = 2;
	public final int CLING_SOUND = 3;
	public final int CLICK_SOUND = 4;
	public final int ORGAN_SOUND = 5;
	public final int BUZZ_SOUND = 6;
	public final int CHEER_SOUND = 7;
	public final int BOMB_SOUND = 8;

	public Sound welcomeSound;
	public Sound gameOverSound;
	public Sound generatingSound;
	
	@Override
	public void stopSounds()
	{
		int cnt;
		
		Log.i("TVSudoku", "stopSounds()");
		
		if(isInitialized)
		{
			if(welcomeSound != null)
			{
				welcomeSound.stop();
			}
			if(gameOverSound != null)
			{
				gameOverSound.stop();
			}
			if(generatingSound != null)
			{
				generatingSound.stop();
			}
			
			// Clearing pending flags keeps handleMusic from restarting a track just stopped;
			// playMusic must have at least 10 entries.
			for(cnt = 0; cnt < 10; cnt++)
			{
				playMusic[cnt] = false;
			}
		}
	}
	
	/**
	 * Stops each track unless the game is in the state it belongs to: welcome in the intro, game
	 * over after a game, generating during generation.
	 */
	public void soundEmergencyStop()
	{
		if(GameConstants.gameStatus != GameConstants.IN_INTRO)
		{
			if(welcomeSound != null)
			{
				welcomeSound.stop();
			}
		}
		
		if(GameConstants.gameStatus != GameConstants.IN_AFTER_GAME)
		{
			if(gameOverSound != null)
			{
				gameOverSound.stop();
			}
		}
		
		if(GameConstants.gameStatus != GameConstants.IN_GENERATION)
		{
			if(generatingSound != null)
			{
				generatingSound.stop();
			}
		}
	}
	
	@Override
	public void releaseAll(boolean deleteSamples)
	{
		Log.i("TVSudoku", "releaseSounds()");
		
		if(welcomeSound != null)
		{
			welcomeSound.release();
		}
		if(gameOverSound != null)
		{
			gameOverSound.release();
		}
		if(generatingSound != null)
		{
			generatingSound.release();
		}
		
		// Tracks are always released, but samples and the pool only when deleteSamples is set;
		// afterwards soundPool and soundPoolMap are null until loadSounds runs again.
		if(deleteSamples == true)
		{
			soundPool.unload(soundPoolMap.get(CONFLICT_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(WON_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(LEVEL_COMPLETE_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(CLING_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(CLICK_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(ORGAN_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(BUZZ_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(CHEER_SOUND).intValue());
			soundPool.unload(soundPoolMap.get(BOMB_SOUND).intValue());
			
			soundPool.release();
			soundPool = null;
			soundPoolMap = null;
		}
	}
	
	@Override
	public void loadSounds(Context context)
	{
		Log.i("TVSudoku", "loadSounds()");

		stopAllSounds = false;

		welcomeSound = new Sound(context, R.raw.titlemusic, true, 1.0f);
		gameOverSound = new Sound(context, R.raw.gameover, true, 1.0f);
		generatingSound = new Sound(context, R.raw.generating, true, 1.0f);
		
		// Up to 4 effects play at once on the music stream; each load returns a sample ID stored
		// under its effect constant, which releaseAll later unloads.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		
		soundPoolMap.put(CONFLICT_SOUND, soundPool.load(context, R.raw.conflict, 1));
		soundPoolMap.put(WON_SOUND, soundPool.load(context, R.raw.won, 1));
		soundPoolMap.put(LEVEL_COMPLETE_SOUND, soundPool.load(context, R.raw.bell1, 1));
		soundPoolMap.put(CLING_SOUND, soundPool.load(context, R.raw.cling, 1));
		soundPoolMap.put(CLICK_SOUND, soundPool.load(context, R.raw.click, 1));
		soundPoolMap.put(ORGAN_SOUND, soundPool.load(context, R.raw.organ, 1));
		soundPoolMap.put(BUZZ_SOUND, soundPool.load(context, R.raw.buzz, 1));
		soundPoolMap.put(CHEER_SOUND, soundPool.load(context, R.raw.cheer, 1));
		soundPoolMap.put(BOMB_SOUND, soundPool.load(context, R.raw.bomb, 1));

		defaultVolume = 1;
		
		soundsLoaded = true;
	}
	
	@Override
	public void handleMusic()
	{
		if(soundsLoaded)
		{
			// The else-if chain serves one request per call, welcome first. A flag is cleared even
			// when music is off, so the request is dropped, not deferred.
			if(playMusic[WELCOME_SOUND])
			{
				playMusic[WELCOME_SOUND] = false;
				if(GameConstants.playMusic == true)
				{
					if(welcomeSound != null)
					{
						welcomeSound.play();
					}
				}
			}
			else if(playMusic[GAME_OVER_SOUND])
			{
				playMusic[GAME_OVER_SOUND] = false;
				if(GameConstants.playMusic == true)
				{
					if(gameOverSound != null)
					{
						gameOverSound.play();
					}
				}
			}
			else if(playMusic[GENERATING_SOUND])
			{
				playMusic[GENERATING_SOUND] = false;
				if(GameConstants.playMusic == true)
				{
					if(generatingSound != null)
					{
						generatingSound.play();
					}
				}
			}
		}
	}
}
