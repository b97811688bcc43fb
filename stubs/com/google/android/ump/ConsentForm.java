package com.google.android.ump;

import android.app.Activity;

// Stand-in for user-messaging-platform's ConsentForm (not the real SDK): never loaded here, see
// UserMessagingPlatform.loadConsentForm.
public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	void show(Activity activity, OnConsentFormDismissedListener listener);
}
