/*
 * On click, submits the email registration form of its dialog and then closes that dialog's
 * confirm prompt.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class EmailDialogActionListener implements View.OnClickListener{
	final EmailRegisterDialog dialog;
	
	EmailDialogActionListener(EmailRegisterDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Calls submitRegistration directly, so the agreement check and the isRegistering lock
		// applied in EmailRegisterDialog.onClick do not apply on this path.
		EmailRegisterDialog.performAction(dialog);
		EmailRegisterDialog.getConfirmDialog(dialog).dismiss();
	}

}
