package com.library.net.bean;

import java.util.List;

/** A help-centre group (help/list) with its questions. */
public class HelpBack {
    public String name;
    public List<HelpListDTO> helpList;

    /** status is client-side: 1 = answer shown, 0 = folded. */
    public static class HelpListDTO {
        public String name;
        public String content;
        public int status;
    }
}
