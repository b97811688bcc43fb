package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for user-messaging-platform's UserMessagingPlatform (not the real SDK): one consent
// information per process; there is no consent form here, so loading one fails on the main thread.
public class UserMessagingPlatform {
	private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return CONSENT_INFORMATION;
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
			OnConsentFormLoadFailureListener failureListener) {
		new Handler(Looper.getMainLooper()).post(() -> failureListener.onConsentFormLoadFailure(
				new FormError("No consent form available")));
	}
}
