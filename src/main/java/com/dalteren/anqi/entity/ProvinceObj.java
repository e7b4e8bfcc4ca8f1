/*
 * Read-only province id and name; toString gives the name for spinner rows.
 */
package com.dalteren.anqi.entity;

public class ProvinceObj {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
