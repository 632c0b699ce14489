/*
 * Plain holder. The stored-frame list and My Creations fill the window with zeros, and My
 * Creations puts a file path in link and the file name in icon.
 */
package com.dalmeTro.adapter;

/**
 * One theme or frame row: its file (link), its icon, and the video window inside the frame
 * image (size_w, size_h, pad_x, pad_y of the content table).
 */
public class ThemeItem {
	public String link;
	public String icon;
	public float width;
	public float height;
	public float x;
	public float y;

	public ThemeItem(String link, String icon, float width, float height, float x, float y) {
		this.link = link;
		this.icon = icon;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}
}
