package app.stats;

/**
 * Supplies the coders StringCipher uses. None is given here: every coder hands its input back
 * unchanged, so the constants of EncryptedConstants stay as written and events are stored as plain
 * text.
 */
public final class CipherProvider {

    private static final CipherProvider PASS_THROUGH = new CipherProvider();

    private CipherProvider() {
    }

    public static CipherProvider getEncoder() {
        return PASS_THROUGH;
    }

    public static CipherProvider getPrimaryDecoder() {
        return PASS_THROUGH;
    }

    public static CipherProvider getSecondaryDecoder() {
        return PASS_THROUGH;
    }

    public byte[] encode(byte[] data) {
        return data;
    }

    public byte[] decode(String data) {
        return data.getBytes(Charsets.UTF_8);
    }
}
