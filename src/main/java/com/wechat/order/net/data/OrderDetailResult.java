package com.wechat.order.net.data;

import java.util.List;

import com.wechat.order.data.OrderInfo;
import com.wechat.order.data.StoreDiscounts;

/**
 * Reply of GetOrderDetail: the goods of the order, the order itself and the discount applied.
 */
public class OrderDetailResult extends BaseResult {
	private List<GoodsList> goodsList;
	private OrderInfo orderInfo;
	/**
	 * Null when no discount applies; the receipt then subtracts nothing.
	 */
	private StoreDiscounts discount;

	public List<GoodsList> getGoodsList() {
		return goodsList;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public StoreDiscounts getDiscount() {
		return discount;
	}

	/**
	 * One line of the order: goods name, unit price and quantity.
	 */
	public static class GoodsList {
		private String goodName;
		/**
		 * Strings that must parse as numbers; for example, "12.5" times "2" gives 25 in the
		 * receipt.
		 */
		private String goodPrice;
		private String goodCount;

		public String getGoodName() {
			return goodName;
		}

		public String getGoodPrice() {
			return goodPrice;
		}

		public String getGoodCount() {
			return goodCount;
		}
	}
}
