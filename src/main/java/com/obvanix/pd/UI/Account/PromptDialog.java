package com.obvanix.pd.UI.Account;

/**
 * Prompt shown by the account screens; its Listener is told when the user accepts it.
 */
public class PromptDialog {

	public interface Listener {
		void execute();
	}
}
