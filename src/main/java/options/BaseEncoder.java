package options;

/**
 * Supertype of {@link EncoderProvider}. The copied Glide code declares no members on it.
 */
public interface BaseEncoder {
}
