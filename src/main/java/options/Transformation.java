package options;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms a resource; also usable as a cache {@link Key}.
 */
public interface Transformation extends Key {

    /**
     * Returns the transformed resource. MultiTransformation feeds each result into the next
     * transformation.
     */
    Resource transform(Context context, Resource defValue, int begin, int end);
}
