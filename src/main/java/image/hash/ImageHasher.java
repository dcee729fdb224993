/*
 * Makes a perceptual image hash. The bitmap is scaled to 32×32, turned into luminance, and run
 * through a 2-D cosine transform. The 8×8 lowest-frequency coefficients become a string of '0' and
 * '1' characters by comparing each one with their mean.
 */
package image.hash;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class ImageHasher {

    // Two-dimensional discrete cosine transform of a square matrix
    private static double[][] dct2d(double[][] matrix) {
        // Direct quadruple loop: at size 32 that is 1,048,576 inner steps, each with two cosine
        // calls.
        int size = matrix.length;
        double[][] dct = new double[size][size];

        for (int u = 0; u < size; u++) {
            for (int v = 0; v < size; v++) {
                double sum = 0.0;
                for (int x = 0; x < size; x++) {
                    for (int y = 0; y < size; y++) {
                        sum += Math.cos(((2 * x + 1) * u * Math.PI) / (2 * size)) *
                                Math.cos(((2 * y + 1) * v * Math.PI) / (2 * size)) *
                                matrix[x][y];
                    }
                }

                double cu = (u == 0) ? 1 / Math.sqrt(2) : 1;
                double cv = (v == 0) ? 1 / Math.sqrt(2) : 1;
                dct[u][v] = cu * cv * 0.25 * sum;
            }
        }

        return dct;
    }

    // One bit per coefficient, skipping the DC term: "1" when above the mean of the others
    private static StringBuilder toBitString(int size, double[][] dctCoefficients) {
        double avg = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (i != 0 || j != 0) {
                    avg += dctCoefficients[i][j];
                }
            }
        }
        // For size 8 the mean is taken over 63 coefficients, the DC term being left out.
        avg /= (size * size - 1);

        StringBuilder binaryString = new StringBuilder();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (i != 0 || j != 0) {
                    if (dctCoefficients[i][j] > avg) {
                        binaryString.append("1");
                    } else {
                        binaryString.append("0");
                    }
                }
            }
        }

        return binaryString;
    }

    public static String computeHash(Bitmap bitmap) {
        int SIZE = 32;
        int SMALL_SIZE = 8;

        // Scaling with filter false picks nearest pixels and ignores aspect ratio.
        Bitmap img = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, false);

        // Luminance of each pixel
        double[][] a = new double[SIZE][SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int p = img.getPixel(x, y);
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                // Uses the standard BT.601 luma weights; the first index is the column.
                a[x][y] = 0.299 * r + 0.587 * g + 0.114 * b;
            }
        }

        double[][] coeffs2 = dct2d(a);

        // Only the top-left 8×8 of the 32×32 coefficients are read, giving a 63-character string.
        return toBitString(SMALL_SIZE, coeffs2).toString();
    }
}
