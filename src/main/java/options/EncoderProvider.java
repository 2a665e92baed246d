package options;

import com.bumptech.glide.load.Encoder;

/**
 * an interface used to get Encoders.
 *
 */
public interface EncoderProvider extends BaseEncoder {

    /**
     * Returns the encoder for the given options.
     */
    Encoder getEncoder(Options json);
}
