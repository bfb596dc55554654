/*
 * Turns an order into plain receipt text and offers it to other apps for printing. printer builds
 * the text with receipt and sends it through a share chooser. receipt reads the store name and the
 * OrderList header fields, then the goods lines, OrderInfo extras and store discount from
 * OrderDetailResult, keeping a running total as it goes.
 */
package com.wechat.order.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wechat.order.data.OrderInfo;
import com.wechat.order.data.StoreDiscounts;
import com.wechat.order.data.StoreInfo;
import com.wechat.order.net.data.OrderDetailResult;
import com.wechat.order.net.data.OrderList;
import com.wechat.order.util.CommonUtils;

/**
 * Receipt printing: builds the order's receipt as text and hands it to the system's share chooser,
 * where a receipt-printer app can take it.
 */
public class Printer {

	private static final String LINE = "--------------------------------";

	public static void printer(Context ctx, OrderDetailResult detail, StoreInfo store,
			OrderList order) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, receipt(detail, store, order));
		Intent chooser = Intent.createChooser(send, "打印小票");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}

	/**
	 * The receipt: shop, order and customer lines, one line per goods (name, count, unit price),
	 * the extras of the order detail screen (free drinks, reductions, discount, packing and
	 * delivery fee) and the total, which is the sum of those lines.
	 */
	static String receipt(OrderDetailResult detail, StoreInfo store, OrderList order) {
		StringBuilder sb = new StringBuilder();
		sb.append(text(store.getStoreName())).append('\n');
		sb.append(LINE).append('\n');
		sb.append("订单号：").append(text(order.getOrderNumber())).append('\n');
		sb.append("下单时间：").append(text(order.getUpdateTime())).append('\n');
		sb.append("姓名：").append(text(order.getName())).append('\n');
		sb.append("电话：").append(text(order.getPhone())).append('\n');
		sb.append("地址：").append(text(order.getAddress())).append('\n');
		sb.append("备注：").append(text(order.getOrderRemark())).append('\n');
		sb.append(LINE).append('\n');

		double total = 0;
		if (detail.getGoodsList() != null) {
			for (OrderDetailResult.GoodsList goods : detail.getGoodsList()) {
				// Price and count arrive as strings; parseDouble throws on null or non-numeric
				// text, and nothing here catches it. Example: price "12.5" and count "2" add 25 to
				// total.
				double price = Double.parseDouble(goods.getGoodPrice());
				double count = Double.parseDouble(goods.getGoodCount());
				total += price * count;
				sb.append(goods.getGoodName()).append("  x").append(goods.getGoodCount())
						.append("  单价：￥").append(CommonUtils.formatDouble(price)).append('\n');
			}
		}

		OrderInfo info = detail.getOrderInfo();
		if (info != null) {
			// A flag equal to 1 adds a free-gift line at zero price; these lines do not change the
			// total.
			if (info.getDrink() == 1) {
				sb.append("赠送饮料  x1  单价：￥0.00\n");
			}
			if (info.getCola() == 1) {
				sb.append("赠送可乐  x1  单价：￥0.00\n");
			}
			if (info.getJiaduobao() == 1) {
				sb.append("赠送加多宝  x1  单价：￥0.00\n");
			}
			// The reduce flag subtracts a fixed 3, independent of the order amount.
			if (info.getReduce() == 1) {
				total -= 3;
				sb.append("立减  ￥-3.00\n");
			}
			if (info.getNewcustomereduce() > 0) {
				total -= info.getNewcustomereduce();
				sb.append("新用户立减  ￥-").append(CommonUtils.formatDouble(info.getNewcustomereduce()))
						.append('\n');
			}
			// The packing fee is added whenever it is non-zero.
			if (info.getPagmoney() != 0) {
				total += info.getPagmoney();
				sb.append("打包费  ￥").append(CommonUtils.formatDouble(info.getPagmoney())).append('\n');
			}
			// A positive free-delivery threshold prints a free line and adds nothing; otherwise
			// sendmoney is added, even when it is 0.
			if (info.getFreesendmoney() > 0) {
				sb.append("满").append(info.getFreesendmoney()).append("免配送费  ￥0.00\n");
			} else {
				total += info.getSendmoney();
				sb.append("配送费  ￥").append(CommonUtils.formatDouble(info.getSendmoney())).append('\n');
			}
		}
		// Example: goods 40, packing 1, delivery 4 and a discount with reduceMoney 5 give a total
		// of 40 + 1 + 4 - 5 = 40.
		StoreDiscounts discount = detail.getDiscount();
		if (discount != null) {
			total -= discount.getReduceMoney();
			sb.append("满").append(discount.getFullMoney()).append("减").append(discount.getReduceMoney())
					.append("元  ￥-").append(CommonUtils.formatDouble(discount.getReduceMoney())).append('\n');
		}
		if (info != null && info.getInvoice() == 1) {
			sb.append("发票抬头：").append(text(info.getInvoicetitle())).append('\n');
		}
		sb.append(LINE).append('\n');
		sb.append("合计：￥").append(CommonUtils.formatDouble(total)).append('\n');
		return sb.toString();
	}

	/**
	 * StringBuilder.append would print a null String as "null", so null fields become empty text.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
