package com.google.ads.mediation.admob;

// Stand-in for play-services-ads' AdMobAdapter (not the real SDK): only the key under which
// AdRequest.Builder keeps the AdMob network extras.
public final class AdMobAdapter {
}
