// Stand-in for the Tencent IM SDK (com.tencent.TIM*), which no registry serves: only the members this project calls.
package com.tencent;

/**
 * The result of an IM call such as TIMManager.login.
 */
public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
