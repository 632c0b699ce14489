/*
 * Holds a gallery folder's display name and the path of its cover image as plain public fields.
 */
package com.dalmeTro.gallery.model;

/**
 * One gallery folder (a MediaStore bucket): its name and the image shown as its cover.
 */
public class Album {
    public String name;
    public String coverPath;

    public Album(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }
}
