package com.google.android.gms.ads.initialization;

// Stand-in for play-services-ads' OnInitializationCompleteListener (not the real SDK).
public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
