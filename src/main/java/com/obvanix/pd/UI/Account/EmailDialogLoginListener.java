/*
 * On click, opens the login fragment with the dialog's arguments Bundle as it stands, then closes
 * the dialog's login prompt. The attached activity must be a PDSDKMainActivity for the cast to
 * succeed.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class EmailDialogLoginListener implements View.OnClickListener {
	final EmailRegisterDialog dialog;

	EmailDialogLoginListener(EmailRegisterDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View data) {
		((PDSDKMainActivity) EmailRegisterDialog.getAttachedActivity(this.dialog)).showFragment("PDSDKLoginFragment", EmailRegisterDialog.getArgumentsBundle(dialog));
		EmailRegisterDialog.getLoginDialog(dialog).dismiss();
	}

}
