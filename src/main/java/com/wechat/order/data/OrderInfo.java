/*
 * Holds one order's data as a mutable bean: each private field is read and written by its own
 * getter and setter, with no validation, conversion or derived values. No field depends on
 * another, so setters can be called in any order, and any field never set keeps Java's default of
 * 0, 0.0 or null.
 */
package com.wechat.order.data;

public class OrderInfo {
	/**
	 * id, customer_id and storeId start at 0, so a 0 here cannot be told apart from a value that
	 * was never set.
	 */
	private int id;
	private int customer_id;
	private String userName;
	private String orderNumber;
	private int storeId;
	private String orderRemark;
	private int orderType;
	/**
	 * updateTime, affirmTime, deliveryTime and invalidTime are plain strings; this class neither
	 * parses nor checks their format, so whoever writes and reads them must agree on one.
	 */
	private String updateTime;
	private String affirmTime;
	private String deliveryTime;
	private String invalidTime;
	private String address;
	private String phone;
	private String phone2;
	private String name;
	/**
	 * isEvaluate and couldEvaluate are ints rather than booleans, and no setter limits them to
	 * particular values.
	 */
	private int isEvaluate;
	private int couldEvaluate;
	/**
	 * sendmoney and pagmoney are doubles while freesendmoney and newcustomereduce are ints, so
	 * arithmetic mixing them widens the int, for example an int of 5 added to 2.5 gives 7.5.
	 */
	private double sendmoney;
	private double pagmoney;
	private int onsale;
	private int invoice;
	
	private int freesendmoney;
	private int newcustomereduce;
	public int getFreesendmoney() {
		return freesendmoney;
	}
	public void setFreesendmoney(int freesendmoney) {
		this.freesendmoney = freesendmoney;
	}
	public int getNewcustomereduce() {
		return newcustomereduce;
	}
	public void setNewcustomereduce(int newcustomereduce) {
		this.newcustomereduce = newcustomereduce;
	}
    /**
     * drink, cola, jiaduobao and reduce are unbounded ints; a negative value passed to a setter is
     * stored as given.
     */
    private int drink;
    private int cola;
    private int jiaduobao;
    private int reduce;
    /**
     * invoicetitle is independent of invoice: nothing here requires a title when invoice is
     * nonzero, or clears it otherwise.
     */
    private String invoicetitle;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getAffirmTime() {
		return affirmTime;
	}
	public void setAffirmTime(String affirmTime) {
		this.affirmTime = affirmTime;
	}
	public String getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public String getInvalidTime() {
		return invalidTime;
	}
	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIsEvaluate() {
		return isEvaluate;
	}
	public void setIsEvaluate(int isEvaluate) {
		this.isEvaluate = isEvaluate;
	}
	public int getCouldEvaluate() {
		return couldEvaluate;
	}
	public void setCouldEvaluate(int couldEvaluate) {
		this.couldEvaluate = couldEvaluate;
	}
	public double getSendmoney() {
		return sendmoney;
	}
	public void setSendmoney(double sendmoney) {
		this.sendmoney = sendmoney;
	}
	public double getPagmoney() {
		return pagmoney;
	}
	public void setPagmoney(double pagmoney) {
		this.pagmoney = pagmoney;
	}
	public int getOnsale() {
		return onsale;
	}
	public void setOnsale(int onsale) {
		this.onsale = onsale;
	}
	public int getInvoice() {
		return invoice;
	}
	public void setInvoice(int invoice) {
		this.invoice = invoice;
	}
	public int getDrink() {
		return drink;
	}
	public void setDrink(int drink) {
		this.drink = drink;
	}
	public int getCola() {
		return cola;
	}
	public void setCola(int cola) {
		this.cola = cola;
	}
	public int getJiaduobao() {
		return jiaduobao;
	}
	public void setJiaduobao(int jiaduobao) {
		this.jiaduobao = jiaduobao;
	}
	public int getReduce() {
		return reduce;
	}
	public void setReduce(int reduce) {
		this.reduce = reduce;
	}
	public String getInvoicetitle() {
		return invoicetitle;
	}
	public void setInvoicetitle(String invoicetitle) {
		this.invoicetitle = invoicetitle;
	}
	/**
	 * orderPrice, orderNum and firstGoods are declared after most accessors, but Java allows
	 * members in any order, so they behave like every other field.
	 */
	private double orderPrice;
	private int orderNum;
	private String firstGoods;
	/**
	 * Because orderPrice is a double, summed prices can carry binary rounding error, for example
	 * 0.1 + 0.2 yields 0.30000000000000004 rather than 0.3.
	 */
	public double getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public String getFirstGoods() {
		return firstGoods;
	}
	public void setFirstGoods(String firstGoods) {
		this.firstGoods = firstGoods;
	}
	
}
