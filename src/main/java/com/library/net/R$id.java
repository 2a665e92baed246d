/*
 * Holds view id resources as static int fields; the private constructor blocks instances.
 */
package com.library.net;

public final class R$id {
    public static int dy = 0x7f090274;
    public static int txt_loading_tips = 0x7f09085d;

    private R$id() {
    }
}
