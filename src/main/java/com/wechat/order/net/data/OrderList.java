/*
 * Holds one order's fields as strings. List replies fill them, and the setters let code build an
 * order by hand with the fields a printed receipt needs.
 */
package com.wechat.order.net.data;

/**
 * One order in a list reply; also built by hand for printing. orderType "0" new, "1" to deliver,
 * "2" delivering, "3" cancelled.
 */
public class OrderList {
	private String id;
	private String appordernum;
	private String name;
	private String userName;
	private String phone;
	private String address;
	private String orderRemark;
	private String updateTime;
	private String orderPrice;
	private String orderType;
	/**
	 * Printer prints this as the receipt's order number and prints empty text when it is null.
	 */
	private String orderNumber;

	public String getId() {
		return id;
	}

	public String getAppordernum() {
		return appordernum;
	}

	public String getName() {
		return name;
	}

	/**
	 * The setters cover the fields Printer reads (name, phone, address, remark, time and number)
	 * plus orderType; id, appordernum, userName and orderPrice are only ever filled from a reply.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/** Order number of a hand-built order (printing). */
	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
