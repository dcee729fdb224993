/*
 * Shows a language picker, remembers the user's choice, and switches the app's locale when the
 * choice is confirmed, with a native ad placed beside or below the list. onCreate reads the launch
 * mode from the intent, binds views, and highlights the current choice. Tapping a language only
 * updates selectedLanguage and the highlight. Confirming plays a chain of animations: the list
 * fades out, the locale is saved and applied, an "updating" view fades in, and after three seconds
 * the activity either finishes or returns to the list. The flags animationRunning, firstFadeDone
 * and secondFadeDone carry state between these callbacks.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import ads.BaseAdActivity;

import ads2.AdmobManager;

import ads3.AppPrefs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Runs in one of two modes chosen by the intent extra. In first-setup mode there is no back
 * button, back presses are ignored, and the activity finishes after a confirm. In the other mode
 * it works as a settings screen that returns to the list after a confirm.
 */
public class ActivityLanguage extends BaseAdActivity {
    private RelativeLayout mainLayout;
    private FrameLayout nativeAdCard;
    /**
     * Becomes true on the first call to showConfirmHints and is never reset, so the delayed
     * confirm button and the ad reload happen at most once per activity instance.
     */
    private boolean flowStarted;
    private View backButton;
    private View marginStart;
    private View rightControl;
    private View confirmView;
    private View languageList;
    private View languageInitView;
    /**
     * True from the start of a confirm until its fade-in ends; while it is set, updateSelection
     * leaves rightControl alone so the fading view is not shown again.
     */
    private boolean animationRunning;
    /**
     * Guards against repeat calls. The same fade-out animation is started on two views, so its end
     * callback may fire once for each view.
     */
    private boolean firstFadeDone;
    private boolean secondFadeDone;
    /**
     * Holds a code such as "en", "zh CN", or "NA" for the default entry. It stays empty in
     * first-setup mode until the user taps a language, and an empty value blocks confirming.
     */
    private String selectedLanguage = "";
    private BatteryDatabase languagePrefs;
    /**
     * Set from the intent extra "EXTRA_SETTING_FIRST_LANGUAGE"; when the extra is absent it stays
     * false and the screen acts as a settings page.
     */
    private boolean firstLanguageSetup = false;
    /**
     * Holds the delayed showConfirmButton post so that a confirm can cancel it before the button
     * appears.
     */
    private final Handler confirmHandler = new Handler();

    // Shared click listener for the language, back and confirm buttons
    View.OnClickListener clickListener = this::onLanguageClick;

