/*
 * Lets the user pin one of six home-screen widgets from a screen of buttons, where each widget
 * type has two buttons. Every button shares one click listener that calls handleButtonClick, which
 * maps the pair of ids to a type index from 0 to 5. pinWidget turns that index into a provider
 * component and asks the launcher to pin it. onCreate must set the layout before
 * bindClickListeners looks up views. The AppUtils hide-full-dialog flag is set false when a pin is
 * requested and true in onDestroy.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.BatteryWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.CPUWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.Device2WidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.DeviceWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.RamWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.StorageWidgetProvider;

public class ActivityWidget extends BaseAdActivity
{

    /**
     * Maps the type index to its provider class and asks the launcher to pin that widget, with no
     * extras and no callback, so nothing reports back here whether the user accepted.
     */
    private void pinWidget(final int type)
    {
        AppUtils.setHideFullDialog(false);

        AppWidgetManager myAppWidgetManager = AppWidgetManager.getInstance(ActivityWidget.this);
        ComponentName myProvider = null;

        switch (type)
        {
            // Although default is written first, it still matches only values no case names, so an
            // index such as 7 or -1 pins the battery widget.
            default: // battery
                myProvider = new ComponentName(this, BatteryWidgetProvider.class);
                break;
            case 1: // ram
                myProvider = new ComponentName(this, RamWidgetProvider.class);
                break;
            case 2: // storage
                myProvider = new ComponentName(this, StorageWidgetProvider.class);
                break;
            case 3: // cpu
                myProvider = new ComponentName(this, CPUWidgetProvider.class);
                break;
            case 4: // device
                myProvider = new ComponentName(this, DeviceWidgetProvider.class);
                break;
            case 5: // device 2
                myProvider = new ComponentName(this, Device2WidgetProvider.class);
                break;
        }

        // The pin-request API exists only from API 26. On older systems the method returns
        // silently with no message, so the button appears to do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Launchers may decline pinning support, and in that case only a short toast is shown.
            if (myAppWidgetManager.isRequestPinAppWidgetSupported())
                myAppWidgetManager.requestPinAppWidget(myProvider, null, null);
            else
                Toast.makeText(this, "The device does not support adding widgets automatically!", Toast.LENGTH_SHORT).show();
        }
    }

    //======================================
    // ON EVENTS
    //======================================

    View.OnClickListener clickListener = view -> handleButtonClick(view);

    //======================================
    // HELPER
    //======================================

    private void handleButtonClick(View view)
    {
        // Ids that are not listed below fall through every branch, so the click is ignored.
        int id = view.getId();
        if (id == R.id.btn_back)
            finish();
        else if (id == R.id.btn_widget_battery || id == R.id.btn_widget_battery_2)
            pinWidget(0);
        else if (id == R.id.btn_widget_ram || id == R.id.btn_widget_ram_2)
            pinWidget(1);
        else if (id == R.id.btn_widget_storage || id == R.id.btn_widget_storage_2)
            pinWidget(2);
        else if (id == R.id.btn_widget_cpu || id == R.id.btn_widget_cpu_2)
            pinWidget(3);
        else if (id == R.id.btn_widget_device_1 || id == R.id.btn_widget_device_1_2)
            pinWidget(4);
        else if (id == R.id.btn_widget_device_2 || id == R.id.btn_widget_device_2_2)
            pinWidget(5);
    }

    public void applyTitleStyle()
    {
        FontManager fm = new FontManager(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        fm.applyProductSansBold(tvTitle);
    }

    /**
     * Each widget type has two buttons bound to the same listener, and handleButtonClick treats
     * both of them as the same index.
     */
    public void bindClickListeners()
    {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);

        View btnBattery = findViewById(R.id.btn_widget_battery);
        View btnBattery2 = findViewById(R.id.btn_widget_battery_2);
        btnBattery.setOnClickListener(clickListener);
        btnBattery2.setOnClickListener(clickListener);

        View btnRam = findViewById(R.id.btn_widget_ram);
        View btnRam2 = findViewById(R.id.btn_widget_ram_2);
        btnRam.setOnClickListener(clickListener);
        btnRam2.setOnClickListener(clickListener);

        View btnStorage = findViewById(R.id.btn_widget_storage);
        View btnStorage2 = findViewById(R.id.btn_widget_storage_2);
        btnStorage.setOnClickListener(clickListener);
        btnStorage2.setOnClickListener(clickListener);

        View btnCpu = findViewById(R.id.btn_widget_cpu);
        View btnCpu2 = findViewById(R.id.btn_widget_cpu_2);
        btnCpu.setOnClickListener(clickListener);
        btnCpu2.setOnClickListener(clickListener);

        View btnDevice1 = findViewById(R.id.btn_widget_device_1);
        View btnDevice1_2 = findViewById(R.id.btn_widget_device_1_2);
        btnDevice1.setOnClickListener(clickListener);
        btnDevice1_2.setOnClickListener(clickListener);

        View btnDevice2 = findViewById(R.id.btn_widget_device_2);
        View btnDevice2_2 = findViewById(R.id.btn_widget_device_2_2);
        btnDevice2.setOnClickListener(clickListener);
        btnDevice2_2.setOnClickListener(clickListener);
    }

    /**
     * Paints the status and navigation bars in the app background colour and turns immersive mode
     * off before locking orientation.
     */
    public void initWindowStyle()
    {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    //======================================
    // OVERRIDE
    //======================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be in place first, because findViewById returns null before it is set
        // and the setOnClickListener calls would then throw.
        setContentView(R.layout.activity_widget);

        bindClickListeners();
        applyTitleStyle();
        initWindowStyle();
    }

    @Override
    public void onDestroy()
    {
        // Sets the flag back to true when the screen goes away, reversing the false written by
        // pinWidget.
        AppUtils.setHideFullDialog(true);
        super.onDestroy();
        // Requests a garbage collection after teardown. The JVM may ignore the request.
        Runtime.getRuntime().gc();
    }

}
