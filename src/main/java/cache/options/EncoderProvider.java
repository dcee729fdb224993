/*
 * A file encoder that can also supply an Encoder for given Options.
 */
package cache.options;

public interface EncoderProvider extends FileEncoder {
    Encoder getEncoder(Options options);
}
