// Stand-in for AppLovin's legacy AppLovinAd.
package com.applovin.sdk;

public interface AppLovinAd {
}
