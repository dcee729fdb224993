/*
 * Initialises the default FirebaseApp for the given context.
 */
package sdk;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/** Starts Firebase (FirebaseApp.initializeApp). */
public class SdkInitializer {
    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
