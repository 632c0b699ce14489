package com.dalmeTro.model;

/**
 * Each constructor sets either iconResId or icon. The other stays 0 or null.
 */
public class MediaKey {

    public int iconResId;
    public int length;
    public String link;
    public String icon;

    public MediaKey(int length,int iconResId,String link)
    {
        this.iconResId = iconResId;
        this.length = length;
        this.link = link;
    }

    public MediaKey(int length,String icon,String link)
    {
        this.icon = icon;
        this.length = length;
        this.link = link;
    }
}
