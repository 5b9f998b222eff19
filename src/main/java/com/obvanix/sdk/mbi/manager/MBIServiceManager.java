package com.obvanix.sdk.mbi.manager;

import android.content.Context;

/**
 * Holds the application context for the event log; set when the SDK is initialised.
 */
public class MBIServiceManager {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
