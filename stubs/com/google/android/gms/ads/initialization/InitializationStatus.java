package com.google.android.gms.ads.initialization;

// Stand-in for play-services-ads' InitializationStatus (not the real SDK): handed to the
// initialization listener; there are no adapters to report on.
public class InitializationStatus {
}
