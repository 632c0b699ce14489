package com.dalmeTro;

import com.dalmeTro.model.MediaKey;

public class ItemData {
	public String title;
	public String url;
	public String localPath;
	public String thumbUrl;
	public MediaKey extra = null;
	public ItemInfo info;
	public NamedCount namedCount;
	
	public void clear() {
		title = null;
		url = null;
		localPath = null;
		thumbUrl = null;
		extra = null;
		info = null;
		namedCount = null;
	}
}
