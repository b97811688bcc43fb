package com.qualedex.gameWithAds;

import com.qualedex.game.BaseHelperThread;

/**
 * Helper thread that also shows a pending age verification and reloads the internal ad.
 */
public class BaseHelperThreadWithAds extends BaseHelperThread {

	/**
	 * Called once per loop of the subclass.
	 */
	public void handleAd() {
		AppWithAds app = (AppWithAds) getApp();

		if (SHOW_AGE_VERIFICATION && app.layoutPost(app::showAgeVerification)) {
			SHOW_AGE_VERIFICATION = false;
		}

		if (app.reloadAdUrls) {
			app.reloadAdUrls = false;
			app.outerLoadInternalAd();
		}
	}
}
