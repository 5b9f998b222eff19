package com.obvanix.pd.Callback;

/**
 * Outcome of an SDK action; PDMessage turns it into the state code of that action.
 */
public enum ResultCode {
	RESULT_CODE_SUCCESS, RESULT_CODE_FAIL, RESULT_CODE_CANCEL
}
