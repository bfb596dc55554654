// A small working replacement of the shop's weixinOrder backend, written from the app's callers.
// This file: the records the replacement keeps in memory and the layout of its seed file.
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of the backend replacement. Field names are the wire names of the app's data classes
 * (StoreInfo, StoreDiscounts, GoodsStyle, StoreGoods), so these records go out as they are.
 */
class Data {

	/** An owner account; goes out as UserInfo without password, code and push ids. */
	static class User {
		String userId;
		String storeId;
		String loginName;
		String password;
		String realName;
		String phone;
		/** Last code handed out by getCode, null when none is pending. */
		String vcode;
		String pUid;
		String pChannelid;
		String pClientId;
		String deviceType;
	}

	/** A shop, the wire's StoreInfo. */
	static class Store {
		String id;
		String storeName;
		String storeAddress;
		String storePhone;
		String storePhone2;
		String storePhone3;
		String storePhone4;
		String storeLogo;
		String image1;
		String image2;
		String image3;
		String idCardImage;
		String licenseImage;
		String openflg;
		String serviceTime;
		String sendDistance;
		String sendPrice;
		String sendmoney;
		String pagmoney;
		int invoice;
		int repertoryflg;
		String sendTime;
		String startTime;
		String endTime;
		String afternoonStartTime;
		String afternoonEndTime;
		String storeStar;
		String environment;
		String storeNotice;
		String storeIntro;
		String longitude;
		String latitude;
		List<Discount> storeDiscounts = new ArrayList<Discount>();
	}

	/** A 满减 rule: reduceMoney off when the goods reach fullMoney. */
	static class Discount {
		String id;
		int fullMoney;
		int reduceMoney;
	}

	/** A goods style (category) of a shop. */
	static class Style {
		int id;
		int storeId;
		String styleName;
	}

	/** A goods of a shop, the wire's StoreGoods; goodStyle holds the style's name. */
	static class Goods {
		int id;
		int storeId;
		String goodName;
		double goodPrice;
		int hot;
		String goodImage;
		String goodStyle;
		String goodIntro;
		String repertory;
		String updateTime;
		int goodsSales;
		int goodsHot;
		String goodsStar;
		String taste;
		String material;
	}

	/** A customer of a shop; groupName "0" ordinary, "1" VIP, "2" blacklisted. */
	static class Customer {
		int id;
		int storeId;
		String groupName;
		String name;
		String phone;
		String address;
		long time;
	}

	/**
	 * An order; goes out as the app's OrderInfo. orderType 0 new, 1 to deliver, 2 delivering,
	 * 3 cancelled; orderPrice is fixed when the order is placed.
	 */
	static class Order {
		int id;
		int storeId;
		int customer_id;
		String orderNumber;
		String name;
		String userName;
		String phone;
		String address;
		String orderRemark;
		int orderType;
		long time;
		String updateTime;
		String affirmTime;
		String deliveryTime;
		String invalidTime;
		List<Line> lines = new ArrayList<Line>();
		double pagmoney;
		double sendmoney;
		int freesendmoney;
		int drink;
		int cola;
		int jiaduobao;
		int reduce;
		int newcustomereduce;
		int invoice;
		String invoicetitle;
		/** The 满减 rule applied when the order was placed (rules never change), or null. */
		Discount discount;
		double orderPrice;
		int orderNum;
		String firstGoods;

		double goodsTotal() {
			double sum = 0;
			for (Line l : lines) {
				sum += l.goodPrice * l.count;
			}
			return sum;
		}

		/** Goods plus packing and delivery fees, less the reductions the detail screen shows. */
		double price() {
			double p = goodsTotal() + pagmoney + (freesendmoney > 0 ? 0 : sendmoney) - 3 * reduce
					- newcustomereduce - (discount != null ? discount.reduceMoney : 0);
			return Math.max(0, Math.round(p * 100) / 100.0);
		}
	}

	/** A goods line of an order, with the name and price the goods had when ordered. */
	static class Line {
		int goodsId;
		String goodName;
		double goodPrice;
		int count;
	}

	/** The app version offered by GetApkInfo; file names a file served under /weixinOrder/files/. */
	static class Apk {
		String version;
		String file;
	}

	/** Layout of seed.json. Order and customer times are relative to the start. */
	static class Seed {
		List<User> users = new ArrayList<User>();
		List<Store> stores = new ArrayList<Store>();
		List<Style> styles = new ArrayList<Style>();
		List<Goods> goods = new ArrayList<Goods>();
		List<SeedCustomer> customers = new ArrayList<SeedCustomer>();
		List<SeedOrder> orders = new ArrayList<SeedOrder>();
		Apk apk;
	}

	/** A seed customer; its last-order time is the later of daysAgo and its latest seed order. */
	static class SeedCustomer extends Customer {
		int daysAgo;
	}

	/**
	 * A seed order placed daysAgo at clock ("HH:mm:ss"), or minutesAgo before the start; lines name
	 * goods by goodsId and count; its customer is the shop's customer with the same phone.
	 */
	static class SeedOrder extends Order {
		int daysAgo;
		String clock;
		Integer minutesAgo;
	}
}
