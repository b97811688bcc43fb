package com.google.android.gms.games;

// Stand-in for play-services-games-v2's Player (not the real SDK): the one local player.
public class Player {
	public String getPlayerId() {
		return "local_player";
	}
}
