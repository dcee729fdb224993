/*
 * Loads the image_quality native library on class initialisation and exposes its RGB pixel scoring
 * call.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.utils;

public abstract class ImageQualityNative {
    static {
        System.loadLibrary("image_quality");
    }

    public static native float analyzeRgbPixelsScore(int[] pixels, int width, int height);
}
