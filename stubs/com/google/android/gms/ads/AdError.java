package com.google.android.gms.ads;

// Stand-in for play-services-ads' AdError (not the real SDK): an ad failure with its message.
public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
