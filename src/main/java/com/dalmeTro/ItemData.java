/*
 * Mutable record of one chosen item: its title, links, music, effect, border and animation.
 * clear() nulls every field so the object can be reused.
 */
package com.dalmeTro;

import com.dalmeTro.model.MediaKey;

public class ItemData {
	public String title;
	public String url;
	public String localPath;
	public String musicPath;
	public MediaKey currentEffect = null;
	public ItemInfo border;
	public NamedCount animation;
	
	public void clear() {
		title = null;
		url = null;
		localPath = null;
		musicPath = null;
		currentEffect = null;
		border = null;
		animation = null;
	}
}
