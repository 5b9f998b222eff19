/*
 * Binds a prompt-dialog listener to one email registration dialog, held in a final field.
 */
package com.obvanix.pd.UI.Account;

class EmailAgreementCallback implements PromptDialog.Listener{
	final EmailRegisterDialog dialog;
	
	EmailAgreementCallback(EmailRegisterDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void execute() {
	}

}
