/*
 * Counts the differing bits between two long-array hashes with XOR and a per-word bit count.
 */
package image.hash;

public abstract class HammingDistance {
    public static int countDifferentBits(long[] hash1, long[] hash2) {
        int distance = 0;

        for (int i = 0; i < hash1.length; i++) {
            distance += Long.bitCount(hash1[i] ^ hash2[i]);
        }

        return distance;
    }
}
