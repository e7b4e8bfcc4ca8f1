/*
 * Holds one period's rows as an ordered list of key/value string pairs, all read-only; the list is
 * returned as stored.
 */
package com.dalteren.anqi.entity;

import java.util.List;

/**
 * 利息计算结果中的一期明细。
 */
public class DetailsObj {
	private List<KeyValueObj> values;

	public List<KeyValueObj> getValues() {
		return values;
	}

	public static class KeyValueObj {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}
