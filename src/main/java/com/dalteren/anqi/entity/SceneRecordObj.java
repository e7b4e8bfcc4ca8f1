/*
 * Mutable holder of strings and flags for one record. No setter parses or validates, so values are
 * stored exactly as given.
 */
package com.dalteren.anqi.entity;

/**
 * 情景计算的一条借款或还款记录。rate 为 {类别, 值}，类别是 multiple、rate 或 no。
 */
public class SceneRecordObj {
	private String date;
	private String money;
	/**
	 * getRate and setRate pass the array itself, not a copy, so a change made through either side
	 * changes the record.
	 */
	private String[] rate;
	private boolean repay;
	private boolean interestPrior;
	private boolean anyueding;
	private String benjin;
	private String lixi;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String[] getRate() {
		return rate;
	}

	public void setRate(String[] rate) {
		this.rate = rate;
	}

	public boolean isRepay() {
		return repay;
	}

	public void setRepay(boolean repay) {
		this.repay = repay;
	}

	public boolean isInterestPrior() {
		return interestPrior;
	}

	public void setInterestPrior(boolean interestPrior) {
		this.interestPrior = interestPrior;
	}

	public boolean isAnyueding() {
		return anyueding;
	}

	public void setAnyueding(boolean anyueding) {
		this.anyueding = anyueding;
	}

	public String getBenjin() {
		return benjin;
	}

	public void setBenjin(String benjin) {
		this.benjin = benjin;
	}

	public String getLixi() {
		return lixi;
	}

	public void setLixi(String lixi) {
		this.lixi = lixi;
	}
}
