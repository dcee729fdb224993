// Stand-in for SafeDK's Logger (an SDK monitor not served here): writes the message to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
