package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for play-services-games-v2's PlayersClient (not the real SDK): the local player.
public class PlayersClient {
	public Task<Player> getCurrentPlayer() {
		return Tasks.forResult(new Player());
	}
}
