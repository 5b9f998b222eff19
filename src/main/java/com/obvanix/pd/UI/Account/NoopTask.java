/*
 * Timer task holding the dialog whose run method does nothing.
 */
package com.obvanix.pd.UI.Account;

import java.util.TimerTask;

class NoopTask extends TimerTask {

	final ChangePasswordDialog dialog;

	NoopTask(final ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {

	}
}
