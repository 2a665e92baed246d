package com.library.net.bean;

/** An entry of v1/app/protocol/list and v1/app/essay/get: flag names the text, content is HTML. */
public class ProtocolBack {
    public String flag;
    public String content;
}
