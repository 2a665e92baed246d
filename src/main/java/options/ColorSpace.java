package options;

/**
 * The {@link android.graphics.ColorSpace} to use when decoding.
 */
public enum ColorSpace {
    SRGB,
    DISPLAY_P3;

    /**
     * Returns a fresh array on each call, in declaration order.
     */
    public static ColorSpace[] all() {
        return new ColorSpace[]{ SRGB, DISPLAY_P3 };
    }
}
