package com.library.net.bean;

/** Request of play/movieDesc. */
public class IntroduceBodyBean {
    public int id;
    public String typeId;
}
