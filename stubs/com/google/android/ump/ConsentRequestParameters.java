package com.google.android.ump;

// Stand-in for user-messaging-platform's ConsentRequestParameters (not the real SDK): keeps the
// under-age-of-consent tag.
public class ConsentRequestParameters {
	/**
	 * Unlike the real class, this stub offers no isTagForUnderAgeOfConsent getter.
	 */
	private final boolean underAgeOfConsent;

	private ConsentRequestParameters(boolean underAgeOfConsent) {
		this.underAgeOfConsent = underAgeOfConsent;
	}

	public static class Builder {
		private boolean underAgeOfConsent;

		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
			this.underAgeOfConsent = underAgeOfConsent;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(underAgeOfConsent);
		}
	}
}
