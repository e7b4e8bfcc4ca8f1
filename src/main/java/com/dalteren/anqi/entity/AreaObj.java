/*
 * Read-only area entry whose toString returns name, so a NiceSpinner over a list of these shows
 * the area names.
 */
package com.dalteren.anqi.entity;

/**
 * 地区（律师费收费标准）。code 为对应省份的 id。
 */
public class AreaObj {
	private String id;
	private String code;
	private String name;
	private String notice;
	private boolean complexEnabled;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getNotice() {
		return notice;
	}

	public boolean isComplexEnabled() {
		return complexEnabled;
	}

	@Override
	public String toString() {
		return name;
	}
}
