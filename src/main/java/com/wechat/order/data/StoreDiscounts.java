package com.wechat.order.data;

/**
 * One "spend fullMoney, get reduceMoney off" discount of a store.
 */
public class StoreDiscounts {
	private String id;
	/**
	 * Whole currency units; the receipt subtracts reduceMoney from the total.
	 */
	private int fullMoney;
	private int reduceMoney;

	public String getId() {
		return id;
	}

	public int getFullMoney() {
		return fullMoney;
	}

	public int getReduceMoney() {
		return reduceMoney;
	}
}
