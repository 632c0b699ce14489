/*
 * Plain mutable holder pairing a name with an integer count.
 */
package com.dalmeTro;

public class NamedCount {
	public NamedCount(String name, int count) {
		this.name = name;
		this.count = count;
	}
	
	public String name;
	public int count;
}
