// Stand-in for the "image_quality" JNI library (not in the repository) and its binding, which
// stood at this name in src/main/java (System.loadLibrary("image_quality") and a native
// analyzeRgbPixelsScore): the same call, computed in Java. The score is the variance of the
// Laplacian of the luminance, the usual sharpness measure: a blurred picture has weak edges and
// scores low (below 30 counts as blurry).
package mirilio.phonecleaner.batterydoctor.fastcharging.photocleaner.screenshot.utils;

public abstract class ImageQualityNative {

    public static float analyzeRgbPixelsScore(int[] pixels, int width, int height) {
        if (pixels == null || width < 3 || height < 3 || pixels.length < width * height) return 0f;
        double[] luma = new double[width * height];
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            luma[i] = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
        }
        double sum = 0, sumSq = 0;
        int n = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                // 4-neighbour Laplacian
                double lap = luma[i - 1] + luma[i + 1] + luma[i - width] + luma[i + width] - 4 * luma[i];
                sum += lap;
                sumSq += lap * lap;
                n++;
            }
        }
        double mean = sum / n;
        return (float) (sumSq / n - mean * mean);
    }
}
