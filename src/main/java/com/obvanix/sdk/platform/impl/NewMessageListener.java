/*
 * Registered with `TIMManager` by `ChannelAccessImpl.init`, which passes itself in so that this
 * listener can set its package-private `redPointShown` field directly. The flag is only ever set
 * to true here; nothing in this listener clears it. The method always returns false.
 */
package com.obvanix.sdk.platform.impl;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Iterator;
import java.util.List;

/**
 * For every text element that lacks the system marker, this sets the red-point flag on the
 * ChannelAccessImpl and asks PDManager to show the tip point.
 */
class NewMessageListener implements TIMMessageListener {
    final ChannelAccessImpl channelAccess;

    NewMessageListener(ChannelAccessImpl channelAccess) {
        this.channelAccess = channelAccess;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        Iterator<TIMMessage> iterator = msgs.iterator();

        while (iterator.hasNext()) {
            TIMMessage timMessage = iterator.next();
            // Each element is checked on its own, so a message with two non-system text elements
            // calls `callTipsPoint` twice. Elements that are not text are skipped.
            for (int i = 0; i < timMessage.getElementCount(); ++i) {
                if (timMessage.getElement(i).getType() == TIMElemType.Text) {
                    TIMTextElem textElem = (TIMTextElem) timMessage.getElement(i);
                    // 系统消息不显示红点
                    if (!textElem.getText().contains("#SYSTEM?:#")) {
                        PDLog.d("添加红点");
                        this.channelAccess.redPointShown = true;
                        PDManager.getInstance().callTipsPoint();
                    }
                }
            }
        }

        return false;
    }
}
