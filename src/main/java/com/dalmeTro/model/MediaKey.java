package com.dalmeTro.model;

/**
 * Each constructor sets either count or title. The other stays 0 or null.
 */
public class MediaKey {

    public int count;
    public int index;
    public String path;
    public String title;

    public MediaKey(int index,int count,String path)
    {
        this.count = count;
        this.index = index;
        this.path = path;
    }

    public MediaKey(int index,String title,String path)
    {
        this.title = title;
        this.index = index;
        this.path = path;
    }
}