    /**
     * Stores and applies the pending choice, then redraws the highlight from the stored value.
     * This is called while animationRunning is true, so rightControl keeps its fading state.
     */
    private void commitLanguage() {
        saveLanguage(selectedLanguage);
        updateSelection(AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA"));
    }

    /**
     * Starts the confirm sequence. The list and right control fade out, the locale is committed
     * when that fade ends, then the init view fades in. Three seconds after that, the activity
     * either finishes or shows the list again.
     */
    private void runConfirmAnimation() {
        // In first-setup mode nothing has been picked yet, so a toast asks for a selection instead
        // of running the sequence.
        if (selectedLanguage.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.select_language),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Stops any fade that is still playing from an earlier confirm before a new one
            // starts.
            languageList.clearAnimation();
            languageInitView.clearAnimation();
            // Both "done" flags are reset so the end callbacks of this run fire their bodies once
            // each.
            animationRunning = true;
            firstFadeDone = false;
            secondFadeDone = false;

            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (firstFadeDone) {
                        return;
                    }
                    firstFadeDone = true;
                    rightControl.clearAnimation();
                    // Records in languagePrefs that a language has been confirmed; this file only
                    // writes the flag and never reads it.
                    languagePrefs.saveBoolean("KEY_STATE_SHOWED_LANGUAGE_FIRST", true);
                    commitLanguage();
                    // Cancels the pending five-second showConfirmButton post and hides the confirm
                    // view, so it cannot appear after the choice is already made.
                    confirmHandler.removeCallbacksAndMessages(null);
                    confirmView.setVisibility(View.GONE);
                    Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Makes the fade-in end body run once per confirm, so only one
                            // three-second post is queued.
                            if (secondFadeDone) {
                                return;
                            }
                            secondFadeDone = true;
                            // Clears the flag before the delayed step, so later updateSelection
                            // calls can change rightControl again.
                            animationRunning = false;
                            (new Handler()).postDelayed(() -> fadeOutLanguageInit(), 3000L);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        // In first-setup mode the activity closes. Otherwise the list is shown
                        // again and the init view fades away, leaving the picker ready for another
                        // choice.
                        private void fadeOutLanguageInit() {
                            if (firstLanguageSetup) {
                                ActivityLanguage.this.finish();
                            } else {
                                languageList.clearAnimation();
                                languageInitView.clearAnimation();
                                languageList.setVisibility(View.VISIBLE);
                                Animation fadeOutInit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                                // The final visibility is set first and the fade-out plays over
                                // it, so the view ends up hidden when the fade completes.
                                languageInitView.setVisibility(View.INVISIBLE);
                                languageInitView.startAnimation(fadeOutInit);
                            }
                        }
                    });
                    // The view is made visible before the fade-in starts, so the animation is
                    // drawn and the view stays on screen afterwards.
                    languageInitView.setVisibility(View.VISIBLE);
                    languageInitView.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Visibility is set to GONE before starting the shared fade-out, so both views vanish
            // once it ends; its end callback then continues the chain.
            languageList.setVisibility(View.GONE);
            languageList.startAnimation(fadeOut);
            rightControl.setVisibility(View.GONE);
            rightControl.startAnimation(fadeOut);
        }
    }

    /**
     * Applies the bold face to the title and confirm label, and the regular face to the language
     * rows and init texts. Every view id used here must exist in activity_setting_language.
     */
    private void setupTextViews() {
        FontManager fontManager = new FontManager(this);

        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_title));

        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_default));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_en));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_vi));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_ja));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_de));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_zh_cn));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_zh_tw));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_fr));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_uk));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_ru));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_es));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_es_us));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_hi));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_pt));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_in));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_th));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_ko));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_tr));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_ar));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_it));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_ms));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_bn));

        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_confirm));

        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_language_init_name));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_language_init));
    }

    /**
     * Handles back, confirm, and the 22 language rows. A language tap only records the code, moves
     * the highlight, and starts the hint flow; nothing is stored until confirm.
     */
    private void onLanguageClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ar:
                selectedLanguage = "ar";
                updateSelection("ar");
                showConfirmHints();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_bn:
                selectedLanguage = "bn";
                updateSelection("bn");
                showConfirmHints();
                break;
            case R.id.btn_confirm:
                runConfirmAnimation();
                break;
            case R.id.btn_de:
                selectedLanguage = "de";
                updateSelection("de");
                showConfirmHints();
                break;
            case R.id.btn_default:
                // The default row uses the code "NA". applyLocale later maps it to the stored
                // KEY_LANGUAGE_DEFAULT value.
                selectedLanguage = "NA";
                updateSelection("NA");
                showConfirmHints();
                break;
            case R.id.btn_en:
                selectedLanguage = "en";
                updateSelection("en");
                showConfirmHints();
                break;
            case R.id.btn_es:
                selectedLanguage = "es";
                updateSelection("es");
                showConfirmHints();
                break;
            case R.id.btn_es_us:
                // Codes for a regional variant hold a language and a region separated by a space.
                // applyLocale splits on that space, so "es US" becomes language "es" with region
                // "US".
                selectedLanguage = "es US";
                updateSelection("es US");
                showConfirmHints();
                break;
            case R.id.btn_fr:
                selectedLanguage = "fr";
                updateSelection("fr");
                showConfirmHints();
                break;
            case R.id.btn_hi:
                selectedLanguage = "hi";
                updateSelection("hi");
                showConfirmHints();
                break;
            case R.id.btn_in:
                selectedLanguage = "in";
                updateSelection("in");
                showConfirmHints();
                break;
            case R.id.btn_it:
                selectedLanguage = "it";
                updateSelection("it");
                showConfirmHints();
                break;
            case R.id.btn_ja:
                selectedLanguage = "ja";
                updateSelection("ja");
                showConfirmHints();
                break;
            case R.id.btn_ko:
                selectedLanguage = "ko";
                updateSelection("ko");
                showConfirmHints();
                break;
            case R.id.btn_ms:
                selectedLanguage = "ms";
                updateSelection("ms");
                showConfirmHints();
                break;
            case R.id.btn_pt:
                selectedLanguage = "pt";
                updateSelection("pt");
                showConfirmHints();
                break;
            case R.id.btn_ru:
                selectedLanguage = "ru";
                updateSelection("ru");
                showConfirmHints();
                break;
            case R.id.btn_th:
                selectedLanguage = "th";
                updateSelection("th");
                showConfirmHints();
                break;
            case R.id.btn_tr:
                selectedLanguage = "tr";
                updateSelection("tr");
                showConfirmHints();
                break;
            case R.id.btn_uk:
                selectedLanguage = "uk";
                updateSelection("uk");
                showConfirmHints();
                break;
            case R.id.btn_vi:
                selectedLanguage = "vi";
                updateSelection("vi");
                showConfirmHints();
                break;
            case R.id.btn_zh_cn:
                selectedLanguage = "zh CN";
                updateSelection("zh CN");
                showConfirmHints();
                break;
            case R.id.btn_zh_tw:
                selectedLanguage = "zh TW";
                updateSelection("zh TW");
                showConfirmHints();
        }
    }

    /**
     * Fades the confirm view in; it is scheduled only from showConfirmHints and hidden again
     * during a confirm.
     */
    private void showConfirmButton() {
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.startAnimation(fadeIn);
    }

    /**
     * Must run before bindViews and updateSelection because it sets the mode and the initial
     * selection. languagePrefs is created here as well.
     */
    private void readIntentState() {
        languagePrefs = new BatteryDatabase(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            firstLanguageSetup = extras.getBoolean("EXTRA_SETTING_FIRST_LANGUAGE", false);
        }

        // In settings mode the stored language (fallback "NA") is preselected; in first-setup mode
        // the selection stays empty until the user taps a row.
        if (!firstLanguageSetup) {
            selectedLanguage = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
        }
    }

    /**
     * Runs on the first language tap or from the ad callback in setupConfirmDialog, whichever
     * comes first; later calls do nothing.
     */
    private void showConfirmHints() {
        if (!flowStarted) {
            flowStarted = true;
            // The confirm button is scheduled only in first-setup mode and only when both remote
            // config flags are true. It fades in after 5000 ms unless a confirm cancels it first.
            if (firstLanguageSetup && FirebaseRemoteConfig.getInstance().getBoolean("ActivityLanguage_show_ic") && FirebaseRemoteConfig.getInstance().getBoolean("ActivityLanguage_enable_confirm")) {
                confirmHandler.postDelayed(() -> showConfirmButton(), 5000L);
            }

            // When this remote flag is set, the native text slot is loaded again with the confirm
            // label. Its callback runs the same confirm sequence as the button.
            if (FirebaseRemoteConfig.getInstance().getBoolean("reload_language_native")) {
                AdmobManager.getInstance().loadNativeTextSlotOne(this,
                        "ActivityLanguage",
                        getString(R.string.confirm),
                        () -> {
                            runConfirmAnimation();
                        },
                        0);
            }
        }
    }

    /**
     * Changes the default Locale and this activity's resource configuration, then resets the five
     * texts that use translated strings. Nothing here recreates the activity, so only those texts
     * update right away.
     */
    public void applyLocale(String lang) {
        Locale locale;
        String defaultLanguage = AppPrefs.getStringWithDefault("KEY_LANGUAGE_DEFAULT", "NA");
        // "NA" means the default entry, which maps to the stored KEY_LANGUAGE_DEFAULT value. If
        // that value is empty, lang becomes the literal "NA" on the next check and is passed to
        // Locale as a single-part code.
        if (lang.equalsIgnoreCase("NA")) {
            lang = defaultLanguage;
        }

        if (lang.isEmpty()) {
            lang = "NA";
        }

        // Example: "zh TW" splits into ["zh", "TW"] and gives Locale("zh", "TW"), while "en" gives
        // one part and Locale("en").
        String[] parts = lang.split(" ");
        if (parts.length > 1) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(parts[0]);
        }

        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Updates the resources of the base context in place with the new locale; display metrics
        // are passed through unchanged.
        this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());
        ((TextView) this.findViewById(R.id.tv_title)).setText(R.string.language);
        ((TextView) this.findViewById(R.id.tv_default)).setText(R.string.language_default);
        ((TextView) this.findViewById(R.id.tv_confirm)).setText(R.string.confirm);
        ((TextView) this.findViewById(R.id.tv_language_init_name)).setText(R.string.language_name);
        ((TextView) this.findViewById(R.id.tv_language_init)).setText(R.string.updating_display_language);
    }

    /**
     * Registers an enabled callback, so the default back action of finishing the activity does not
     * run.
     */
    public void registerBackHandler() {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In first-setup mode back presses are swallowed, so the screen can only be left
                // by confirming.
                if (!ActivityLanguage.this.firstLanguageSetup) {
                    ActivityLanguage.this.finish();
                }

            }
        });
    }

    /**
     * Sets the header controls for the current mode and moves the highlight to the row matching
     * the selection. The code is compared ignoring case.
     */
    public void updateSelection(String selection) {
        String current = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
        // An empty stored value is treated as the default entry, "NA".
        if (current.isEmpty()) {
            current = "NA";
        }

        // In first-setup mode the back button is replaced by a start margin. rightControl is
        // dimmed to half opacity until a language is picked, for example 0.5 for "" and 1.0 for
        // "fr".
        if (firstLanguageSetup) {
            backButton.setVisibility(View.GONE);
            marginStart.setVisibility(View.VISIBLE);
            if (!animationRunning) {
                rightControl.setVisibility(View.VISIBLE);
                if (selection.isEmpty()) {
                    rightControl.setAlpha(0.5F);
                } else {
                    rightControl.setAlpha(1.0F);
                }
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            marginStart.setVisibility(View.GONE);
            if (!animationRunning) {
                // In settings mode the right control hides when the selection equals the stored
                // language. For example, with "en" stored, tapping English hides it and tapping
                // French shows it.
                if (current.equalsIgnoreCase(selection)) {
                    rightControl.setVisibility(View.GONE);
                } else {
                    rightControl.setVisibility(View.VISIBLE);
                }
            }
        }

        // All 22 rows are cleared first, so exactly one row stays selected for a known code and
        // none for an unknown one.
        findViewById(R.id.btn_default).setSelected(false);
        findViewById(R.id.btn_en).setSelected(false);
        findViewById(R.id.btn_vi).setSelected(false);
        findViewById(R.id.btn_ja).setSelected(false);
        findViewById(R.id.btn_de).setSelected(false);
        findViewById(R.id.btn_zh_cn).setSelected(false);
        findViewById(R.id.btn_zh_tw).setSelected(false);
        findViewById(R.id.btn_fr).setSelected(false);
        findViewById(R.id.btn_uk).setSelected(false);
        findViewById(R.id.btn_ru).setSelected(false);
        findViewById(R.id.btn_es).setSelected(false);
        findViewById(R.id.btn_es_us).setSelected(false);
        findViewById(R.id.btn_hi).setSelected(false);
        findViewById(R.id.btn_pt).setSelected(false);
        findViewById(R.id.btn_in).setSelected(false);
        findViewById(R.id.btn_th).setSelected(false);
        findViewById(R.id.btn_ko).setSelected(false);
        findViewById(R.id.btn_tr).setSelected(false);
        findViewById(R.id.btn_ar).setSelected(false);
        findViewById(R.id.btn_it).setSelected(false);
        findViewById(R.id.btn_ms).setSelected(false);
        findViewById(R.id.btn_bn).setSelected(false);
        if (selection.equalsIgnoreCase("NA")) {
            findViewById(R.id.btn_default).setSelected(true);
        } else if (selection.equalsIgnoreCase("en")) {
            findViewById(R.id.btn_en).setSelected(true);
        } else if (selection.equalsIgnoreCase("vi")) {
            findViewById(R.id.btn_vi).setSelected(true);
        } else if (selection.equalsIgnoreCase("ja")) {
            findViewById(R.id.btn_ja).setSelected(true);
        } else if (selection.equalsIgnoreCase("de")) {
            findViewById(R.id.btn_de).setSelected(true);
        } else if (selection.equalsIgnoreCase("zh CN")) {
            findViewById(R.id.btn_zh_cn).setSelected(true);
        } else if (selection.equalsIgnoreCase("zh TW")) {
            findViewById(R.id.btn_zh_tw).setSelected(true);
        } else if (selection.equalsIgnoreCase("fr")) {
            findViewById(R.id.btn_fr).setSelected(true);
        } else if (selection.equalsIgnoreCase("uk")) {
            findViewById(R.id.btn_uk).setSelected(true);
        } else if (selection.equalsIgnoreCase("ru")) {
            findViewById(R.id.btn_ru).setSelected(true);
        } else if (selection.equalsIgnoreCase("es")) {
            findViewById(R.id.btn_es).setSelected(true);
        } else if (selection.equalsIgnoreCase("es US")) {
            findViewById(R.id.btn_es_us).setSelected(true);
        } else if (selection.equalsIgnoreCase("hi")) {
            findViewById(R.id.btn_hi).setSelected(true);
        } else if (selection.equalsIgnoreCase("pt")) {
            findViewById(R.id.btn_pt).setSelected(true);
        } else if (selection.equalsIgnoreCase("in")) {
            findViewById(R.id.btn_in).setSelected(true);
        } else if (selection.equalsIgnoreCase("th")) {
            findViewById(R.id.btn_th).setSelected(true);
        } else if (selection.equalsIgnoreCase("ko")) {
            findViewById(R.id.btn_ko).setSelected(true);
        } else if (selection.equalsIgnoreCase("ar")) {
            findViewById(R.id.btn_ar).setSelected(true);
        } else if (selection.equalsIgnoreCase("tr")) {
            findViewById(R.id.btn_tr).setSelected(true);
        } else if (selection.equalsIgnoreCase("it")) {
            findViewById(R.id.btn_it).setSelected(true);
        } else if (selection.equalsIgnoreCase("ms")) {
            findViewById(R.id.btn_ms).setSelected(true);
        } else if (selection.equalsIgnoreCase("bn")) {
            findViewById(R.id.btn_bn).setSelected(true);
        }

    }

    /**
     * Looks up views and attaches the shared click listener. Must run before updateSelection,
     * setupTextViews and applyLocale, which use these fields or look up the same ids.
     */
    public void bindViews() {
        nativeAdCard = findViewById(R.id.card_native_ad);
        mainLayout = findViewById(R.id.view_language_main);
        // Runs as soon as nativeAdCard and mainLayout are assigned, because the layout pass reads
        // both.
        updateLayoutForOrientation();

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        marginStart = findViewById(R.id.view_margin_start);
        rightControl = findViewById(R.id.ln_right_control);
        confirmView = findViewById(R.id.view_confirm);
        // The confirm view starts hidden and appears only through showConfirmButton. The init view
        // starts invisible and appears only during a confirm.
        confirmView.setVisibility(View.GONE);
        languageList = findViewById(R.id.view_list_language);
        languageInitView = findViewById(R.id.view_language_init);
        languageInitView.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);

        RelativeLayout langDefault = findViewById(R.id.btn_default);
        RelativeLayout langEn = findViewById(R.id.btn_en);
        RelativeLayout langVi = findViewById(R.id.btn_vi);
        RelativeLayout langJa = findViewById(R.id.btn_ja);
        RelativeLayout langDe = findViewById(R.id.btn_de);
        RelativeLayout langZhCn = findViewById(R.id.btn_zh_cn);
        RelativeLayout langZhTw = findViewById(R.id.btn_zh_tw);
        RelativeLayout langFr = findViewById(R.id.btn_fr);
        RelativeLayout langUk = findViewById(R.id.btn_uk);
        RelativeLayout langRu = findViewById(R.id.btn_ru);
        RelativeLayout langEs = findViewById(R.id.btn_es);
        RelativeLayout langESUS = findViewById(R.id.btn_es_us);
        RelativeLayout langHi = findViewById(R.id.btn_hi);
        RelativeLayout langPt = findViewById(R.id.btn_pt);
        RelativeLayout langIn = findViewById(R.id.btn_in);
        RelativeLayout langTh = findViewById(R.id.btn_th);
        RelativeLayout langKo = findViewById(R.id.btn_ko);
        RelativeLayout langTr = findViewById(R.id.btn_tr);
        RelativeLayout langAr = findViewById(R.id.btn_ar);
        RelativeLayout langIt = findViewById(R.id.btn_it);
        RelativeLayout langMs = findViewById(R.id.btn_ms);
        RelativeLayout langBn = findViewById(R.id.btn_bn);

        langDefault.setOnClickListener(clickListener);
        langEn.setOnClickListener(clickListener);
        langVi.setOnClickListener(clickListener);
        langJa.setOnClickListener(clickListener);
        langDe.setOnClickListener(clickListener);
        langZhCn.setOnClickListener(clickListener);
        langZhTw.setOnClickListener(clickListener);
        langFr.setOnClickListener(clickListener);
        langUk.setOnClickListener(clickListener);
        langRu.setOnClickListener(clickListener);
        langEs.setOnClickListener(clickListener);
        langESUS.setOnClickListener(clickListener);
        langHi.setOnClickListener(clickListener);
        langPt.setOnClickListener(clickListener);
        langIn.setOnClickListener(clickListener);
        langTh.setOnClickListener(clickListener);
        langKo.setOnClickListener(clickListener);
        langTr.setOnClickListener(clickListener);
        langAr.setOnClickListener(clickListener);
        langIt.setOnClickListener(clickListener);
        langMs.setOnClickListener(clickListener);
        langBn.setOnClickListener(clickListener);
    }

    /**
     * When the system delivers a configuration change to this activity instead of recreating it,
     * the ad and content are laid out again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLayoutForOrientation();
    }

    /**
     * Order matters here. readIntentState sets the mode before the views are built, and bindViews
     * must assign the fields before setupTextViews and updateSelection use them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_language);
        applySystemBarColors();
        readIntentState();

        // Starts loading the native text slot early. Its second callback can begin the hint flow
        // even before the user taps a language.
        setupConfirmDialog();

        bindViews();
        setupTextViews();
        // Highlights the stored language in settings mode; in first-setup mode the selection is
        // empty, so no row is highlighted and rightControl is dimmed.
        updateSelection(selectedLanguage);
        registerBackHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Runtime.getRuntime().gc();
    }

    /**
     * Only first-setup mode re-applies the dimming on resume. The null check skips the work if the
     * views have not been bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rightControl != null) {
            if (!firstLanguageSetup) {
                return;
            }

            if (selectedLanguage.isEmpty()) {
                rightControl.setAlpha(0.5F);
            } else {
                rightControl.setAlpha(1.0F);
            }
        }

    }

    /**
     * Passes two callbacks to AdmobManager. The first runs the confirm sequence; the second starts
     * showConfirmHints, which flowStarted limits to one run.
     */
    public void setupConfirmDialog() {
        AdmobManager.getInstance().loadNativeTextSlotOneWithListener(this,
                "ActivityLanguage",
                getString(R.string.confirm),
                () -> {
                    runConfirmAnimation();
                },
                0,
                () -> {
                    showConfirmHints();
                }
        );

    }

    /**
     * Applies the locale to this activity's resources and relabels its texts before the new code
     * is written under KEY_LANGUAGE.
     */
    public void saveLanguage(String language) {
        String oldLanguage = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
        // The codes are compared ignoring case, so an unchanged choice (such as "en" or "zh CN") is
        // neither re-applied nor re-stored.
        if (!language.equalsIgnoreCase(oldLanguage)) {
            applyLocale(language);
            AppPrefs.putString("KEY_LANGUAGE", language);
        }
    }

    /**
     * Paints the status and navigation bars with the app background color, then calls the base
     * activity's immersive-mode and orientation setup.
     */
    public void applySystemBarColors() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Cấu hình layout chính + ô quảng cáo native dựa trên hướng màn hình và trạng thái mạng / quyền.
     */
    public void updateLayoutForOrientation() {
        try {
            boolean isNetworkConnected = AppUtils.isNetworkConnected(this);
            boolean hasPermissionIssue = AppUtils.shouldShowPermissionPrompt(this);

            // The ad takes space only when the network is connected and no permission prompt is
            // pending; this flag affects only the landscape width.
            boolean showNativeAd = isNetworkConnected && !hasPermissionIssue;

            int orientation = getResources().getConfiguration().orientation;
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int screenHeightPx = outMetrics.heightPixels;

            // Layout cho native ad
            RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) nativeAdCard.getLayoutParams();

            // In landscape the ad sits on the end side, as wide as the screen height in pixels. On
            // a 1080×2400 panel turned sideways, heightPixels is 1080, so the ad gets 1080 px.
            // With no ad the width is 0 and the content fills the row.
            if (isLandscape) {
                // Landscape: native ad nằm bên PHẢI
                adParams.width = showNativeAd
                        ? (int) (screenHeightPx)
                        : 0;
                adParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                // The params object is reused across orientation changes, so the rule from the
                // other orientation is removed before the new one is added; otherwise both rules
                // would remain.
                adParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                // Portrait: native ad nằm DƯỚI, cao bằng height của ad
                adParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                adParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // The updated params are set back on the ad card so the new size and rules are
            // applied.
            nativeAdCard.setLayoutParams(adParams);

            // Layout cho main content (phần chứa nội dung màn hình)
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // The content fills whatever the ad leaves, to its start in landscape or above it in
            // portrait, using the opposite rule-removal for the same reuse reason.
            if (isLandscape) {
                // Landscape: nằm bên TRÁI quảng cáo
                mainParams.removeRule(RelativeLayout.ABOVE);

                mainParams.addRule(RelativeLayout.START_OF, nativeAdCard.getId());
            } else {
                // Portrait: nằm TRÊN, bên dưới là quảng cáo
                mainParams.removeRule(RelativeLayout.START_OF);

                mainParams.addRule(RelativeLayout.ABOVE, nativeAdCard.getId());
            }
            mainLayout.setLayoutParams(mainParams);
        } catch (Exception e) {}
    }

}
