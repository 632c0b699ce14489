package com.dalmeTro.model;

/**
 * A sticker group of the catalog: its icon file, style folder, title and zip link.
 */
public class DownloadInfo {
    public String style;
    public String title;
    public String iconName;
    public String link;

    public DownloadInfo(String iconName, String style, String title,String link) {
        this.style = style;
        this.title = title;
        this.iconName = iconName;
        this.link = link;
    }
}
