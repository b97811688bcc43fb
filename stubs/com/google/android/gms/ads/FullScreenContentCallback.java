package com.google.android.gms.ads;

// Stand-in for play-services-ads' FullScreenContentCallback (not the real SDK): the events of a
// shown full screen ad, empty by default.
public abstract class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdShowedFullScreenContent() {
	}
}
