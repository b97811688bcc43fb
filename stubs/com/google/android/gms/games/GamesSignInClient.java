package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for play-services-games-v2's GamesSignInClient (not the real SDK): the local player is
// signed in.
public class GamesSignInClient {
	public Task<AuthenticationResult> isAuthenticated() {
		return Tasks.forResult(new AuthenticationResult());
	}
}
