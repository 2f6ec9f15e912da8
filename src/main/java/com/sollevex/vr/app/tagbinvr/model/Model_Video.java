package com.sollevex.vr.app.tagbinvr.model;

/**
 * A video on the phone: its path, the path its thumbnail is read from, and its size as text.
 */
public class Model_Video {
    String str_path;
    String str_thumb;
    String length;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public String getStr_thumb() {
        return str_thumb;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
