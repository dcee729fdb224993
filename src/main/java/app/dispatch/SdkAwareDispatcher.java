/*
 * Picks the callback this dispatcher creates from the Android API level, which is read by
 * reflection from android.os.Build$VERSION.SDK_INT once, when SdkVersion is first loaded. At level
 * 34 or above it returns a Sdk34Callback, and otherwise it returns the base class's callback.
 */
package app.dispatch;

import app.callback.PlaceholderCallback;
import app.platform.BaseDispatcher;
import app.sdk34.Sdk34Callback;

public class SdkAwareDispatcher extends BaseDispatcher {
    private final boolean isSdkAtLeast(int level) {
        Integer sdk = SdkVersion.sdkInt;
        // A null level means SDK_INT could not be read or was not positive, and it counts as
        // meeting any level, so that case also gets the level-34 callback.
        return sdk == null || sdk >= level;
    }

    @Override
    public PlaceholderCallback createCallback() {
        if (isSdkAtLeast(34)) {
            return new Sdk34Callback();
        }
        return super.createCallback();
    }

    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer value = null;
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object raw = buildVersion.getField("SDK_INT").get(null);
                if (raw instanceof Integer) {
                    value = (Integer) raw;
                }
            } catch (Throwable ignored) {
            }
            sdkInt = (value != null && value > 0) ? value : null;
        }
    }
}
