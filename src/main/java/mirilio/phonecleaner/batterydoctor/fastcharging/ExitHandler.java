package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.app.Activity;

import app.telridex.ExitScreen;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;

/**
 * Exit of the old home screen: plays the goodbye screen, which finishes the activity.
 */
public class ExitHandler {
    private final ExitScreen exitScreen;

    public ExitHandler(Activity activity, AdConfig adConfig, FontManager fontManager) {
        this.exitScreen = new ExitScreen(activity, fontManager);
    }

    public void handleExit() {
        exitScreen.start();
    }
}
