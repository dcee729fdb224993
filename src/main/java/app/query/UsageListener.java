/*
 * Callback that receives the loaded list of app usage entries.
 */
package app.query;

import app.model.AppUsageInfo;

import java.util.ArrayList;

public interface UsageListener {
    void onLoaded(ArrayList<AppUsageInfo> usage);
}
