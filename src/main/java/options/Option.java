package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

/**
 * A class that holds a key and a value and allows the value to be updated using a
 * {@link options.Option.CacheKeyUpdater} when the key is used to generate a
 * {@link Key}
 *
 * @param <T> The type of the value that will be used to update the cache key if
 *            the cache key is being updated due to this Option.
 */
public final class Option<T> {
    /**
     * One no-op updater shared by every option that leaves its value out of the cache key.
     */
    public static final CacheKeyUpdater EMPTY_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(@NonNull byte[] keyBytes, @NonNull Object value,
                @NonNull MessageDigest messageDigest) {
            // Do nothing.
        }
    };
    public final T value;
    public final String key;
    public final CacheKeyUpdater<T> updater;
    /**
     * Cached encoding of the key. Volatile so that other threads see the published array. A race
     * just encodes the bytes twice, with equal content.
     */
    public volatile byte[] keyBytes;

    public Option(String key, T value, CacheKeyUpdater<T> updater) {
        // Key and updater pass through Preconditions checks before they are stored.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    /**
     * Returns a new option with the given key and value that will ignore the effects
     * of the given value when updating the cache key.
     */
    public static <T> Option<T> of(@NonNull String key, @Nullable T value) {
        // Uses the empty updater, so this option's value never changes the disk cache key.
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    /**
     * Returns a new Option that uses the given {@link options.Option.CacheKeyUpdater}
     * to update cache keys when the given key is present in a cache key.
     */
    public static <T> Option<T> of(@NonNull String key, @Nullable T value, @NonNull CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    public static <T> CacheKeyUpdater<T> emptyUpdater() {
        // The unchecked cast holds because the shared updater never reads its value argument.
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    /**
     * Returns a new option with the given key and no value that ignores its value
     * when updating cache keys.
     */
    public static <T> Option<T> ofKey(@NonNull String value) {
        // The argument is the key, and the default value is null.
        return of(value, null);
    }

    /**
     * Returns the value this Option was created with, which may be {@code null}.
     */
    public T getValue() {
        return value;
    }

    public final byte[] getKeyBytes() {
        // Encodes with Key.CHARSET on the first call and reuses the result afterwards.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }

        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the key alone. Options sharing a key but differing in default or updater are
        // equal and replace each other in an Options map.
        if (o instanceof Option) {
            Option<?> other = (Option) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    /**
     * The updater gets the value passed here, not this option's default, together with the cached
     * key bytes.
     */
    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    public interface CacheKeyUpdater<T> {

        void update(@NonNull byte[] keyBytes, @NonNull T value,
                @NonNull MessageDigest messageDigest);
    }
}
