package cache.options;

/**
 * A file encoder picked by EncoderProvider for a given set of options.
 */
public interface Encoder extends FileEncoder {
}
