/*
 * Reports the platform chooser being canceled to the stored share callback as a cancel with code
 * 2.
 */
package com.obvanix.pd.share;

import android.content.DialogInterface;


class ShareCancelListener implements DialogInterface.OnCancelListener {
	
	final PDShare owner;
	
	ShareCancelListener(PDShare share){
		owner = share;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.getPdShareCallback().onCancel(2, "分享取消");
	}

}
