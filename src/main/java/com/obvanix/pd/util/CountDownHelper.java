/*
 * Disables the bound button and shows seconds left on each tick, then restores it. The button and
 * finish text must be set before start to have effect.
 */
package com.obvanix.pd.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复并显示 finishText。
 */
public class CountDownHelper extends CountDownTimer {
	private Button button;
	private String finishText;

	public CountDownHelper(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void bindButton(Button button) {
		this.button = button;
	}

	public void setFinishText(String text) {
		this.finishText = text;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (button != null) {
			button.setEnabled(false);
			// Integer division: 59,400 ms left shows "59s".
			button.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/** 也可直接调用，立即结束倒计时 */
	@Override
	public void onFinish() {
		// cancel stops further ticks when onFinish is called by hand.
		cancel();
		if (button != null) {
			button.setEnabled(true);
			button.setText(finishText);
		}
	}
}
