package com.dalmeTro.adapter;

/**
 * Plain holder. The constructor takes url, path, name, which differs from the field order.
 */
public class ItemLabel {
    public String name;
    public String path;
    public String url;

    public ItemLabel(String url, String path,String name) {
        this.name = name;
        this.path = path;
        this.url = url;
    }

}
