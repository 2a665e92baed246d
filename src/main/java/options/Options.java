package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * A mutable container of {@link Option}s and their values, usable as a cache {@link Key}.
 */
public final class Options implements Key {
    /**
     * ArrayMap orders entries by key hash, so the iteration below does not follow insertion order.
     */
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only options set explicitly reach the digest. An option left at its default adds
        // nothing.
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);
            updateOption(option, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void updateOption(Option option, Object value, MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    /**
     * Returns the value of the Option, or its default value.
     *
     * @param key The Option needed to retrieve the value.
     * @return the value corresponding to key, or its default value
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Option<T> key) {
        // containsKey tells an explicitly set null apart from an absent option. A stored null is
        // returned rather than the default.
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        // The option's default, which may be null.
        return key.getValue();
    }

    public void putAll(Options options) {
        // Entries from the other instance overwrite entries here that have the same key.
        values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
    }

    /**
     * Removes the value of the given Option.
     *
     * @param key The Option needed to remove the value.
     * @return this instance, for easy command chaining
     */
    public <T> Options remove(@NonNull Option<T> key) {
        // Once removed, get falls back to the option's default again.
        values.remove(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Compares only explicitly set entries. An option set to its default value differs
            // from one left unset.
            return values.equals(other.values);
        }
        return false;
    }

    /**
     * Sets the value of the given Option, replacing any default in the process.
     *
     * @param key   The Option to set the value of.
     * @param value The value to set, overriding the Option's default value.
     * @return this instance, for easy command chaining
     */
    public <T> Options set(@NonNull Option<T> key, @Nullable T value) {
        // Replaces any earlier value for an equal key. Null is stored as a value.
        values.put(key, value);
        return this;
    }

    /**
     * Built from the same map as equals, so the two stay consistent.
     */
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{"
                +
                "values="
                + values
                + '}';
    }
}
