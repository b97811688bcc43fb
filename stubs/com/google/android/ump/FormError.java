package com.google.android.ump;

// Stand-in for user-messaging-platform's FormError (not the real SDK): a consent failure with its
// message.
public class FormError {
	private final String message;

	public FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
