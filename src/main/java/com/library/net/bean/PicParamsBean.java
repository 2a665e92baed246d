package com.library.net.bean;

/**
 * A self-hosted picture ad placement. COUNT_DOWN and SKIPPED are whole seconds as decimal strings
 * (splash countdown and the point from which it may be skipped).
 */
public class PicParamsBean {
    public Ad ad;
    public String COUNT_DOWN;
    public String SKIPPED;

    /** id is reported on impression and click; url is the image; params the URI a click opens. */
    public static class Ad {
        public int id;
        public String url;
        public String params;
    }
}
