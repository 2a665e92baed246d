package options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * A transformation that applies several other {@link Transformation}s one after another.
 * The outputs of the first transformations are passed on as inputs to the subsequent transformations.
 * The order of the {@link Transformation}s matters.
 */
public class MultiTransformation implements Transformation {

    /**
     * A fixed-size list backed by the constructor's varargs array. Its order is the order of
     * application, of digest updates and of equality.
     */
    public final Collection<Transformation> transformations;

    /**
     * Constructs an {@link MultiTransformation} object containing
     * the specified non-empty list of {@link Transformation}s.
     *
     * @param transformations must contain at least one {@link Transformation}
     * @throws IllegalArgumentException when {@code transformations} is empty
     */
    public MultiTransformation(Transformation... transformations) {
        // An empty array is rejected here. A null array fails earlier with a NullPointerException
        // when length is read.
        if (transformations.length != 0) {
            // Arrays.asList does not copy, so later writes to the caller's array show through in
            // this list.
            this.transformations = Arrays.asList(transformations);
        } else {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // Each step's output becomes the next step's input. For the first step that is the
        // caller's resource.
        Resource previous = resource;
        for (Transformation transformation : transformations) {
            Resource transformed = transformation.transform(context, previous, outWidth, outHeight);
            // A transformation may return null. Null is then handed on to the next step, and
            // nothing is recycled for it.
            if (null != previous) {
                // Only intermediate results are recycled. The caller's input is never recycled,
                // and neither is a result that the next step returned unchanged.
                if (!previous.equals(resource) && !previous.equals(transformed)) {
                    previous.recycle();
                }
            }
            previous = transformed;
        }
        // This is the last step's output, which may be the original input if no step replaced it.
        return previous;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The digest is fed in list order, so reordering the same transformations changes the disk
        // cache key.
        for (Transformation transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only with equal transformations in the same order.
        if (o instanceof MultiTransformation) {
            MultiTransformation other = (MultiTransformation) o;
            return transformations.equals(other.transformations);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
