/*
 * Static helpers for an ad layer. They resolve ad unit IDs and the AppLovin SDK key from Firebase
 * Remote Config, falling back to bundled string resources when the remote value is empty. They
 * decide whether to skip AdMob initialization from device RAM and remote flags, and bind a loaded
 * NativeAd into a NativeAdView. They also provide display-cutout, network, date, unit-conversion
 * and theme helpers. The methods share no state beyond the Remote Config singleton;
 * shouldSkipAdmobInit builds on getTotalMemoryGb, and setToolbarBackground builds on
 * getThemeAttributeData.
 */
package ads3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.ads.AppResources;
import app.ads.AttrRes;
import app.ads.ViewIds;

/**
 * Declared abstract and holding only static members, so it is used through the class and never
 * instantiated.
 */
public abstract class AdUtils {
    /**
     * Converts using the given context's display metrics and truncates toward zero, so 10dp at
     * density 2.75 gives 27.5 and returns 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Uses the system resources' density instead of a context's, so it needs no context; the
     * product is truncated, e.g. 16dp at density 1.5 gives 24.
     */
    public static int dpToPxSystem(int dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale);
    }


    /**
     * Remote Config returns an empty string for a key with no value, so an unset or blank remote
     * key falls back to the bundled resource string.
     */
    public static String getApplovinSdkKey(Context context) {
        String applovinAppKey = FirebaseRemoteConfig.getInstance().getString("applovin_sdk_key");
        if (applovinAppKey.isEmpty()) {
            applovinAppKey = context.getString(AppResources.applovinSdkKey);
        }
        return applovinAppKey;
    }

    /**
     * Returns the raw data field of the resolved attribute, which for a color attribute is the
     * ARGB int; if the attribute does not resolve, data keeps its initial 0.
     */
    public static int getThemeAttributeData(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Formats the current time in the default time zone and locale as two-digit day, two-digit
     * month and four-digit year joined by hyphens; the unformatted time is also printed to
     * standard output.
     */
    public static String getCurrentDateString() {
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c);
    }

    /**
     * The AdMob and AppLovin ID getters all follow one pattern: read a fixed Remote Config key and
     * use the matching resource string when the remote value is empty. The remote side can
     * therefore override any ID, but it cannot clear one.
     */
    public static String getAdmobBannerId(Context context) {
        String keyConfig = "admob_banner";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.admobBannerId);
        }
        return id;
    }

    public static String getAdmobInterstitialId(Context context) {
        String keyConfig = "admob_inter";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.admobInterstitialId);
        }
        return id;
    }

    public static String getAdmobNativeId(Context context) {
        String keyConfig = "admob_native";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.admobNativeId);
        }
        return id;
    }

    public static String getAdmobOpenId(Context context) {
        String keyConfig = "admob_open";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.admobOpenId);
        }
        return id;
    }

    /**
     * The AppLovin keys end in "_ads", unlike the AdMob keys, so remote configuration entries must
     * use these exact names.
     */
    public static String getApplovinBannerId(Context context) {
        String keyConfig = "applovin_banner_ads";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.applovinBannerId);
        }
        return id;
    }

    public static String getApplovinInterstitialId(Context context) {
        String keyConfig = "applovin_inter_ads";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.applovinInterstitialId);
        }
        return id;
    }

    public static String getApplovinNativeId(Context context) {
        String keyConfig = "applovin_native_ads";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.applovinNativeId);
        }
        return id;
    }

    public static String getApplovinOpenId(Context context) {
        String keyConfig = "applovin_open_ads";
        String id = FirebaseRemoteConfig.getInstance().getString(keyConfig);
        if (id.isEmpty()) {
            id = context.getString(AppResources.applovinOpenId);
        }
        return id;
    }

    /**
     * Tries three sources in turn and returns true as soon as any reports a cutout with at least
     * one bounding rect. Earlier sources that find nothing fall through to the later ones.
     */
    public static boolean hasDisplayCutout(Activity activity) {
        if (activity == null) return false;
        // The display cutout APIs do not exist below API 28, so older devices always report no
        // cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        View decor = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // On API 30+ the window metrics work without the decor view being attached; any
                // exception here is swallowed so the inset-based checks below still run.
                DisplayCutout cutout = activity.getWindowManager()
                        .getCurrentWindowMetrics()
                        .getWindowInsets()
                        .getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) return true;
            } catch (Exception ignored) {
            }
        }
        // Root insets are null until the decor view is attached to a window, so calling this too
        // early in an activity's lifecycle skips both inset-based checks and can return false.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        if (insets != null) {
            DisplayCutoutCompat cut = insets.getDisplayCutout();
            if (cut != null && !cut.getBoundingRects().isEmpty()) return true;
        }
        WindowInsets fw = decor.getRootWindowInsets();
        if (fw != null) {
            DisplayCutout cutout = fw.getDisplayCutout();
            // Unlike the earlier checks, this last source decides the result outright when a
            // cutout object exists.
            if (cutout != null) return !cutout.getBoundingRects().isEmpty();
        }
        return false;
    }

    /**
     * Requires the network-state permission. A null active network means no default network, and
     * isAvailable reports whether connectivity is possible rather than an established connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Registers each asset view by ID, then fills and shows the view for each asset that is
     * present or hides it when the asset is null, and finally attaches the ad. The casts expect a
     * TextView headline, body, price, store and advertiser, a Button call to action, an ImageView
     * icon and a RatingBar for the stars; a layout using other view types throws
     * ClassCastException.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // The media view is optional in the layout and is registered only when the layout contains
        // one.
        if (nativeAdView.findViewById(ViewIds.adMedia) != null) {
            nativeAdView.setMediaView(nativeAdView.findViewById(ViewIds.adMedia));
        }

        // Set other ad assets.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(ViewIds.adHeadline));
        nativeAdView.setBodyView(nativeAdView.findViewById(ViewIds.adBody));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(ViewIds.adCallToAction));
        nativeAdView.setIconView(nativeAdView.findViewById(ViewIds.adIcon));
        nativeAdView.setPriceView(nativeAdView.findViewById(ViewIds.adPrice));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(ViewIds.adStars));
        nativeAdView.setStoreView(nativeAdView.findViewById(ViewIds.adStore));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(ViewIds.adAdvertiser));

        // Tints layer index 2 of the rating bar's progress drawable. The cast requires a
        // LayerDrawable, and a drawable with fewer than three layers would make getDrawable throw.
        RatingBar ratingBar = nativeAdView.findViewById(ViewIds.adStars);
        if (ratingBar != null) {
            LayerDrawable r = (LayerDrawable) ratingBar.getProgressDrawable();
            if (r != null) {
                Drawable d = r.getDrawable(2);
                d.setColorFilter(Color.parseColor("#FAA618"), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The headline is only set, never hidden, so a missing headline leaves any text from an
        // earlier ad on a reused view.
        if (nativeAdView.getHeadlineView() != null && nativeAd.getHeadline() != null) {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // Hands the ad's media content to the registered media view.
        if (nativeAdView.getMediaView() != null && nativeAdView.getMediaView() != null) {
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        // Optional assets may be null on some native ads; their views are hidden in such cases.
        if (nativeAd.getBody() == null) {
            if (nativeAdView.getBodyView() != null) {
                nativeAdView.getBodyView().setVisibility(View.GONE);
            }
        } else {
            // A view is made VISIBLE whenever its asset is present, so a view that was hidden for
            // an earlier ad on a reused view is shown again. The same rule applies to every
            // optional asset below.
            if (nativeAdView.getBodyView() != null) {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            }
            if (nativeAdView.getBodyView() != null) {
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        if (nativeAd.getCallToAction() == null) {
            if (nativeAdView.getCallToActionView() != null) {
                nativeAdView.getCallToActionView().setVisibility(View.GONE);
            }
        } else {
            if (nativeAdView.getCallToActionView() != null) {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            }
            if (nativeAdView.getCallToActionView() != null) {
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        // The icon view receives the drawable of the ad's icon image before it is made visible.
        if (nativeAd.getIcon() == null) {
            if (nativeAdView.getIconView() != null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            }
        } else {
            if (nativeAdView.getIconView() != null) {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            if (nativeAdView.getIconView() != null) {
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (nativeAd.getPrice() == null) {
            if (nativeAdView.getPriceView() != null) {
                nativeAdView.getPriceView().setVisibility(View.GONE);
            }

        } else {
            if (nativeAdView.getPriceView() != null) {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
            }
            if (nativeAdView.getPriceView() != null) {
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (nativeAd.getStore() == null) {
            if (nativeAdView.getStoreView() != null) {
                nativeAdView.getStoreView().setVisibility(View.GONE);
            }
        } else {
            if (nativeAdView.getStoreView() != null) {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
            }
            if (nativeAdView.getStoreView() != null) {
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // The star rating arrives as a Double and is narrowed to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            if (nativeAdView.getStarRatingView() != null) {
                nativeAdView.getStarRatingView().setVisibility(View.GONE);
            }
        } else {
            if (nativeAdView.getStarRatingView() != null) {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            }

            if (nativeAdView.getStarRatingView() != null) {
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (nativeAd.getAdvertiser() == null) {
            if (nativeAdView.getAdvertiserView() != null) {
                nativeAdView.getAdvertiserView().setVisibility(View.GONE);
            }
        } else {
            if (nativeAdView.getAdvertiserView() != null) {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            }
            if (nativeAdView.getAdvertiserView() != null) {
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        nativeAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        if (nativeAd.getMediaContent() != null) {
            // A video controller is fetched only when the ad has media content, and callbacks are
            // attached only when that content includes video.
            VideoController vc = nativeAd.getMediaContent().getVideoController();

            if (vc.hasVideoContent()) {
                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                // VideoController will call methods on this object when events occur in the video
                // lifecycle.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        }
    }

    /**
     * totalMem is in bytes, and dividing by 1e9 gives decimal gigabytes rather than GiB, so
     * 4294967296 bytes returns about 4.29.
     */
    public static double getTotalMemoryGb(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem / 1e9;
    }

    /**
     * Skips initialization when the remote skip flag is true or when RAM is below the threshold.
     * For example, 2.8 GB with the default threshold of 3.0 returns true, and the result is
     * logged.
     */
    public static boolean shouldSkipAdmobInit(Context context) {
        double ram = getTotalMemoryGb(context);
        double minRam = FirebaseRemoteConfig.getInstance().getDouble("min_ram_init_sdk");
        // Remote Config returns 0 for a missing double, so 0 is treated as unset; a remote value
        // of 0 therefore cannot disable the RAM check.
        if (minRam == 0) {
            minRam = 3.0d;
        }
        boolean skipInitSDK = FirebaseRemoteConfig.getInstance().getBoolean("skip_init_admob_sdk");
        skipInitSDK = skipInitSDK || (ram < minRam);
        Log.i("minh.tk", "isSkipInitAdmobSDK ram = " + ram + " / skipInitSDK = " + skipInitSDK);
        return skipInitSDK;
    }

    /**
     * Sets the background only when the theme resolves actionBarSize; otherwise the toolbar keeps
     * its current background. The corner radius is half the action bar height, e.g. 56dp at
     * density 3 gives 168px and a radius of 84. The gradient colors come from theme attributes,
     * and an unresolved attribute yields 0.
     */
    public static void setToolbarBackground(Context context, View toolbar) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            //get the actionBar height
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            toolbar.setBackground(new shapes.ShapeBackground.Builder()
                    .cornerRadius(actionBarHeight / 2)
                    .angle(300)
                    .startColor(getThemeAttributeData(context, AttrRes.toolbarStartColor))
                    .endColor(getThemeAttributeData(context, AttrRes.toolbarEndColor))
                    .build()
            );
        }
    }
}
