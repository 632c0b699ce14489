package com.dalmeTro.adapter;

/**
 * A frame style of the catalog: its link, style and icon file.
 */
public class ItemLabel {
    public String iconName;
    public String style;
    public String link;

    public ItemLabel(String link, String style,String iconName) {
        this.iconName = iconName;
        this.style = style;
        this.link = link;
    }

}
