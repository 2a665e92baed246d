package options;

/**
 * The {@link android.graphics.Bitmap.Config} to attempt to decode an
 * {@link android.graphics.Bitmap} in.
 */
public enum DecodeFormat {
    /**
     * Indicates that Glide should try to use
     * {@link android.graphics.Bitmap.Config#ARGB_8888 Bitmap.Config#ARGB_8888}.
     */
    PREFER_ARGB_8888,
    /**
     * Indicates that Glide should try to use
     * {@link android.graphics.Bitmap.Config#RGB_565 Bitmap.Config#RGB_565}.
     */
    PREFER_RGB_565;

    /**
     * Used when no format is chosen explicitly; ARGB_8888 keeps an alpha channel, which RGB_565
     * cannot store.
     */
    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;

    /**
     * Returns a fresh array on every call, so callers may modify it without affecting anyone else.
     */
    public static DecodeFormat[] all() {
        return new DecodeFormat[]{ PREFER_ARGB_8888, PREFER_RGB_565 };
    }

}
