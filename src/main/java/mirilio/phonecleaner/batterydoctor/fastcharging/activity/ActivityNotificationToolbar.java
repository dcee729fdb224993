/*
 * Settings screen where the user picks what the toolbar notification shows (battery percentage,
 * RAM percentage or an icon) and its theme (default, light or dark). Each choice is saved as a
 * float under KEY_NOTIFICATION_ICON_TYPE or KEY_NOTIFICATION_THEME_TYPE in BatteryDatabase.
 * updateCheckIcons then redraws the radio marks and the preview background from the stored values,
 * and a broadcast with action SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE goes to any receiver for
 * that action. settings is opened in onCreate and closed and cleared in onDestroy.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.FontManager;

import app.bellafen.BatteryDatabase;

import ads.BaseAdActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityNotificationToolbar extends BaseAdActivity {

    /**
     * Created in onCreate before updateCheckIcons first reads it, and set to null in onDestroy.
     * The click listener and updateCheckIcons both dereference it.
     */
    private BatteryDatabase settings;

    /**
     * One listener serves all seven buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                ActivityNotificationToolbar.this.finish();
            } else {
                // Each case saves its value, redraws from the stored settings and then broadcasts,
                // so the screen shows what was saved before receivers react. Ids not listed do
                // nothing. Icon type codes are 0 for battery percentage, 1 for RAM percentage and
                // 2 for the icon option.
                switch (id) {
                    case R.id.btn_type_battery_percentage:
                        settings.saveFloat("KEY_NOTIFICATION_ICON_TYPE", 0.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;

                    case R.id.btn_type_icon:
                        settings.saveFloat("KEY_NOTIFICATION_ICON_TYPE", 2.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;

                    case R.id.btn_type_ram_percentage:
                        settings.saveFloat("KEY_NOTIFICATION_ICON_TYPE", 1.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;

                    // Theme codes are 0 for default, 1 for light and 2 for dark.
                    case R.id.btn_themes_dark:
                        settings.saveFloat("KEY_NOTIFICATION_THEME_TYPE", 2.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;

                    case R.id.btn_themes_default:
                        settings.saveFloat("KEY_NOTIFICATION_THEME_TYPE", 0.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;

                    case R.id.btn_themes_light:
                        settings.saveFloat("KEY_NOTIFICATION_THEME_TYPE", 1.0f);
                        updateCheckIcons();
                        sendToolbarUpdateBroadcast();
                        return;
                }
            }
        }
    };

    /**
     * Bold goes to the screen title and regular to every label and preview text.
     */
    private void applyTextFonts() {
        FontManager ft = new FontManager(this);
        ft.applyProductSansBold(findViewById(R.id.tv_title));
        ft.applyProductSansRegular(findViewById(R.id.tv_title_themes_notify_type));
        ft.applyProductSansRegular(findViewById(R.id.tv_title_icon_notify_type));
        ft.applyProductSansRegular(findViewById(R.id.tv_type_battery_percentage));
        ft.applyProductSansRegular(findViewById(R.id.tv_type_ram_percentage));
        ft.applyProductSansRegular(findViewById(R.id.tv_type_type_ico));
        ft.applyProductSansRegular(findViewById(R.id.tv_clean));
        ft.applyProductSansRegular(findViewById(R.id.tv_boost));
        ft.applyProductSansRegular(findViewById(R.id.tv_ram));
        ft.applyProductSansRegular(findViewById(R.id.cpu));
        ft.applyProductSansRegular(findViewById(R.id.tv_battery_level));
        ft.applyProductSansRegular(findViewById(R.id.tv_battery));
        ft.applyProductSansRegular(findViewById(R.id.tv_manage));
    }

    /**
     * The back and theme buttons are material FrameLayouts and the type buttons are
     * RelativeLayouts. The generic findViewById casts on assignment, so a layout using other view
     * classes for these ids throws ClassCastException here.
     */
    private void setupClickListeners() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        RelativeLayout btnTypeBatteryPercentage = findViewById(R.id.btn_type_battery_percentage);
        RelativeLayout btnTypeRamPercentage = findViewById(R.id.btn_type_ram_percentage);
        RelativeLayout btnTypeIcon = findViewById(R.id.btn_type_icon);
        FrameLayout btnThemesDefault = findViewById(R.id.btn_themes_default);
        FrameLayout btnThemesLight = findViewById(R.id.btn_themes_light);
        FrameLayout btnThemesDark = findViewById(R.id.btn_themes_dark);

        btnBack.setOnClickListener(clickListener);
        btnTypeBatteryPercentage.setOnClickListener(clickListener);
        btnTypeRamPercentage.setOnClickListener(clickListener);
        btnTypeIcon.setOnClickListener(clickListener);
        btnThemesDefault.setOnClickListener(clickListener);
        btnThemesLight.setOnClickListener(clickListener);
        btnThemesDark.setOnClickListener(clickListener);
    }

    private void applyWindowStyle() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    /**
     * Implicit broadcast with only an action set, so it sets no target package or permission.
     */
    private void sendToolbarUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("SUPER_CLEANER_TOOLBAR_NOTIFICATION_UPDATE");
        sendBroadcast(intent);
    }

    public void updateCheckIcons() {
        // The float is truncated to int, so 1.0f becomes 1. Any value other than 0 or 1 marks the
        // icon option.
        int colorTypeNotify = (int) settings.getFloat("KEY_NOTIFICATION_ICON_TYPE");
        if (colorTypeNotify == 0) {
            ((ImageView) findViewById(R.id.img_check_battery_percentage)).setImageResource(R.drawable.ic_radio_button_checked);
            ((ImageView) findViewById(R.id.img_check_ram_percentage)).setImageResource(R.drawable.ic_radio_button_unchecked);
            ((ImageView) findViewById(R.id.img_check_type_icon)).setImageResource(R.drawable.ic_radio_button_unchecked);
        } else if (colorTypeNotify == 1) {
            ((ImageView) findViewById(R.id.img_check_battery_percentage)).setImageResource(R.drawable.ic_radio_button_unchecked);
            ((ImageView) findViewById(R.id.img_check_ram_percentage)).setImageResource(R.drawable.ic_radio_button_checked);
            ((ImageView) findViewById(R.id.img_check_type_icon)).setImageResource(R.drawable.ic_radio_button_unchecked);
        } else {
            ((ImageView) findViewById(R.id.img_check_battery_percentage)).setImageResource(R.drawable.ic_radio_button_unchecked);
            ((ImageView) findViewById(R.id.img_check_ram_percentage)).setImageResource(R.drawable.ic_radio_button_unchecked);
            ((ImageView) findViewById(R.id.img_check_type_icon)).setImageResource(R.drawable.ic_radio_button_checked);
        }

        // Same truncation as the icon type, for example 2.0f becomes 2.
        int colorThemesType = (int) settings.getFloat("KEY_NOTIFICATION_THEME_TYPE");
        // Unlike the icon type, a value outside 0 to 2 changes nothing, so the layout's default
        // marks and background remain.
        if (colorThemesType == 0) {

            findViewById(R.id.img_check_themes_notify_type_color_default).setVisibility(View.VISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_light).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_dark).setVisibility(View.INVISIBLE);

            findViewById(R.id.view_toolbar_notify_type).setBackgroundResource(R.drawable.notification_trans_shape);

        } else if (colorThemesType == 1) {

            findViewById(R.id.img_check_themes_notify_type_color_default).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_light).setVisibility(View.VISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_dark).setVisibility(View.INVISIBLE);

            findViewById(R.id.view_toolbar_notify_type).setBackgroundResource(R.drawable.notification_light_shape);

        } else if (colorThemesType == 2) {

            findViewById(R.id.img_check_themes_notify_type_color_default).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_light).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_check_themes_notify_type_color_dark).setVisibility(View.VISIBLE);

            findViewById(R.id.view_toolbar_notify_type).setBackgroundResource(R.drawable.notification_dark_shape);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_toolbar);

        // Must come before updateCheckIcons below, which reads it at once.
        settings = new BatteryDatabase(this);

        setupClickListeners();

        applyWindowStyle();

        applyTextFonts();

        // Initial draw from the stored values, so the screen opens showing the saved choices.
        updateCheckIcons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after the base teardown, and skipped when onCreate never assigned it.
        if (settings != null) {
            settings.closeDatabase();
            settings = null;
        }
        // Runtime.gc only asks the VM to collect and does not guarantee it.
        Runtime.getRuntime().gc();

    }
}
