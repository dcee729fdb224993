/*
 * Shows a promotional card inside a host activity, with every text, color, image and target URI
 * read from Firebase Remote Config under the key fields below. The constructor hides the card.
 * When the enable flag is true, scheduleShow posts showCard for three seconds later. showCard
 * binds the texts and colors, fades the card in and, only after the fade ends, loads up to three
 * images with Glide at the views' measured sizes. A click opens the configured URI in a new task
 * and, if configured, hides the card again.
 */
package app.telridex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import app.util.AppUtils;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.RoundImageView;

public class IhaCard {
    FontManager fontManager;
    View cardView;

    /**
     * Remote Config keys; for a key with no value, getBoolean returns false and getString an empty
     * string, so an unset enable flag keeps the card from being scheduled at all.
     */
    public final String enableKey = "key_iha_enable";
    public final String bgUriKey = "key_iha_bg_uri";
    public final String iconUriKey = "key_iha_icon_uri";
    public final String appNameKey = "key_iha_app_name";
    public final String appNameColorKey = "key_iha_app_name_color";
    public final String promotionKey = "key_iha_promotion";
    public final String ctaTextKey = "key_iha_cta_text";
    public final String ctaTextColorKey = "key_iha_cta_text_color";
    public final String ctaBgUriKey = "key_iha_cta_bg_uri";
    public final String appUriKey = "key_iha_app_uri";
    public final String hideAfterClickedKey = "key_iha_hide_after_clicked";
    AppCompatActivity activity;

    public IhaCard(AppCompatActivity activity, FontManager fontManager) {
        this.activity = activity;
        this.fontManager = fontManager;
        // The activity must already have a layout containing card_iha, or this call fails. The
        // card stays hidden until showCard makes it visible.
        cardView = activity.findViewById(R.id.card_iha);
        cardView.setVisibility(View.GONE);
    }


    public void scheduleShow() {
        boolean showCard = FirebaseRemoteConfig.getInstance().getBoolean(enableKey);
        if (showCard) {
            // A no-argument Handler binds to the calling thread's looper, so scheduleShow must run
            // on a looper thread such as the main thread. The pending callback keeps this card,
            // and through it the activity, referenced for the 3000 ms delay.
            new Handler().postDelayed(this::showCard, 3000);
        }
    }

    private void onCardClicked(View v) {
        AppUtils.setHideFullDialog(false);
        String packageName = FirebaseRemoteConfig.getInstance().getString(appUriKey);
        // The configured string is parsed as-is and handed to ACTION_VIEW, so the system picks
        // whichever app handles that URI; NEW_TASK lets it open as a separate task.
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(activity, intent);

        boolean hideCard = FirebaseRemoteConfig.getInstance().getBoolean(hideAfterClickedKey);
        if(hideCard){
            cardView.setVisibility(View.GONE);
        }
        // The hide-full-dialog flag is set to false again 2000 ms after the click, as well as
        // before the intent is started.
        new Handler().postDelayed(() -> AppUtils.setHideFullDialog(false), 2000);
    }

    private void showCard() {
        // Texts are bound before the card becomes visible, so the fade-in already shows them.
        bindTexts();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Images load only after the fade has finished, when the card has been laid out
                // and getWidth/getHeight in loadImages return real sizes for Glide's override.
                loadImages();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        cardView.setVisibility(View.VISIBLE);
        cardView.startAnimation(animation);

        // The listener is attached each time showCard runs; assigning it again simply replaces the
        // previous one.
        activity.findViewById(R.id.card_iha).setOnClickListener(this::onCardClicked);
    }

    private void bindTexts() {
        TextView tvAppName = activity.findViewById(R.id.tv_iha_app_name);
        TextView tvPromotion = activity.findViewById(R.id.tv_iha_promotion);
        TextView tvCTA = activity.findViewById(R.id.tv_iha_cta);
        fontManager.applyProductSansBold(tvAppName);
        fontManager.applyProductSansRegular(tvPromotion);
        fontManager.applyProductSansBold(tvCTA);

        String appName = FirebaseRemoteConfig.getInstance().getString(appNameKey);
        String promotion = FirebaseRemoteConfig.getInstance().getString(promotionKey);
        String ctaText = FirebaseRemoteConfig.getInstance().getString(ctaTextKey);

        tvAppName.setText(appName);
        tvPromotion.setText(promotion);
        tvCTA.setText(ctaText);

        // get text color
        String appNameColor = FirebaseRemoteConfig.getInstance().getString(appNameColorKey);
        String ctaTextColor = FirebaseRemoteConfig.getInstance().getString(ctaTextColorKey);

        // Both color keys must hold strings Color.parseColor accepts, such as #RRGGBB; anything
        // else, including an empty value, makes it throw. The promotion text reuses the app-name
        // color.
        tvAppName.setTextColor(Color.parseColor(appNameColor));
        tvPromotion.setTextColor(Color.parseColor(appNameColor));
        tvCTA.setTextColor(Color.parseColor(ctaTextColor));
    }


    private void loadImages() {
        RoundImageView imgBg = activity.findViewById(R.id.img_iha_bg);
        RoundImageView imgIcon = activity.findViewById(R.id.img_iha_icon);
        RoundImageView imgCtaBg = activity.findViewById(R.id.img_iha_cta_bg);

        String bgUri = FirebaseRemoteConfig.getInstance().getString(bgUriKey);
        // An empty URI skips that image and leaves whatever drawable the layout gave the view. The
        // same rule applies to the icon and the CTA background below.
        if (!bgUri.isEmpty()) {
            int heightBg = imgBg.getHeight();
            int widthBg = imgBg.getWidth();
            Glide
                    .with(activity)
                    .load(Uri.parse(bgUri))
                    .override(widthBg, heightBg)
                    .centerCrop()
                    .into(imgBg);
        }

        String iconUri = FirebaseRemoteConfig.getInstance().getString(iconUriKey);
        if (!iconUri.isEmpty()) {
            // getDimension returns pixels as a float; the cast truncates it, and the same value
            // gives a square size for the icon request.
            int iconSize = (int) imgBg.getContext().getResources().getDimension(R.dimen.card_iha_icon_width);
            Glide
                    .with(activity)
                    .load(Uri.parse(iconUri))
                    .override(iconSize, iconSize)
                    .centerCrop()
                    .into(imgIcon);
        }

        String ctaBgUri = FirebaseRemoteConfig.getInstance().getString(ctaBgUriKey);
        if (!ctaBgUri.isEmpty()) {
            int heightCta = imgCtaBg.getHeight();
            int widthCta = imgCtaBg.getWidth();
            Glide
                    .with(activity)
                    .load(Uri.parse(ctaBgUri))
                    .override(widthCta, heightCta)
                    .centerCrop()
                    .into(imgCtaBg);
        }
    }

    /**
     * A null intent returns without starting anything. The log line is written before that check,
     * so it appears even when nothing starts.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
