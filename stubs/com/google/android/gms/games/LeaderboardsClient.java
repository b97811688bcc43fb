package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for play-services-games-v2's LeaderboardsClient (not the real SDK): keeps the best
// (lowest) score per leaderboard for the process; the leaderboard screen is a plain Intent naming
// the leaderboard and its best score (none before the first submit).
public class LeaderboardsClient {
	private static final Map<String, Long> BEST = new ConcurrentHashMap<>();

	public void submitScore(String leaderboardId, long score) {
		BEST.merge(leaderboardId, score, Math::min);
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		Long best = BEST.get(leaderboardId);
		if (best != null) {
			intent.putExtra("best_score", (long) best);
		}
		return Tasks.forResult(intent);
	}
}
