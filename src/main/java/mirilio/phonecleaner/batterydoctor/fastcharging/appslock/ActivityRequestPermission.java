/*
 * Shows a permission screen with a styled title. When launched with the PERMISSION_LOCK_SCREEN
 * extra set true, it opens the overlay-permission dialog.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.appslock;

import android.os.Bundle;
import android.widget.TextView;

import app.util.AppDialogs;
import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityRequestPermission extends BaseAdActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup, including one from super.onCreate, is caught and dropped,
        // leaving the screen as far as it got.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_request_permission);

            AppUtils.applyStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));

            FontManager fm = new FontManager(this);
            fm.applyProductSansBold((TextView) findViewById(R.id.tv_title));

            // If the extra is absent this is false, so no dialog is shown.
            boolean onlyLockScreenPermission = getIntent().getBooleanExtra("PERMISSION_LOCK_SCREEN", false);

            // Show permission dialog
            AppDialogs appDialogs = new AppDialogs(this, fm);
            
            if (onlyLockScreenPermission)
            	appDialogs.showOverlayPermission(true, null);
        }
        catch (Exception e) {}
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtils.setHideFullDialog(true);
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is false while the screen is resumed and set back to true in onDestroy.
        AppUtils.setHideFullDialog(false);
    }
}
