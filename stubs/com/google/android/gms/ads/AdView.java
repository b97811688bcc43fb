package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

// Stand-in for play-services-ads' banner AdView (not the real SDK): a plain view that keeps its ad
// unit id, size and last request; no ad is ever drawn, there is no ad network here.
public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;
	private AdRequest adRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public void destroy() {
		adRequest = null;
	}
}
