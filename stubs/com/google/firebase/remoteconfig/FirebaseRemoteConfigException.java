// Stand-in for Firebase's FirebaseRemoteConfigException.
package com.google.firebase.remoteconfig;

/**
 * Extends Exception here, whereas the SDK's class extends FirebaseException and carries an error
 * code.
 */
public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
