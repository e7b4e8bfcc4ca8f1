/*
 * Mutable pair of strings; neither setter parses or checks the date or amount it is given.
 */
package com.dalteren.anqi.entity;

/**
 * 履行记录：日期和金额。
 */
public class PerformRecordObj {
	private String date;
	private String amount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
