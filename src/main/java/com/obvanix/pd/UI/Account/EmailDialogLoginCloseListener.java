/*
 * On click, closes the login prompt of its email registration dialog and opens no other screen.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class EmailDialogLoginCloseListener implements View.OnClickListener{
	final EmailRegisterDialog dialog;
	
	EmailDialogLoginCloseListener(EmailRegisterDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		EmailRegisterDialog.getLoginDialog(dialog).dismiss();
	}

}
