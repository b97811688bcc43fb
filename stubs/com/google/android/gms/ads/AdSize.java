package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for play-services-ads' AdSize (not the real SDK): a banner size in dp; the anchored
// adaptive banner is as wide as asked and 15% of that high, within 50..90 dp.
public class AdSize {
	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
	}
}
