/*
 * Implemented by FloatWindowController, which passes itself to TipsPopWindow.
 */
package com.obvanix.pd.UI.FloatWindows;

/**
 * 气泡隐藏回调
 */
public interface TipsCallback {

	void onTipsHidden();
}
