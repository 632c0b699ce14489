/*
 * Built by MainStickerLoadTask from the "icon", "folder" and "title" columns, in that order, and
 * passed to the editor's addStyleItem.
 */
package com.dalmeTro;

/**
 * One sticker style of the editor's style row: its icon file, its folder (under the sticker
 * folder locally, the row's folder online) and its title.
 */
public class StyleItem {
	public String iconFile;
	public String folder;
	public String title;

	public StyleItem(String iconFile, String folder, String title) {
		this.iconFile = iconFile;
		this.folder = folder;
		this.title = title;
	}
}
