/*
 * Checks ImageHasher.computeHash on synthetic grey gradients. The same picture at 128 and 64
 * pixels must differ in at most 3 hash bits, and its inverse in more than 20. The bits are
 * compared by HammingDistance after words packs each hash string into a long.
 */
package image.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The duplicate-photo rule: the same picture at another size hashes alike, another picture does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageHasherTest {

    private static Bitmap gradient(int size, boolean inverted) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Brightness rises from left to right, and the lower half is shifted by 80,
                // wrapping mod 256; for example, at size 128, x 64 in the lower half gives
                // 64*255/128 = 127, plus 80 = 207.
                int v = (x * 255 / size + (y < size / 2 ? 0 : 80)) % 256;
                if (inverted) v = 255 - v;
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return bitmap;
    }

    /**
     * Character i of the string becomes bit i; the 63-character hash fits in one 64-bit long.
     */
    private static long[] words(String bits) {
        long[] out = new long[1];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') out[0] |= 1L << i;
        }
        return out;
    }

    @Test
    public void sameImageAtTwoSizesMatchesAndAnotherDiffers() {
        String big = ImageHasher.computeHash(gradient(128, false));
        String small = ImageHasher.computeHash(gradient(64, false));
        String other = ImageHasher.computeHash(gradient(128, true));

        assertEquals(63, big.length());
        assertTrue(HammingDistance.countDifferentBits(words(big), words(small)) <= 3);
        assertTrue(HammingDistance.countDifferentBits(words(big), words(other)) > 20);
    }
}
