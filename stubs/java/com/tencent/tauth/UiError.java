// Stand-in for the QQ login SDK (com.tencent.tauth), which no registry serves: only the members this project calls.
package com.tencent.tauth;

/**
 * An error reported by a QQ login.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError code=" + errorCode + " message=" + errorMessage + " detail=" + errorDetail;
	}
}
