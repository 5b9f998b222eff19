/*
 * Timer task that posts message 1 to the dialog's handler, so MessageHandler dismisses the dialog
 * on the handler's thread.
 */
package com.obvanix.pd.UI.Account;

import android.os.Message;

import java.util.TimerTask;

class DismissTask extends TimerTask {

	final ChangePasswordDialog dialog;

	DismissTask(final ChangePasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		ChangePasswordDialog.getMessageHandler(dialog).sendMessage(msg);
	}
}
