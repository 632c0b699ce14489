/*
 * Plain holder that SubStickerLoadTask fills and hands to the editor's sticker row.
 */
package com.dalmeTro;

/**
 * One sticker of a style: its file name and the style folder it is stored in.
 */
public class LibraryItem {
	public String fileName;
	public String folder;

	public LibraryItem(String fileName, String folder) {
		this.fileName = fileName;
		this.folder = folder;
	}
}
