// Stand-in for Google's User Messaging Platform entry point: consent status kept in the app's
// preferences; no consent form exists, so "show if required" dismisses at once with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_consent";
    private static final String KEY_STATUS = "consent_status";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    private static final class Info implements ConsentInformation {
        private final SharedPreferences prefs;

        Info(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Ignores params and never calls onFailure, whereas the SDK's asks its server and may
            // report REQUIRED or fail.
            new Handler(Looper.getMainLooper()).post(() -> {
                prefs.edit().putInt(KEY_STATUS, CONSENT_STATUS_NOT_REQUIRED).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt(KEY_STATUS, CONSENT_STATUS_UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == CONSENT_STATUS_NOT_REQUIRED || status == CONSENT_STATUS_OBTAINED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            // Always false, whereas the SDK's reports whether a form is configured for the app.
            return false;
        }

        @Override
        public void reset() {
            prefs.edit().remove(KEY_STATUS).apply();
        }
    }
}
