/*
 * A named option whose identity is its key alone. It holds a default value and an updater that
 * writes the key bytes and a value into a MessageDigest. Options looks up values by this key and
 * falls back to getValue().
 */
package cache.options;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option {
    private final String key;
    private final CacheKeyUpdater updater;
    private final Object value;
    /**
     * Encoded lazily from key with KeyDigestable.CHARSET. volatile lets other threads see the
     * array once it is set; a race only encodes it twice.
     */
    private volatile byte[] keyBytes;

    public interface CacheKeyUpdater {
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }

    private Option(String key, Object value, CacheKeyUpdater updater) {
        // The key must be non-empty and the updater non-null, or Preconditions throws.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (CacheKeyUpdater) Preconditions.checkNotNull(updater);
    }

    public static Option of(String key, Object value, CacheKeyUpdater updater) {
        return new Option(key, value, updater);
    }

    // Atualizador que não altera o digest.
    private static final CacheKeyUpdater EMPTY_UPDATER = new CacheKeyUpdater() {
        @Override
        public void update(byte[] keyBytes, Object obj, MessageDigest messageDigest) {
        }
    };

    private static CacheKeyUpdater emptyUpdater() {
        return EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(KeyDigestable.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Options built by ofKey and ofKeyValue add nothing to a digest.
     */
    public static Option ofKey(String key) {
        return new Option(key, null, emptyUpdater());
    }

    public static Option ofKeyValue(String key, Object value) {
        return new Option(key, value, emptyUpdater());
    }

    public Object getValue() {
        return value;
    }

    /**
     * Compares keys only, so two options with the same key but different defaults or updaters are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            Option option = (Option) obj;
            return key.equals(option.key);
        }
        return false;
    }

    public void updateDigest(Object obj, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), obj, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }
}
