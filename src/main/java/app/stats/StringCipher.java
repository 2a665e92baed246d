/*
 * Wraps CipherProvider's encoder and its primary and secondary decoders for strings. encrypt
 * encodes the UTF-8 bytes and rebuilds a UTF-8 string; the two decrypt methods decode with the
 * matching decoder. Each method catches any Exception and returns its input unchanged, so a
 * failure shows up only as an unchanged result.
 */
package app.stats;

public abstract class StringCipher {

    public static String encrypt(String value) {
        try {
            byte[] encryptedData = CipherProvider.getEncoder().encode(value.getBytes(Charsets.UTF_8));
            return new String(encryptedData, Charsets.UTF_8);
        } catch (Exception ex) {
            return value;
        }
    }

    public static String decryptPrimary(String input) {
        try {
            byte[] decryptedData = CipherProvider.getPrimaryDecoder().decode(input);
            return new String(decryptedData, Charsets.UTF_8);
        } catch (Exception e) {
            return input;
        }
    }

    public static String decryptSecondary(String input) {
        try {
            byte[] decryptedData = CipherProvider.getSecondaryDecoder().decode(input);
            return new String(decryptedData, Charsets.UTF_8);
        } catch (Exception e) {
            return input;
        }
    }

}
