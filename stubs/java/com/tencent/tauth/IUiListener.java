// Stand-in for the QQ login SDK (com.tencent.tauth), which no registry serves: only the members this project calls.
package com.tencent.tauth;

/**
 * Receives the result of a QQ login.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
