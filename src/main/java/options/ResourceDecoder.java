package options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding data into resources.
 */

public interface ResourceDecoder {

    /**
     * Builds a Resource from the given data and options. Reading problems surface as IOException.
     */
    Resource decode(Object text, int begin, int end, Options json)
            throws IOException;

    /**
     * Returns true if this decoder handles the given data with the given options.
     */
    boolean handles(Object json, Options data) throws java.io.IOException;
}
