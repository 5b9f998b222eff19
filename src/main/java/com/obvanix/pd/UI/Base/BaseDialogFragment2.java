package com.obvanix.pd.UI.Base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base for the SDK dialog screens with optional set-up steps. Each subclass calls the hooks it
 * overrides from its own onCreateView; the others do nothing.
 */
public abstract class BaseDialogFragment2 extends DialogFragment {

	protected void initArguments() {
	}

	protected void bindViews(View view) {
	}

	protected void initData() {
	}

	protected void bindListeners() {
	}

	/**
	 * Dismisses without the state check of dismiss(), so it may run after the activity state was
	 * saved. Closing the dialog removes the fragment through onDismiss.
	 */
	public void dismissAllowingStateLoss() {
		if (getDialog() != null) {
			getDialog().dismiss();
		} else if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
