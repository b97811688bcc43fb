package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Stand-in for user-messaging-platform's ConsentInformation (not the real SDK): no consent is
// required here, so an update succeeds with NOT_REQUIRED and no form available.
public class ConsentInformation {
	public interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private int consentStatus = ConsentStatus.UNKNOWN;

	public int getConsentStatus() {
		return consentStatus;
	}

	public boolean isConsentFormAvailable() {
		return false;
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			consentStatus = ConsentStatus.NOT_REQUIRED;
			successListener.onConsentInfoUpdateSuccess();
		});
	}
}
