// Stand-in for AppLovin's AppLovinErrorCodes.
package com.applovin.sdk;

public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
}
