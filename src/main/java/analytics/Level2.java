/*
 * Two levels, L0 and L1, each carrying an integer code that value() returns.
 */
package analytics;

public enum Level2 {

    L0(0),
    L1(1);

    public final int code;

    private Level2(final int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
