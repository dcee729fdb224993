/*
 * Finds the six per-category rows of a scan screen in the activity's current layout: system cache,
 * app cache, APK, ad cache, download and bin. Each row has a size label, a circular loading view
 * and a check image, and the getters hand these out so other code can fill in sizes and toggle
 * progress. A fade-out animation is loaded for each check image, and startAnimations plays all six
 * together. The constructor does every lookup at once, so the activity's content view must already
 * be set, or each field is null and later calls on it fail.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.clean;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.CircularLoadingView;

public class CacheScanViews {

    /**
     * Source of every findViewById lookup and the context used to inflate the animations.
     */
    private final AppCompatActivity activity;
    private TextView sizeSystemCache, sizeAppCache, sizeApk, sizeAdCache, sizeDownload, sizeBin;
    private CircularLoadingView scanSystemCache, scanAppCache, scanApk, scanAdCache, scanDownload, scanBin;
    private ImageView checkSystemCache, checkAppCache, checkApk, checkAdCache, checkDownload, checkBin;
    /**
     * Six separate Animation objects are inflated from the same resource, so each check image runs
     * its own instance with its own timing state.
     */
    private Animation fadeSystemCache, fadeAppCache, fadeApk, fadeAdCache,  fadeDownload, fadeBin;


    /**
     * Package-private, so only code in this package builds it; all views and animations are
     * resolved here, once, and never refreshed.
     */
    CacheScanViews(AppCompatActivity activity){
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        sizeSystemCache = activity.findViewById(R.id.tv_size_system_cache);
        sizeAppCache = activity.findViewById(R.id.tv_size_app_cache);
        sizeApk = activity.findViewById(R.id.tv_size_apk);
        sizeAdCache = activity.findViewById(R.id.tv_size_ad_cache);
        sizeDownload = activity.findViewById(R.id.tv_size_download);
        sizeBin = activity.findViewById(R.id.tv_size_bin);

        scanSystemCache = activity.findViewById(R.id.pgb_scanning_system_cache);
        scanAppCache = activity.findViewById(R.id.pgb_scanning_app_cache);
        scanApk = activity.findViewById(R.id.pgb_scanning_apk);
        scanAdCache = activity.findViewById(R.id.pgb_scanning_ad_cache);
        scanDownload = activity.findViewById(R.id.pgb_scanning_download);
        scanBin = activity.findViewById(R.id.pgb_scanning_bin);

        checkSystemCache = activity.findViewById(R.id.img_scanned_system_cache);
        checkAppCache = activity.findViewById(R.id.img_scanned_app_cache);
        checkApk = activity.findViewById(R.id.img_scanned_apk);
        checkAdCache = activity.findViewById(R.id.img_scanned_ad_cache);
        checkDownload = activity.findViewById(R.id.img_scanned_download);
        checkBin = activity.findViewById(R.id.img_scanned_bin);

        // Each loadAnimation call inflates a fresh Animation object.
        fadeSystemCache = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeAppCache = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeApk = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeAdCache = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeDownload = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        fadeBin = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
    }

    /**
     * The getters return the cached view references directly, so callers change the live views on
     * screen.
     */
    public ImageView getCheckAdCache() { return checkAdCache; }

    public ImageView getCheckApk() {
        return checkApk;
    }

    public ImageView getCheckAppCache() {
        return checkAppCache;
    }

    public ImageView getCheckBin() {
        return checkBin;
    }

    public ImageView getCheckDownload() {
        return checkDownload;
    }

    public ImageView getCheckSystemCache() {
        return checkSystemCache;
    }

    public CircularLoadingView getScanAdCache() {
        return scanAdCache;
    }

    public CircularLoadingView getScanApk() {
        return scanApk;
    }

    public CircularLoadingView getScanAppCache() {
        return scanAppCache;
    }

    public CircularLoadingView getScanBin() {
        return scanBin;
    }

    public CircularLoadingView getScanDownload() {
        return scanDownload;
    }

    public CircularLoadingView getScanSystemCache() {
        return scanSystemCache;
    }

    public TextView getSizeAdCache() {
        return sizeAdCache;
    }

    public TextView getSizeApk() {
        return sizeApk;
    }

    public TextView getSizeAppCache() {
        return sizeAppCache;
    }

    public TextView getSizeBin() {
        return sizeBin;
    }

    public TextView getSizeDownload() {
        return sizeDownload;
    }

    public TextView getSizeSystemCache() {
        return sizeSystemCache;
    }

    /**
     * Fades out all six check images at the same moment; size labels and loading views are left as
     * they are. Calling it again restarts each animation.
     */
    public void startAnimations() {
        checkSystemCache.startAnimation(fadeSystemCache);
        checkAppCache.startAnimation(fadeAppCache);
        checkApk.startAnimation(fadeApk);
        checkAdCache.startAnimation(fadeAdCache);
        checkDownload.startAnimation(fadeDownload);
        checkBin.startAnimation(fadeBin);
    }
}
