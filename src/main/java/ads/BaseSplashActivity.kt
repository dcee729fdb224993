/*
 * Runs the splash-time startup sequence. It starts a Remote Config fetch without waiting for it.
 * With network it requests consent before starting ads; without network it starts ads at once.
 * Every consent outcome, including the immediate canRequestAds check, goes through initSdkOnce,
 * whose atomic flag lets only the first caller reach startAds. startAds may initialise ads, then
 * always hands off to the subclass through proceedToMain. Subclasses must call start themselves,
 * because onCreate only logs.
 */
package ads

import android.os.Bundle
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import ads2.AdmobManager
import ads2.AppOpenManager
import ads3.AdUtils
import ads3.AppPrefs
import mirilio.phonecleaner.batterydoctor.fastcharging.R
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener as OnConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException as RemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings as RemoteConfigSettings
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseSplashActivity : BaseAdActivity() {
    /**
     * Several consent callbacks plus the synchronous check in loadConsent can each call
     * initSdkOnce, so this flag keeps startAds and proceedToMain to a single run.
     */
    private val sdkInitStarted = AtomicBoolean(false)
    /**
     * Assigned in loadConsent before the update request, then read both right after the request
     * and inside the form callback.
     */
    private lateinit var consentInformation: ConsentInformation

    /**
     * Offline, the consent step is skipped and startAds runs directly, without going through the
     * initSdkOnce flag.
     */
    fun start() {
        loadRemoteConfig()

        if (AdUtils.isNetworkAvailable(this)) {
            loadConsent()
        } else {
            startAds()
        }
    }

    private fun startAds() {
        // Whichever way applovin_enable reads, initMobileAds is called only when enable_ads is
        // true and the user is not pro.
        if (FirebaseRemoteConfig.getInstance()
                .getBoolean("applovin_enable")
        ) {
            if (FirebaseRemoteConfig.getInstance()
                    .getBoolean("enable_ads") && !AppPrefs.isPro()
            ) {
                AppOpenManager.getInstance().initMobileAds(true, true, 3000L, false)
            }
        } else {
            if (FirebaseRemoteConfig.getInstance()
                    .getBoolean("enable_ads") && !AppPrefs.isPro()
            ) {
                AppOpenManager.getInstance().initMobileAds(true, true, 3000L, false)
            }
        }

        // Reached after any ad init call, whether or not ads were enabled.
        proceedToMain()
    }

    private fun loadConsent() {
        val debugSettings =
            ConsentDebugSettings
                .Builder(this)
                .addTestDeviceHashedId(getString(R.string.test_device_id_consent))
                .build()

        val params =
            ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build()

        val consentInformation: ConsentInformation =
            UserMessagingPlatform.getConsentInformation(this)
        this.consentInformation = consentInformation
        // The request is asynchronous, so its callbacks can run after the canRequestAds check
        // below.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            { // Success
                Log.i("ads.dbg", "Load Consent successfully")
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this@BaseSplashActivity) { dismissError ->
                    // Đóng Form -> Load Ad
                    if (dismissError != null) {
                        Log.e(
                            "ads.dbg",
                            "Load Consent Error: ${dismissError.message} -> Init SDK"
                        )

                        initSdkOnce()
                        return@loadAndShowConsentFormIfRequired
                    }

                    // Both branches fall through to initSdkOnce; canRequestAds only selects the
                    // log message.
                    if (this@BaseSplashActivity.consentInformation.canRequestAds()) {
                        Log.i("ads.dbg", "Consent Done -> Init SDK")

                    } else {
                        Log.e("ads.dbg", "Consent is Cancelled -> Init SDK")
                    }
                    initSdkOnce()
                }
            },
            { error -> // Failed
                Log.e(
                    "ads.dbg",
                    "Request Consent Info Error: ${error.message} -> Init SDK"
                )

                initSdkOnce()
            },
        )

        // Uses consent stored from an earlier session, so a returning user starts ads without
        // waiting for the update. When the callbacks arrive later, they find the flag set and
        // return early.
        if (this.consentInformation.canRequestAds()) {
            Log.i("ads.dbg", "No need to load Consent")
            initSdkOnce()
        } else {
            Log.i("ads.dbg", "Start load Consent")
        }
    }

    private fun initSdkOnce() {
        // getAndSet returns the old value, so the first caller sees false and continues, and every
        // later caller sees true and returns.
        if (sdkInitStarted.getAndSet(true)) return


        startAds()
    }

    /**
     * Not awaited: startAds may read defaults or earlier values while this fetch is still running.
     */
    private fun loadRemoteConfig() {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val rcSetting =
            RemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()

        remoteConfig.setConfigSettingsAsync(rcSetting)
        // Defaults cover keys read before any fetch completes, such as enable_ads in startAds.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // The listener runs on success or failure alike, so AdmobManager.loadConfig is called in
        // both cases. Binding it to this activity drops the callback once the activity stops.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(
                this,
            ) {
                Log.e("ads.dbg", "LoadRemoteConfig OK")
                AdmobManager.getInstance().loadConfig()
            }
        // Updates pushed after startup are activated here, so later reads see them without another
        // fetch.
        remoteConfig.addOnConfigUpdateListener(ConfigUpdateListener(remoteConfig))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("ads.dbg", "SplashBaseActivity onCreate")

    }

    /**
     * Called by startAds as the last step of every path through start.
     */
    abstract fun proceedToMain()

    class ConfigUpdateListener(private val remoteConfig: FirebaseRemoteConfig) :
        OnConfigUpdateListener {
        override fun onUpdate(configUpdate: ConfigUpdate) {
            remoteConfig.activate()
                .addOnCompleteListener {
                    // nothing
                }
        }

        override fun onError(error: RemoteConfigException) {
        }
    }
}
