package com.google.android.gms.games;

import android.content.Context;

// Stand-in for play-services-games-v2's PlayGamesSdk (not the real SDK): nothing to set up, the
// local player is always signed in (see PlayGames).
public class PlayGamesSdk {
	public static void initialize(Context context) {
	}
}
