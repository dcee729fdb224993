/*
 * Subclasses FirebaseRemoteConfigSettings and its Builder so that building yields this type. The
 * only change is that both builder methods return the subclass.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/** The remote-config settings under the name CleanMaxActivity uses (FirebaseRemoteConfigSettings). */
public class RemoteConfigSettings extends FirebaseRemoteConfigSettings {
    private RemoteConfigSettings(Builder builder) {
        super(builder);
    }

    public static class Builder extends FirebaseRemoteConfigSettings.Builder {
        @Override
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            super.setMinimumFetchIntervalInSeconds(seconds);
            return this;
        }

        @Override
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
