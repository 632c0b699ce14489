package com.dalmeTro.model;

/**
 * The constructor's icon argument is stored as cover.
 */
public class DownloadInfo {
    public String url;
    public String path;
    public String name;
    public String cover;

    public DownloadInfo(String name, String url, String path,String icon) {
        this.url = url;
        this.path = path;
        this.name = name;
        this.cover = icon;
    }
}
