/*
 * Subclasses Firebase's remote-config settings so that the builder offers setFetchInterval, which
 * sets the minimum fetch interval in seconds, and build returns this subclass.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/** The remote-config settings under the name ActivityBatteryUsage uses (setFetchInterval = minimum fetch interval, seconds). */
public class RemoteConfigSettings extends FirebaseRemoteConfigSettings {
    /**
     * Private, so instances come only from Builder.build.
     */
    private RemoteConfigSettings(Builder builder) {
        super(builder);
    }

    public static class Builder extends FirebaseRemoteConfigSettings.Builder {
        public Builder setFetchInterval(long seconds) {
            setMinimumFetchIntervalInSeconds(seconds);
            return this;
        }

        @Override
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
