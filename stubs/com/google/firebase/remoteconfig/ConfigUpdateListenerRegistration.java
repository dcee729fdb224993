// Stand-in for Firebase's ConfigUpdateListenerRegistration.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
