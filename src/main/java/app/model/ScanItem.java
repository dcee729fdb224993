/*
 * Record for one scanned file whose perceptual hash is kept both as a '0'/'1' string and as 64-bit
 * words. Only the full constructor derives the words, through toBitWords, so an object built with
 * the no-argument constructor has both hash and binaryHash null.
 */
package app.model;

public class ScanItem {
    public transient double score = -1;
    public boolean hidden;
    // file path
    public String path;
    // perceptual hash as a '0'/'1' string, and packed by toBitWords
    public String hash;
    public long fileSize;
    public int width;
    public int height;
    public int category;
    public int priority;
    public long lastModified;
    public boolean selected;
    public long[] binaryHash;
    public boolean checked;
    // the one of its duplicate group to keep
    public boolean isBest;

    /**
     * Packs the bits most-significant first, 64 per word, and pads the last word with zeros on the
     * right. A 70-character string gives ceil(70/64) = 2 words, and the second word holds its 6
     * bits at the top followed by 58 zeros. An empty string yields an empty array. Any character
     * other than '0' or '1' makes parseUnsignedLong throw, while a leading '1' is accepted.
     */
    public static long[] toBitWords(String bit) {
        int bitsCount = (int) Math.ceil((double) bit.length() / Long.SIZE);
        long[] bits = new long[bitsCount];

        for (int i = 0; i < bits.length; i++) {
            String substring = bit.substring(i * Long.SIZE, Math.min((i + 1) * Long.SIZE, bit.length()));

            StringBuilder newSubString = new StringBuilder(substring);

            while (newSubString.length() < Long.SIZE) {
                newSubString.append("0");
            }

            bits[i] = Long.parseUnsignedLong(newSubString.toString(), 2);
        }

        return bits;
    }

    public long getTimestamp() {
        return lastModified;
    }

    public ScanItem() {

    }

    public ScanItem(String name, String bit, long size, int category, int priority, long timestamp) {
        this.path = name;
        this.hash = bit;
        this.binaryHash = toBitWords(bit);
        this.fileSize = size;
        this.category = category;
        this.priority = priority;
        this.lastModified = timestamp;
        this.selected = false;
    }
}
