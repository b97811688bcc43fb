package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for play-services-games-v2's AchievementsClient (not the real SDK): keeps the unlocked
// ids and the incremented steps per id for the process, as the games service keeps them; the
// achievements screen is a plain Intent naming both.
public class AchievementsClient {
	private static final Set<String> UNLOCKED = ConcurrentHashMap.newKeySet();
	private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>();

	public void unlock(String id) {
		UNLOCKED.add(id);
	}

	public void increment(String id, int numSteps) {
		STEPS.merge(id, numSteps, Integer::sum);
	}

	public Task<Intent> getAchievementsIntent() {
		Bundle increments = new Bundle();
		for (Map.Entry<String, Integer> e : STEPS.entrySet()) {
			increments.putInt(e.getKey(), e.getValue());
		}
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
				.putStringArrayListExtra("unlocked", new ArrayList<>(UNLOCKED))
				.putExtra("increments", increments));
	}
}
