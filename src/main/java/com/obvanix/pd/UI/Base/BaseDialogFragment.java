package com.obvanix.pd.UI.Base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base for the SDK dialog screens. Each subclass inflates its own layout in onCreateView and then
 * calls the three hooks in order: initView, initData, initEvent.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected abstract void initView(View view);

	protected abstract void initData();

	protected abstract void initEvent();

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
