/*
 * Holds nineteen string constants, each computed once when the class is initialized by passing a
 * literal through StringCipher.decryptPrimary. decryptPrimary returns its input unchanged when
 * decoding throws, so a failed decode leaves the raw literal in the constant instead of failing
 * class loading.
 */
package app.stats;

/**
 * 存放加密后的常量字符串，在类加载时解密
 *
 */
public abstract class EncryptedConstants {
    /**
     * These initializers are method calls, not compile-time constants, so the first access to any
     * field runs all nineteen decodes in declaration order; the class is abstract and is never
     * instantiated.
     */
    public static final String constant01 = StringCipher.decryptPrimary("");
    public static final String constant02 = StringCipher.decryptPrimary("");
    public static final String constant03 = StringCipher.decryptPrimary("");
    public static final String constant04 = StringCipher.decryptPrimary("");
    public static final String constant05 = StringCipher.decryptPrimary("");
    public static final String constant06 = StringCipher.decryptPrimary("");
    public static final String constant07 = StringCipher.decryptPrimary("");
    public static final String constant08 = StringCipher.decryptPrimary("");
    public static final String constant09 = StringCipher.decryptPrimary("");
    public static final String constant10 = StringCipher.decryptPrimary("");
    public static final String constant11 = StringCipher.decryptPrimary("");
    public static final String constant12 = StringCipher.decryptPrimary("");
    public static final String constant13 = StringCipher.decryptPrimary("");
    public static final String constant14 = StringCipher.decryptPrimary("");
    public static final String constant15 = StringCipher.decryptPrimary("");
    public static final String constant16 = StringCipher.decryptPrimary("");
    public static final String constant17 = StringCipher.decryptPrimary("");
    public static final String constant18 = StringCipher.decryptPrimary("");
    public static final String constant19 = StringCipher.decryptPrimary("");

}
