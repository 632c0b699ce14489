/*
 * A plain holder for one image's file path.
 */
package com.dalmeTro.gallery.model;

/**
 * One photo of an album, by its file path.
 */
public class Image {
    public String path;

    public Image(String path) {
        this.path = path;
    }
}
