package com.obvanix.pd.Callback;

/**
 * Receives every result of the SDK as a JSON string {state_code, message, ...}; the codes are
 * those of PDMessage.
 */
public interface OnPDHandleCallback {

	void onCommonResult(String result);

}
