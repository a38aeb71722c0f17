// Stand-in for the Facebook SDK 3 request error.
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The SDK's text also shows the HTTP status and error type; this one shows only the code and
	 * message.
	 */
	@Override
	public String toString() {
		return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
	}
}
