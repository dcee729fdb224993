/*
 * Shows one ad card inside a RelativeLayout, loading Facebook Audience Network and AdMob native
 * ads side by side and switching to AppLovin or StartApp MREC banners once both have failed.
 * Construction inflates a light or dark parent layout and caches its containers; loadAds then
 * starts the primary loads, whose asynchronous callbacks decide which container is visible using
 * fbPreferred and the other network's loaded flag. The fbFailed and amFailed flags are shared by
 * every failure path, and tryFallbackLoad starts a fallback only when both are set, in the order
 * chosen by appLovinFirst. Callers can register an AdsManagerCallback to hear loads and clicks,
 * and should call destroyAds to release the Facebook ad.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;

import java.util.ArrayList;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import app.util.AppUtils;

public class NativeAdView extends RelativeLayout {
    /**
     * Values of the first styleable attribute: 1 selects the dark parent layout, and any other
     * value, including a missing attribute, selects the light one.
     */
    private final int styleLight = 0;
    private final int styleDark = 1;

    private Context context;
    private AdConfig adConfig;
    /**
     * Log tag; loadAds appends the caller's suffix with +=, so "Home" gives "SC_NativeHome", and a
     * second call appends again.
     */
    private String tag = "SC_Native";
    /**
     * Both flags must be true before tryFallbackLoad starts a fallback network; each primary
     * loader sets its own flag back to false when it starts.
     */
    private boolean fbFailed = false;
    private boolean amFailed = false;
    /**
     * Card layouts read inside the load callbacks; the Facebook root must be a RelativeLayout and
     * the AdMob root a UnifiedNativeAdView, or the casts there throw.
     */
    private int fbCardLayout = R.layout.native_ads_fb_card;
    private int amCardLayout = R.layout.native_ads_am_card;
    /**
     * Decides which network keeps the slot when both load; the Facebook binding error path sets it
     * false and the AdMob binding error path sets it true.
     */
    private boolean fbPreferred = true;
    private boolean appLovinFirst = false;
    /**
     * Set only after a network's ad is bound or shown, so the other network's error path can
     * re-show this surviving ad.
     */
    private boolean fbLoaded = false;
    private boolean amLoaded = false;

    /**
     * Optional listener; when it is null, the notify methods do nothing.
     */
    private AdsManagerCallback adsCallback;
    private View cardView;

    private FrameLayout amContainer;

    /**
     * Decoration shown with the AdMob and fallback ads and hidden for Facebook, always toggled
     * together through setBgVisibility.
     */
    private View amBackgroundView;
    private ImageView  edgeView1, edgeView2, edgeView3, edgeView4;
    private View textAdView;

    private NativeAdLayout fbContainer;
    private RelativeLayout alContainer;
    private RelativeLayout saContainer;

    /**
     * Kept so destroyAds can release the Facebook ad; amAd keeps only the AdMob loader.
     */
    private NativeAd fbAd;
    private AdLoader amAd;

    public NativeAdView(Context context) {
        // With null attrs, obtainStyledAttributes returns defaults, so the styleable integer reads
        // 0 and the light layout is used.
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Containers must exist before loadAds, because every load callback reads them.
        initViews(context, attrs, defStyle);
    }


    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        // The context is reused by every loader, and StartApp later casts it to Activity.
        this.context = context;
        adConfig = new AdConfig(context);

        TypedArray adsTypeAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.NativeAdView, defStyle, 0);

        // First attribute of the styleable selects the light or dark layout
        int styleMode = adsTypeAttrs.getInteger(0, 0);

        View rootView;
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (styleMode == styleDark) {
            // With attachToRoot true, inflate returns this view itself, so the findViewById calls
            // below search the inflated children.
            rootView = mInflater.inflate(R.layout.native_ad_parrent_view_dark, this, true);
        } else {
            rootView = mInflater.inflate(R.layout.native_ad_parrent_view_light, this, true);
        }

        // Any id missing from the chosen layout leaves its field null; cardView and the fallback
        // containers are null-checked in callbacks, but amContainer and the edge views are not.
        cardView = rootView.findViewById(R.id.card_view_ads);
        amContainer = rootView.findViewById(R.id.native_ad_am_container);
        fbContainer = rootView.findViewById(R.id.native_ad_fb_container);
        alContainer = rootView.findViewById(R.id.native_ad_al_container);
        saContainer = rootView.findViewById(R.id.native_ad_sa_container);

        textAdView = rootView.findViewById(R.id.view_text_ad);

        amBackgroundView = rootView.findViewById(R.id.view_bg_native_ad_am_container);
        edgeView1 = rootView.findViewById(R.id.img_edge_1);
        edgeView2 = rootView.findViewById(R.id.img_edge_2);
        edgeView3 = rootView.findViewById(R.id.img_edge_3);
        edgeView4 = rootView.findViewById(R.id.img_edge_4);
    }

    /**
     * Applies one visibility to the background and all four edge images so they never drift apart.
     */
    private void setBgVisibility(int visibility) {
        amBackgroundView.setVisibility(visibility);
        edgeView1.setVisibility(visibility);
        edgeView2.setVisibility(visibility);
        edgeView3.setVisibility(visibility);
        edgeView4.setVisibility(visibility);
    }


    /**
     * Load new ads, falling back to AppLovin or StartApp when the primary networks are unavailable.
     */
    public void loadAds(String tag, boolean fbPref, boolean loadFb, boolean loadAmob, boolean applovinFirst) {
        // The fields are set before the permission check, so the preference and fallback order
        // stick even when nothing loads.
        this.tag += tag;
        this.fbPreferred = fbPref;
        this.appLovinFirst = applovinFirst;
        // Returning here leaves both failure flags false, so no fallback network can start either.
        if (AppUtils.shouldShowPermissionPrompt(context)) {
            return;
        }

        // Both primary loads start independently; each sits in its own try so an exception in one
        // still lets the other begin.
        if (adConfig.isPrimaryNetworkEnabled()) {
            try {
                if (loadFb && fbContainer != null) {
                    loadFbAds();
                }
            } catch (Exception e) {
                Log.i(this.tag, "loadNativeAds: Exception = " + e.getMessage());
            }
            try {
                if (loadAmob && fbContainer != null) {
                    loadAmAds();
                }
            } catch (Exception e) {
                Log.i(this.tag, "loadNativeAds: Exception = " + e.getMessage());
            }


        } else {
            // Marking both networks failed lets tryFallbackLoad pass its gate at once and go
            // straight to AppLovin or StartApp.
            fbFailed = amFailed = true;
            tryFallbackLoad();
        }
    }

    /**
     * A zero id keeps the current default; call this before the ads load, since the layouts are
     * inflated only inside the load callbacks.
     */
    public void setLayoutIds(int fbCardId, int amCardId) {
        if (fbCardId != 0) {
            fbCardLayout = fbCardId;
        }

        if (amCardId != 0) {
            amCardLayout = amCardId;
        }
    }


    private void loadFbAds() {
        // A new NativeAd is created on every call, replacing fbAd; the load itself is asynchronous
        // and starts at loadAd below.
        fbFailed = false;
        fbAd = new NativeAd(context, adConfig.getFbNativePlacementId());
        fbAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Marks Facebook failed; the fallback only starts if AdMob has already failed too,
                // otherwise AdMob's own failure will trigger it later.
                Log.i(tag, "loadNativeFbAds: onError = " + adError.getErrorMessage());

                fbFailed = true;
                tryFallbackLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The callback is notified before binding, so listeners hear about the load
                    // even if binding below throws.
                    notifyAdLoaded();

                    Log.i(tag, "loadNativeFbAds: onAdLoaded");
                    if (cardView != null) {
                        cardView.setVisibility(VISIBLE);
                    }

                    // Example: preferred Facebook arrives while AdMob is showing, so AdMob and its
                    // background are hidden and Facebook is shown; when not preferred, Facebook
                    // appears only if AdMob isn't already visible.
                    if (fbPreferred) {
                        if (amContainer.getVisibility() == VISIBLE) {
                            amContainer.setVisibility(GONE);
                            setBgVisibility(GONE);
                        }
                        fbContainer.setVisibility(VISIBLE);


                    } else {
                        if (amContainer.getVisibility() != VISIBLE) {
                            fbContainer.setVisibility(VISIBLE);
                        }
                    }

                    // Inflate the ad view from a layout resource
                    RelativeLayout adView = (RelativeLayout) LayoutInflater.from(context).inflate(fbCardLayout, fbContainer, false);
                    // The card is inflated with attachToRoot false and then added, so the
                    // container supplies its layout params.
                    fbContainer.addView(adView);

                    // Apply the loaded ad information to the default ad view provided
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

                    nativeAdTitle.setText(fbAd.getAdvertiserName());
                    nativeAdSocialContext.setText(fbAd.getAdSocialContext());
                    nativeAdBody.setText(fbAd.getAdBodyText());
                    nativeAdCallToAction.setText(fbAd.getAdCallToAction());
                    nativeAdCallToAction.setVisibility(fbAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    sponsoredLabel.setText(fbAd.getSponsoredTranslation());

                    // Add the AdOptionsView
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // The options view is tied to fbContainer, the NativeAdLayout that also
                    // receives the interaction registration below.
                    AdOptionsView adOptionsView = new AdOptionsView(context, fbAd, fbContainer);
                    // Clearing first leaves exactly one options view in the choices container.
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and call-to-action become clickable; the container, media and
                    // icon views are passed as the ad's registered views.
                    fbAd.registerViewForInteraction(
                            fbContainer,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);

                    // Set last, so a binding exception leaves fbLoaded false and AdMob won't try
                    // to restore this ad.
                    fbLoaded = true;
                } catch (Exception e) {
                    // On a binding error the slot goes to AdMob: Facebook counts as failed, its
                    // container is hidden, and an already loaded but hidden AdMob ad is shown
                    // again.
                    fbPreferred = false;
                    fbFailed = true;
                    tryFallbackLoad();
                    if (fbContainer.getVisibility() == VISIBLE) {
                        fbContainer.setVisibility(GONE);
                    }
                    if (amLoaded && amContainer != null && amContainer.getVisibility() != VISIBLE) {
                        amContainer.setVisibility(VISIBLE);
                        setBgVisibility(VISIBLE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks are forwarded to the optional callback; impressions and media downloads
                // are ignored.
                notifyAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbAd.loadAd();
    }

    private void loadAmAds() {
        try {
            // When AdMob is disabled it counts as failed, so the fallback can still start.
            if (!adConfig.isAdMobEnabled()) {
                amFailed = true;
                tryFallbackLoad();
                return;
            }

            amFailed = false;
            // The SDK is initialized with the configured app id before the loader is built.
            MobileAds.initialize(context, adConfig.getAdMobAppId());


            // Start to config Ads
            AdLoader.Builder builder = new AdLoader.Builder(context, adConfig.getAdMobNativeUnitId());

            // Listener notified when the native ad is loaded
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Binding failures are caught here so the error path can hand the slot back to
                    // Facebook.
                    try {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Inflated without a parent and then added, after removeAllViews leaves
                        // only this ad view in the container.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(amCardLayout, null);

                        bindAmAd(unifiedNativeAd, adView);

                        amContainer.removeAllViews();
                        amContainer.addView(adView);

                    } catch (Exception e) {
                        // Handing preference back to Facebook means a later Facebook load takes
                        // the slot, and an already loaded but hidden Facebook ad is shown now.
                        fbPreferred = true;
                        if (amContainer.getVisibility() == VISIBLE) {
                            amContainer.setVisibility(GONE);
                            setBgVisibility(GONE);
                        }
                        if (fbLoaded && fbContainer != null && fbContainer.getVisibility() != VISIBLE) {
                            fbContainer.setVisibility(VISIBLE);
                        }
                        e.printStackTrace();
                    }
                }
            });

            // Option to AmAd
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            // Video assets in the AdMob ad start muted.
            com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // Set up AmAd Listener
            amAd = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Marks AdMob failed; as with Facebook, the fallback starts only once both
                    // flags are set.
                    Log.i(tag, "loadNativeAmAds: onAdFailedToLoad");

                    amFailed = true;
                    tryFallbackLoad();
                }

                @Override
                public void onAdLoaded() {
                    // Visibility here follows the same rule as the Facebook path: preferred
                    // Facebook wins if already visible, otherwise AdMob replaces it.
                    Log.i(tag, "loadNativeAmAds: onAdLoaded");
                    try {
                        if (cardView != null) {
                            cardView.setVisibility(VISIBLE);
                        }
                        if (fbPreferred) {
                            if (fbContainer.getVisibility() != VISIBLE) {
                                amContainer.setVisibility(VISIBLE);
                                setBgVisibility(VISIBLE);
                            }
                        } else {
                            if (fbContainer.getVisibility() == VISIBLE) {
                                fbContainer.setVisibility(GONE);
                            }
                            amContainer.setVisibility(VISIBLE);
                            setBgVisibility(VISIBLE);
                        }

                        // amLoaded is set after notifying, so Facebook's error path can restore
                        // this ad only once the whole block has succeeded.
                        notifyAdLoaded();

                        amLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    notifyAdClicked();
                }

                @Override
                public void onAdClosed() {
                }
            }).build();

            // The request marks the device id from the string resource as a test device.
            amAd.loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.device_test_id)).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns each asset view to the UnifiedNativeAdView, fills it from the ad, and hides assets
     * the ad lacks; the headline is cast and filled without a null check.
     */
    private void bindAmAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            // Set the media view.
            adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // These assets aren't guaranteed. Check that they're not null before using them.
            if (nativeAd.getBody() == null) {
                // Missing text assets use INVISIBLE so the card keeps its size, while a missing
                // icon uses GONE and frees its space.
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // Overrides the earlier setting: a price of "" was made VISIBLE above with empty text
            // and is now GONE, as is a null price.
            if (nativeAd.getPrice() == null || (nativeAd.getPrice() != null && nativeAd.getPrice().isEmpty())) {
                adView.getPriceView().setVisibility(View.GONE);
            }
            if (nativeAd.getStore() == null || (nativeAd.getStore() != null && nativeAd.getStore().isEmpty())) {
                adView.getStoreView().setVisibility(View.GONE);
            }
            // Called after every asset view is assigned, so the SDK sees the full set of views.
            adView.setNativeAd(nativeAd);

            // Video callbacks are attached only when the controller reports video content;
            // onVideoEnd adds nothing beyond the default.
            VideoController vc = nativeAd.getVideoController();

            // Attach video lifecycle callbacks when the controller reports video.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from each failure path. Example: Facebook errors while amFailed is false, so nothing
     * happens; AdMob then fails, both flags are true, and the chosen fallback starts.
     */
    private void tryFallbackLoad() {
        if (amFailed && fbFailed) {
            if (appLovinFirst) {
                loadAppLovinAds();
            } else {
                loadStartAppAds();
            }
        }
    }

    private void loadAppLovinAds() {
        Log.i(tag, "loadNativeAppLovinAds start");

        // The SDK is initialized on every fallback, just before the view is created.
        AppLovinSdk.initializeSdk(context);
        // MREC size is given in dp by the SDK and converted to pixels for the layout params,
        // centered horizontally in alContainer.
        final AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.MREC, context);
        alContainer.addView(adView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getWidth()),
                AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getHeight())
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
        adView.loadNextAd();
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.i(tag, "loadNativeAppLovinAds: adReceived");
                // A received banner shows the card, its container, the background decoration and
                // the text-ad label together.
                if (cardView != null) {
                    cardView.setVisibility(VISIBLE);
                }
                if (alContainer != null) {
                    alContainer.setVisibility(VISIBLE);
                    setBgVisibility(VISIBLE);
                    textAdView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void failedToReceiveAd(int i) {
                Log.i(tag, "loadNativeAppLovinAds: failedToReceiveAd = " + i);
                // Failure moves on to StartApp only when AppLovin went first. Example: with
                // appLovinFirst true, AppLovin fails, then StartApp; if StartApp also fails, its
                // handler sees appLovinFirst and stops, so each network is tried once.
                if (appLovinFirst) {
                    loadStartAppAds();
                }
            }
        });
    }


    private void loadStartAppAds() {
        Log.i(tag, "loadNativeStartAppAds start");

        // The context must be an Activity, or this cast throws ClassCastException.
        Mrec mrec = new Mrec((Activity) context, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.i(tag, "loadNativeStartAppAds: onReceiveAd");
                if (cardView != null) {
                    cardView.setVisibility(VISIBLE);
                }
                if (saContainer != null) {
                    saContainer.setVisibility(VISIBLE);
                    setBgVisibility(VISIBLE);
                    textAdView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                Log.i(tag, "loadNativeStartAppAds onFailedToReceiveAd");
                // Mirrors the AppLovin rule: StartApp hands over to AppLovin only when StartApp
                // went first.
                if (!appLovinFirst) {
                    loadAppLovinAds();
                }

            }

            @Override
            public void onClick(View view) {
                Log.i(tag, "loadNativeStartAppAds onClick");
            }
        });

        // Make the Mrec be centered
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // WRAP_CONTENT with CENTER_HORIZONTAL centers the banner; the same params are passed again
        // to addView.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mrec.setLayoutParams(params);

        // Add this Mrec to the StartApp container
        saContainer.addView(mrec, params);
    }

    /**
     * Releases the Facebook ad and drops the AdMob loader reference; fallback banners already
     * added stay in their containers.
     */
    public void destroyAds() {
        try {
            if (fbAd != null) {
                fbAd.destroy();
                fbAd = null;
            }

            if (amAd != null) {
                amAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Callback
    public interface AdsManagerCallback {
        /**
         * Fired on a click from Facebook or AdMob; fallback clicks are only logged.
         */
        void onAdClicked2();
        /**
         * Fired when a Facebook or AdMob ad loads; for Facebook this happens before binding, so it
         * can fire even if binding then fails.
         */
        void onAdLoaded2();
    }

    /**
     * Can be set at any time; only events after this call reach the new callback.
     */
    public void setMyAdsManagerCallback(AdsManagerCallback mCallback) {
        this.adsCallback = mCallback;
    }

    private void notifyAdClicked() {
        if (adsCallback != null) {
            adsCallback.onAdClicked2();
        }
    }

    private void notifyAdLoaded() {
        if (adsCallback != null) {
            adsCallback.onAdLoaded2();
        }
    }
}
