/*
 * Read-only fee type with no setters; toString gives name, which is what NiceSpinnerAdapter rows
 * and NiceSpinner text show.
 */
package com.dalteren.anqi.entity;

/**
 * 费用类型。amountEnabled 为 true 时需要标的额。
 */
public class ApplicationFeeTypeObj {
	private String id;
	private String name;
	private boolean amountEnabled;
	private boolean isDefault;

	public String getId() {
		return id;
	}

	public boolean isAmountEnabled() {
		return amountEnabled;
	}

	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public String toString() {
		return name;
	}
}
