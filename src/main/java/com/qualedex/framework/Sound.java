package com.qualedex.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * A music track streamed by a MediaPlayer. A track that cannot be prepared stays silent.
 * Synchronized, as the sound thread plays while the activity stops and releases.
 */
public class Sound {

	private Context context;
	private int resId;
	private boolean loop;
	private float volume;
	private MediaPlayer mediaPlayer;

	public Sound(Context context, int resId, boolean loop, float volume) {
		this.context = context;
		this.resId = resId;
		this.loop = loop;
		this.volume = volume;
		prepare();
	}

	private void prepare() {
		// create returns null when the track cannot be prepared
		mediaPlayer = MediaPlayer.create(context, resId);
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(loop);
			mediaPlayer.setVolume(volume, volume);
		} else {
			Log.i("TVSudoku", "Sound: cannot prepare track " + resId);
		}
	}

	/**
	 * Plays the track from its start, preparing it again after release.
	 */
	public synchronized void play() {
		if (mediaPlayer == null) {
			prepare();
		}
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
	}

	public synchronized void stop() {
		if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public synchronized void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
