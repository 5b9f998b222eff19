package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

/**
 * The game's event log: each event is written as one line of the system log under the tag
 * "MBI". The SDK itself logs event 5 when the login starts and 6 when it succeeds.
 */
public class MBILogManager {

    private static final String TAG = "MBI";

    public static void printGameEventLog(Context context, String eventId, String remark) {
        Log.i(TAG, "event=" + eventId + " remark=" + remark
                + " app=" + (context == null ? "" : context.getPackageName()));
    }
}
