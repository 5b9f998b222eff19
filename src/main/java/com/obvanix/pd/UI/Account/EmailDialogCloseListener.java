/*
 * On click, closes the confirm prompt of its email registration dialog and submits nothing.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class EmailDialogCloseListener implements View.OnClickListener{
	final EmailRegisterDialog dialog;
	
	EmailDialogCloseListener(EmailRegisterDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		EmailRegisterDialog.getConfirmDialog(dialog).dismiss();
	}
	
}
