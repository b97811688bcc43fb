package com.google.android.gms.games;

import android.app.Activity;

// Stand-in for play-services-games-v2's PlayGames (not the real SDK): hands out the clients of the
// one signed-in local player; what they keep lives per process, not per client.
public class PlayGames {
	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	public static PlayersClient getPlayersClient(Activity activity) {
		return new PlayersClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
		return new LeaderboardsClient();
	}
}
