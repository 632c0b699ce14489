/*
 * Plain mutable holder pairing a name with an index and a type.
 */
package com.dalmeTro;

public class ItemInfo {
	public ItemInfo(String name, int index, int type) {
		this.type = type;
		this.name = name;
		this.index = index;
	}
	
	public String name;
	public int index;
	public int type;
}
