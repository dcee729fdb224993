package cache.options;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An object that feeds its identity into a cache key digest.
 */
public interface KeyDigestable {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
