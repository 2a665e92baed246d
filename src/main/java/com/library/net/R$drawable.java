/*
 * Holds drawable resource ids as static int fields; the private constructor blocks instances.
 */
package com.library.net;

public final class R$drawable {
    public static int bg_loading_dialog = 0x7f080098;
    public static int progressbar = 0x7f080349;

    private R$drawable() {
    }
}
