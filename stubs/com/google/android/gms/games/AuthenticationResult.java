package com.google.android.gms.games;

// Stand-in for play-services-games-v2's AuthenticationResult (not the real SDK): always signed in.
public class AuthenticationResult {
	public boolean isAuthenticated() {
		return true;
	}
}
