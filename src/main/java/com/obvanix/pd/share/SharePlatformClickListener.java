/*
 * Handles a tap in the platform chooser: closes the dialog, then routes to the share method whose
 * resource id matches the tapped item.
 */
package com.obvanix.pd.share;

import android.view.View;
import android.widget.AdapterView;

import com.obvanix.pd.util.ResourceHelper;

class SharePlatformClickListener implements AdapterView.OnItemClickListener {
    final PDShare owner;

    SharePlatformClickListener(PDShare share) {
    	owner = share;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	owner.getDialog().dismiss();

    	// position indexes shareItems because doallshare filled items and labels in the same
    	// order; an id matching none of the three names does nothing.
    	int plat = owner.getItems().get(position).getId();
    	
    	if (plat == ResourceHelper.getId("pd_share_sina")) {
    		owner.shareBySina();
    	} else if (plat == ResourceHelper.getId("pd_share_wechat")) {
    		owner.shareByWechat();
    	} else if (plat == ResourceHelper.getId("pd_share_wechatmoments")) {
    		owner.shareByMoments();
    	}
    }
    
}
