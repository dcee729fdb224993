// Stand-in for Google's User Messaging Platform ConsentForm: its listener type only (no form is
// ever shown here).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
