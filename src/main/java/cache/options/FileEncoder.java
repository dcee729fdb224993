/*
 * Encodes a data object into a file under given Options, returning a boolean.
 */
package cache.options;

import java.io.File;

public interface FileEncoder {
    boolean encode(Object data, File file, Options options);

}
