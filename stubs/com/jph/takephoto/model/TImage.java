package com.jph.takephoto.model;

/** Replacement for the TakePhoto library: a picked picture's file. */
public class TImage {
    private final String path;

    public TImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
