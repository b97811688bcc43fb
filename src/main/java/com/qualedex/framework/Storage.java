/*
 * Keeps four addresses and a flag that says whether play services are available. The addresses
 * round-trip through a Bundle for instance state and through SharedPreferences for persistence,
 * using the same four keys in both. The default getters choose a store link when the flag is set
 * and a web address otherwise.
 */
package com.qualedex.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.qualedex.tvsudoku.R;

/**
 * The addresses for more games and the internal ad. Each is null until known, and the default
 * getters give the address to use until then.
 */
public class Storage {

	public String publisher;
	public String adUrl;
	public String targetUrl;
	public String downloadUrl;
	public boolean playServicesAvailable;

	private Context context;

	public Storage(Context context, boolean playServicesAvailable, boolean browserAvailable) {
		this.context = context;
		// Neither saveState nor storePreferences writes the flag, so it keeps the value given here
		// across restores.
		this.playServicesAvailable = playServicesAvailable;
	}

	public String getDefaultPublisher() {
		// The market scheme is handled by the store app, so it is returned only when play services
		// are reported available.
		if (playServicesAvailable) {
			return "market://search?q=pub:Qualedex";
		}
		return "https://www.qualedex.com";
	}

	public String getDefaultTargetURL() {
		if (playServicesAvailable) {
			return "market://details?id=com.qualedex.tvsudoku";
		}
		return "https://play.google.com/store/apps/details?id=com.qualedex.tvsudoku";
	}

	public String getDefaultAdURL() {
		// Unlike the other defaults, the ad address comes from a string resource and does not
		// depend on the flag.
		return context.getString(R.string.defaultWebviewFile);
	}

	public Bundle saveState() {
		Bundle map = new Bundle();
		map.putString("publisher", publisher);
		map.putString("adUrl", adUrl);
		map.putString("targetUrl", targetUrl);
		map.putString("downloadUrl", downloadUrl);
		return map;
	}

	public void restoreState(Bundle aBundle) {
		if (aBundle != null) {
			// getString returns null for a missing key, so a bundle that lacks an address resets
			// it to null instead of keeping the current value.
			publisher = aBundle.getString("publisher");
			adUrl = aBundle.getString("adUrl");
			targetUrl = aBundle.getString("targetUrl");
			downloadUrl = aBundle.getString("downloadUrl");
		}
	}

	// putString with null removes the key, so a null address stays null
	public void storePreferences(SharedPreferences.Editor editor) {
		editor.putString("publisher", publisher);
		editor.putString("adUrl", adUrl);
		editor.putString("targetUrl", targetUrl);
		editor.putString("downloadUrl", downloadUrl);
	}

	public void retrievePreferences(SharedPreferences aPreferences) {
		// The null default keeps an address that was never stored unknown, so callers fall back to
		// the default getters.
		publisher = aPreferences.getString("publisher", null);
		adUrl = aPreferences.getString("adUrl", null);
		targetUrl = aPreferences.getString("targetUrl", null);
		downloadUrl = aPreferences.getString("downloadUrl", null);
	}
}
