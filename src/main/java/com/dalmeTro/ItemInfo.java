package com.dalmeTro;

public class ItemInfo {
	public ItemInfo(String name, int index, int count) {
		this.count = count;
		this.name = name;
		this.index = index;
	}
	
	public String name;
	public int index;
	public int count;
}
