// A small working replacement of the shop's weixinOrder backend, written from the app's callers.
// This file: the state it keeps in memory and the actions the app (and tests) send.
package backend;

import backend.Data.Apk;
import backend.Data.Customer;
import backend.Data.Discount;
import backend.Data.Goods;
import backend.Data.Line;
import backend.Data.Order;
import backend.Data.Seed;
import backend.Data.SeedCustomer;
import backend.Data.SeedOrder;
import backend.Data.Store;
import backend.Data.Style;
import backend.Data.User;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * State and actions of the backend replacement. {@link #handle} takes the servlet name and the
 * request fields (uploaded files already turned into their URLs) and returns the reply: code 1 done
 * or 0 refused, message, and the fields of the app's result class.
 */
class Shop {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** Date format of GetChartList entries: SalesFragment prepends the year itself. */
	static final String CHART_DATE = "MM-dd";
	static final int PAGE = 10;
	static final long DAY = 24L * 3600 * 1000;
	private static final String[] STORE_NUMBERS = { "sendDistance", "sendPrice", "sendmoney", "pagmoney", "sendTime" };
	private static final String[] STORE_TIMES = { "startTime", "endTime", "afternoonStartTime", "afternoonEndTime" };
	private static final String[] STORE_REQUIRED = { "storeName", "storeAddress", "storePhone" };
	/** The actions of each servlet; PlaceOrder stands for the shop's WeChat ordering page. */
	private static final Map<String, List<String>> ACTIONS = new LinkedHashMap<String, List<String>>();
	static {
		ACTIONS.put("UserServlet", Arrays.asList("Login", "CheckLoginname", "Register", "getCode", "changePwd",
				"UpdateUser", "UpdatePushInfo"));
		ACTIONS.put("StoreServlet", Arrays.asList("AddGoodsStyle", "GetGoodsStyleList", "DeleteGoodsStyle",
				"GetGoodsList", "SearchGoods", "UpdateGoods", "DeleteGoods", "UpdateStoreInfo", "UpdateStoreState",
				"GetChartList"));
		ACTIONS.put("OrderServlet", Arrays.asList("GetOrderList", "SearchOrder", "GetOrderCount", "GetOrderDetail",
				"HandleOrder", "PlaceOrder"));
		ACTIONS.put("CustomerServlet", Arrays.asList("GetCustomerList", "SearchCustomer", "HandleGroup"));
		ACTIONS.put("ApkServlet", Arrays.asList("GetApkInfo"));
	}

	private final List<User> users;
	private final List<Store> stores;
	private final List<Style> styles;
	private final List<Goods> goods;
	private final List<Customer> customers = new ArrayList<Customer>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Apk apk;
	private final String baseUrl;
	private final Random random = new Random();
	private int nextUser, nextStore, nextStyle, nextGoods, nextCustomer = 1, nextOrder = 1, nextDiscount;

	Shop(Seed seed, String baseUrl) {
		this.baseUrl = baseUrl;
		users = seed.users;
		stores = seed.stores;
		styles = seed.styles;
		goods = seed.goods;
		apk = seed.apk;
		for (User u : users) {
			nextUser = Math.max(nextUser, Integer.parseInt(u.userId));
		}
		for (Store s : stores) {
			nextStore = Math.max(nextStore, Integer.parseInt(s.id));
			for (Discount d : s.storeDiscounts) {
				nextDiscount = Math.max(nextDiscount, Integer.parseInt(d.id));
			}
		}
		for (Style s : styles) {
			nextStyle = Math.max(nextStyle, s.id);
		}
		for (Goods g : goods) {
			nextGoods = Math.max(nextGoods, g.id);
		}
		nextUser++;
		nextStore++;
		nextDiscount++;
		nextStyle++;
		nextGoods++;
		long now = System.currentTimeMillis();
		for (SeedCustomer c : seed.customers) {
			c.time = now - c.daysAgo * DAY;
			c.id = nextCustomer++;
			customers.add(c);
		}
		for (SeedOrder o : seed.orders) {
			if (o.minutesAgo != null) {
				o.time = now - o.minutesAgo * 60000L;
			} else {
				Calendar c = startOfDay(-o.daysAgo);
				String[] hms = o.clock.split(":");
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
				c.set(Calendar.SECOND, hms.length > 2 ? Integer.parseInt(hms[2]) : 0);
				o.time = c.getTimeInMillis();
			}
		}
		List<SeedOrder> sorted = new ArrayList<SeedOrder>(seed.orders);
		Collections.sort(sorted, new Comparator<SeedOrder>() {
			@Override
			public int compare(SeedOrder a, SeedOrder b) {
				return Long.compare(a.time, b.time);
			}
		});
		for (SeedOrder o : sorted) {
			place(o, store(o.storeId));
		}
	}

	/** Runs one action; any unreadable field ends in a refusal. */
	synchronized Map<String, Object> handle(String servlet, Map<String, String> p) {
		String action = p.get("action");
		if (!ACTIONS.containsKey(servlet) || !ACTIONS.get(servlet).contains(action)) {
			return fail("未知操作：" + action);
		}
		try {
			if ("UserServlet".equals(servlet)) {
				return user(action, p);
			} else if ("StoreServlet".equals(servlet)) {
				return store(action, p);
			} else if ("OrderServlet".equals(servlet)) {
				return order(action, p);
			} else if ("CustomerServlet".equals(servlet)) {
				return customer(action, p);
			}
			if (apk == null) {
				return fail("暂无版本信息");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("version", apk.version);
			info.put("apkUrl", baseUrl + "/weixinOrder/files/" + apk.file);
			Map<String, Object> r = ok("获取成功");
			r.put("apkInfo", info);
			return r;
		} catch (RuntimeException e) {
			return fail("请求参数错误");
		}
	}

	// ---- UserServlet

	private Map<String, Object> user(String action, Map<String, String> p) {
		User u = "Login".equals(action) || "getCode".equals(action) ? userByName(p.get("loginName"))
				: userById(num(p.get("userId")));
		if ("Login".equals(action)) {
			if (u == null) {
				return fail("用户不存在");
			}
			if (!u.password.equals(p.get("password"))) {
				return fail("密码错误");
			}
			return account(ok("登录成功"), u);
		} else if ("CheckLoginname".equals(action)) {
			if (blank(p.get("loginName"))) {
				return fail("用户名不能为空");
			}
			return userByName(p.get("loginName")) != null ? fail("用户名已存在") : ok("用户名可用");
		} else if ("Register".equals(action)) {
			String name = p.get("loginName");
			if (blank(name) || blank(p.get("password"))) {
				return fail("用户名和密码不能为空");
			}
			if (userByName(name) != null) {
				return fail("用户名已存在");
			}
			if (blank(p.get("storeName"))) {
				return fail("店铺名称不能为空");
			}
			Store s = new Store();
			s.openflg = "1";
			s.sendDistance = "1000";
			s.sendPrice = "0";
			s.sendmoney = "0";
			s.pagmoney = "0";
			copyStrings(s, p, "id", "openflg");
			s.id = "" + nextStore++;
			stores.add(s);
			u = new User();
			u.userId = "" + nextUser++;
			u.storeId = s.id;
			u.loginName = name.trim();
			u.password = p.get("password");
			u.realName = p.get("realName");
			u.phone = p.get("phone");
			users.add(u);
			return account(ok("注册成功"), u);
		} else if ("getCode".equals(action)) {
			if (u == null) {
				return fail("用户不存在");
			}
			if (u.phone == null || !u.phone.equals(p.get("phone"))) {
				return fail("手机号与用户名不匹配");
			}
			u.vcode = String.valueOf(100000 + random.nextInt(900000));
			Map<String, Object> r = ok("验证码已发送");
			r.put("vcode", u.vcode);
			r.put("userId", u.userId);
			return r;
		}
		if (u == null) {
			return fail("用户不存在");
		}
		if ("changePwd".equals(action)) {
			if (u.vcode == null) {
				return fail("请先获取验证码");
			}
			if (blank(p.get("password"))) {
				return fail("密码不能为空");
			}
			u.password = p.get("password");
			u.vcode = null;
			return ok("密码修改成功");
		} else if ("UpdateUser".equals(action)) {
			if (p.get("originalPassword") != null && !u.password.equals(p.get("originalPassword"))) {
				return fail("原密码错误");
			}
			if (p.get("password") != null && blank(p.get("password"))) {
				return fail("新密码不能为空");
			}
			if (p.get("password") != null) {
				u.password = p.get("password");
			}
			if (p.get("realName") != null) {
				u.realName = p.get("realName");
			}
			if (p.get("phone") != null) {
				u.phone = p.get("phone");
			}
			Map<String, Object> r = ok("修改成功");
			r.put("UserInfo", userInfo(u));
			return r;
		}
		u.pUid = p.get("pUid");
		u.pChannelid = p.get("pChannelid");
		u.pClientId = p.get("pClientId");
		u.deviceType = p.get("deviceType");
		return ok("推送信息已保存");
	}

	private Map<String, Object> account(Map<String, Object> r, User u) {
		r.put("UserInfo", userInfo(u));
		r.put("StoreInfo", store(num(u.storeId)));
		return r;
	}

	private Map<String, Object> userInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", u.userId);
		m.put("storeId", u.storeId);
		m.put("loginName", u.loginName);
		m.put("realName", u.realName);
		m.put("phone", u.phone);
		return m;
	}

	// ---- StoreServlet

	private Map<String, Object> store(String action, Map<String, String> p) {
		if ("DeleteGoods".equals(action)) {
			Goods g = goods(num(p.get("goodsId")));
			if (g == null) {
				return fail("商品不存在");
			}
			goods.remove(g);
			return ok("删除成功");
		} else if ("UpdateGoods".equals(action)) {
			return updateGoods(p);
		}
		Store s = storeOf(p);
		if (s == null) {
			return fail("店铺不存在");
		}
		int sid = Integer.parseInt(s.id);
		Map<String, Object> r;
		if ("AddGoodsStyle".equals(action)) {
			String name = p.get("styleName");
			if (blank(name)) {
				return fail("种类名称不能为空");
			}
			if (style(sid, name.trim()) != null) {
				return fail("该种类已存在");
			}
			Style st = new Style();
			st.id = nextStyle++;
			st.storeId = sid;
			st.styleName = name.trim();
			styles.add(st);
			r = ok("添加成功");
			r.put("goodsStyle", st);
		} else if ("GetGoodsStyleList".equals(action)) {
			List<Style> list = new ArrayList<Style>();
			for (Style st : styles) {
				if (st.storeId == sid) {
					list.add(st);
				}
			}
			r = ok("获取成功");
			r.put("GoodsStyleList", list);
		} else if ("DeleteGoodsStyle".equals(action)) {
			Integer id = num(p.get("styleId"));
			Style st = null;
			for (Style x : styles) {
				if (x.storeId == sid && id != null && x.id == id) {
					st = x;
				}
			}
			if (st == null) {
				return fail("种类不存在");
			}
			styles.remove(st);
			for (Goods g : new ArrayList<Goods>(goods)) {
				if (g.storeId == sid && st.styleName.equals(g.goodStyle)) {
					goods.remove(g);
				}
			}
			r = ok("删除成功");
		} else if ("GetGoodsList".equals(action) || "SearchGoods".equals(action)) {
			boolean search = "SearchGoods".equals(action);
			String key = p.get("keyword");
			if (search && blank(key)) {
				return fail("请输入关键字");
			}
			Integer last = num(p.get("goodsId"));
			List<Goods> list = new ArrayList<Goods>();
			for (Goods g : goods) {
				if (g.storeId == sid && (search ? matches(key, g.goodName, g.goodStyle, g.taste, g.material)
						: last == null || last == 0 || g.id < last)) {
					list.add(g);
				}
			}
			Collections.sort(list, new Comparator<Goods>() {
				@Override
				public int compare(Goods a, Goods b) {
					return b.id - a.id;
				}
			});
			r = ok("获取成功");
			// The menu stops paging when a page holds all that remained: remainCount counts this page too.
			r.put("remainCount", list.size());
			r.put("StoreGoodsList", search ? list : list.subList(0, Math.min(PAGE, list.size())));
		} else if ("UpdateStoreState".equals(action)) {
			User u = userById(num(p.get("userId")));
			if (u == null || !s.id.equals(u.storeId)) {
				return fail("店铺不存在");
			}
			String flag = p.get("openflg");
			if (!"1".equals(flag) && !"3".equals(flag)) {
				return fail("营业状态不正确");
			}
			s.openflg = flag;
			r = ok("1".equals(flag) ? "已开始营业" : "已打烊");
		} else if ("GetChartList".equals(action)) {
			List<Map<String, Object>> chart = new ArrayList<Map<String, Object>>();
			for (int i = 6; i >= 0; i--) {
				Calendar day = startOfDay(-i);
				long from = day.getTimeInMillis();
				day.add(Calendar.DAY_OF_MONTH, 1);
				int count = 0;
				double sum = 0;
				for (Order o : orders) {
					// sales = every order of the day that is not cancelled (types 0, 1 and 2)
					if (o.storeId == sid && o.orderType != 3 && o.time >= from && o.time < day.getTimeInMillis()) {
						count++;
						sum += o.orderPrice;
					}
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("date", new SimpleDateFormat(CHART_DATE, Locale.US).format(new Date(from)));
				m.put("count", "" + count);
				m.put("priceFormat", money(sum));
				chart.add(m);
			}
			r = ok("获取成功");
			r.put("chartList", chart);
		} else {
			return updateStore(s, p);
		}
		return r;
	}

	private Map<String, Object> updateGoods(Map<String, String> p) {
		Integer id = num(p.get("goodsId"));
		boolean add = id == null || id == 0;
		Goods g;
		if (add) {
			Store s = store(num(p.get("storeId")));
			if (s == null) {
				return fail("店铺不存在");
			}
			if (blank(p.get("goodName")) || blank(p.get("goodPrice")) || blank(p.get("goodStyle"))) {
				return fail("请填写商品名称、价格和种类");
			}
			g = new Goods();
			g.storeId = Integer.parseInt(s.id);
			g.goodsStar = "";
		} else {
			g = goods(id);
			if (g == null) {
				return fail("商品不存在");
			}
		}
		if (p.get("goodName") != null && blank(p.get("goodName"))) {
			return fail("商品名称不能为空");
		}
		Double price = null;
		if (p.get("goodPrice") != null) {
			price = number(p.get("goodPrice"));
			if (price == null || price <= 0) {
				return fail("请输入正确的价格");
			}
		}
		if (p.get("goodStyle") != null && style(g.storeId, p.get("goodStyle").trim()) == null) {
			return fail("商品种类不存在");
		}
		if (!blank(p.get("repertory")) && !p.get("repertory").trim().matches("\\d+")) {
			return fail("库存请输入整数");
		}
		copyStrings(g, p, "updateTime", "goodsStar");
		if (price != null) {
			g.goodPrice = price;
		}
		g.updateTime = format(System.currentTimeMillis());
		if (add) {
			g.id = nextGoods++;
			goods.add(g);
		}
		Map<String, Object> r = ok(add ? "添加成功" : "修改成功");
		r.put("storeGoods", g);
		return r;
	}

	private Map<String, Object> updateStore(Store s, Map<String, String> p) {
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		for (String k : STORE_REQUIRED) {
			if (q.get(k) != null && blank(q.get(k))) {
				return fail("内容不能为空");
			}
		}
		for (String k : STORE_NUMBERS) {
			if (!blank(q.get(k))) {
				Double d = number(q.get(k));
				if (d == null || d < 0) {
					return fail("请输入正确的数字");
				}
				q.put(k, new BigDecimal(q.get(k).trim()).stripTrailingZeros().toPlainString());
			}
		}
		for (String k : STORE_TIMES) {
			if (q.get(k) != null) {
				String[] hm = q.get(k).trim().split(":");
				Integer h = hm.length == 2 ? num(hm[0]) : null;
				Integer m = hm.length == 2 ? num(hm[1]) : null;
				if (h == null || m == null || h < 0 || h > 23 || m < 0 || m > 59) {
					return fail("请选择正确的时间");
				}
				q.put(k, String.format(Locale.US, "%02d:%02d", h, m));
			}
		}
		if (q.get("openflg") != null) {
			// ShopFragment closes with "2", the home switch with "3": both mean closed
			String f = q.get("openflg").trim();
			if (!f.equals("1") && !f.equals("2") && !f.equals("3")) {
				return fail("营业状态不正确");
			}
			q.put("openflg", f.equals("1") ? "1" : "3");
		}
		Integer invoice = num(q.get("invoice"));
		Integer repertory = num(q.get("repertoryflg"));
		if (q.get("invoice") != null && invoice == null || q.get("repertoryflg") != null && repertory == null) {
			return fail("请求参数错误");
		}
		Discount add = null;
		if (!blank(q.get("fullMoney")) || !blank(q.get("reduceMoney"))) {
			Integer full = num(q.get("fullMoney"));
			Integer reduce = num(q.get("reduceMoney"));
			if (full == null || reduce == null || reduce <= 0 || reduce >= full) {
				return fail("请输入正确的满减金额");
			}
			add = new Discount();
			add.id = "" + nextDiscount++;
			add.fullMoney = full;
			add.reduceMoney = reduce;
		}
		copyStrings(s, q, "id");
		if (invoice != null) {
			s.invoice = invoice;
		}
		if (repertory != null) {
			s.repertoryflg = repertory;
		}
		String del = q.get("delStoreDiscount");
		for (Discount d : new ArrayList<Discount>(s.storeDiscounts)) {
			if (d.id.equals(del)) {
				s.storeDiscounts.remove(d);
			}
		}
		if (add != null) {
			s.storeDiscounts.add(add);
		}
		Map<String, Object> r = ok("修改成功");
		r.put("StoreInfo", s);
		return r;
	}

	// ---- OrderServlet

	private Map<String, Object> order(String action, Map<String, String> p) {
		if ("GetOrderDetail".equals(action) || "HandleOrder".equals(action)) {
			Order o = order(num(p.get("orderId")));
			if (o == null) {
				return fail("订单不存在");
			}
			if ("HandleOrder".equals(action)) {
				Integer to = num(p.get("orderType"));
				int from = o.orderType;
				boolean allowed = to != null && (from == 0 && (to == 1 || to == 3) || from == 1 && (to == 2 || to == 3)
						|| from == 3 && to == 1);
				if (!allowed) {
					return fail("订单状态已变更，请刷新后再试");
				}
				o.orderType = to;
				String now = format(System.currentTimeMillis());
				if (to == 1) {
					o.affirmTime = now;
				} else if (to == 2) {
					o.deliveryTime = now;
				} else {
					o.invalidTime = now;
				}
				return ok("操作成功");
			}
			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			for (Line l : o.lines) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("goodName", l.goodName);
				m.put("goodPrice", money(l.goodPrice));
				m.put("goodCount", "" + l.count);
				lines.add(m);
			}
			Map<String, Object> r = ok("获取成功");
			r.put("goodsList", lines);
			r.put("orderInfo", o);
			r.put("discount", o.discount);
			return r;
		}
		Store s = storeOf(p);
		if (s == null) {
			return fail("店铺不存在");
		}
		int sid = Integer.parseInt(s.id);
		if ("GetOrderCount".equals(action)) {
			int count = 0;
			for (Order o : orders) {
				if (o.storeId == sid && o.orderType == 0) {
					count++;
				}
			}
			Map<String, Object> r = ok("获取成功");
			r.put("count", count);
			return r;
		} else if ("PlaceOrder".equals(action)) {
			return placeOrder(s, p);
		}
		boolean search = "SearchOrder".equals(action);
		String key = p.get("keyword");
		if (search && blank(key)) {
			return fail("请输入关键字");
		}
		Integer type = num(p.get("orderType"));
		Integer last = num(p.get("orderId"));
		Integer size = num(p.get("pageSize"));
		int limit = search ? Integer.MAX_VALUE : size == null || size <= 0 ? PAGE : size;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int total = 0;
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			boolean in = o.storeId == sid && (search ? matches(key, o.orderNumber, o.name, o.phone, o.address)
					: (type == null || o.orderType == type) && (last == null || o.id < last));
			if (in && total++ < limit) {
				list.add(orderList(o));
			}
		}
		Map<String, Object> r = ok("获取成功");
		r.put("orderList", list);
		r.put("remainCount", "" + (total - list.size()));
		return r;
	}

	private Map<String, Object> placeOrder(Store s, Map<String, String> p) {
		if (blank(p.get("name")) || blank(p.get("phone")) || blank(p.get("address"))) {
			return fail("请填写收货人、电话和地址");
		}
		if (!"1".equals(s.openflg)) {
			return fail("店铺已打烊");
		}
		Order o = new Order();
		o.storeId = Integer.parseInt(s.id);
		o.name = p.get("name").trim();
		o.phone = p.get("phone").trim();
		o.address = p.get("address").trim();
		o.orderRemark = p.get("orderRemark");
		o.invoicetitle = p.get("invoicetitle");
		o.invoice = blank(o.invoicetitle) ? 0 : 1;
		o.time = System.currentTimeMillis();
		double total = 0;
		for (String item : (p.get("goods") == null ? "" : p.get("goods")).split(",")) {
			if (item.trim().length() == 0) {
				continue;
			}
			String[] gc = item.split(":");
			Goods g = goods(num(gc[0]));
			Line l = new Line();
			l.goodsId = g == null ? 0 : g.id;
			l.count = gc.length > 1 ? num(gc[1]) : 1;
			if (g == null || g.storeId != o.storeId || l.count <= 0) {
				return fail("商品不存在");
			}
			o.lines.add(l);
			total += g.goodPrice * l.count;
		}
		if (o.lines.isEmpty()) {
			return fail("请选择商品");
		}
		if (number(s.sendPrice) != null && total < number(s.sendPrice)) {
			return fail("未达到起送金额");
		}
		place(o, s);
		for (Line l : o.lines) {
			goods(l.goodsId).goodsSales += l.count;
		}
		Map<String, Object> r = ok("下单成功");
		r.put("orderId", "" + o.id);
		r.put("orderNumber", o.orderNumber);
		r.put("orderPrice", money(o.orderPrice));
		return r;
	}

	/** Completes an order from its shop and goods, files it and makes or updates its customer. */
	private void place(Order o, Store s) {
		o.id = nextOrder++;
		o.orderNumber = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(o.time))
				+ String.format(Locale.US, "%04d", o.id);
		o.updateTime = format(o.time);
		for (Line l : o.lines) {
			Goods g = goods(l.goodsId);
			l.goodName = g.goodName;
			l.goodPrice = g.goodPrice;
			o.orderNum += l.count;
		}
		o.firstGoods = o.lines.get(0).goodName;
		o.pagmoney = number(s.pagmoney) == null ? 0 : number(s.pagmoney);
		o.sendmoney = number(s.sendmoney) == null ? 0 : number(s.sendmoney);
		for (Discount d : s.storeDiscounts) {
			if (o.goodsTotal() >= d.fullMoney && (o.discount == null || d.fullMoney > o.discount.fullMoney)) {
				o.discount = d;
			}
		}
		Customer c = null;
		for (Customer x : customers) {
			if (x.storeId == o.storeId && x.phone.equals(o.phone)) {
				c = x;
			}
		}
		if (c == null) {
			c = new Customer();
			c.id = nextCustomer++;
			c.storeId = o.storeId;
			c.groupName = "0";
			c.phone = o.phone;
			customers.add(c);
		}
		// a seed order may leave name and address to its customer
		o.name = o.name != null ? o.name : c.name;
		o.address = o.address != null ? o.address : c.address;
		o.userName = o.name;
		c.name = o.name;
		c.address = o.address;
		c.time = Math.max(c.time, o.time);
		o.customer_id = c.id;
		o.orderPrice = o.price();
		orders.add(o);
	}

	private Map<String, Object> orderList(Order o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", "" + o.id);
		m.put("appordernum", o.orderNumber);
		m.put("orderNumber", o.orderNumber);
		m.put("name", o.name);
		m.put("userName", o.userName);
		m.put("phone", o.phone);
		m.put("address", o.address);
		m.put("orderRemark", o.orderRemark);
		m.put("updateTime", o.updateTime);
		m.put("orderPrice", money(o.orderPrice));
		m.put("orderType", "" + o.orderType);
		return m;
	}

	// ---- CustomerServlet

	private Map<String, Object> customer(String action, Map<String, String> p) {
		Store s = storeOf(p);
		if (s == null) {
			return fail("店铺不存在");
		}
		int sid = Integer.parseInt(s.id);
		if ("HandleGroup".equals(action)) {
			Customer c = null;
			Integer id = num(p.get("customerId"));
			for (Customer x : customers) {
				if (id != null && x.id == id && x.storeId == sid) {
					c = x;
				}
			}
			if (c == null) {
				return fail("客户不存在");
			}
			String group = p.get("groupName");
			if (!"0".equals(group) && !"1".equals(group) && !"2".equals(group)) {
				return fail("分组不正确");
			}
			if (group.equals(c.groupName)) {
				return fail("客户已在该分组");
			}
			c.groupName = group;
			return ok("操作成功");
		}
		boolean search = "SearchCustomer".equals(action);
		String key = p.get("keyword");
		if (search && blank(key)) {
			return fail("请输入关键字");
		}
		String group = p.get("groupName");
		Integer last = num(p.get("customerId"));
		int limit = search ? Integer.MAX_VALUE : PAGE;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int total = 0;
		for (int i = customers.size() - 1; i >= 0; i--) {
			Customer c = customers.get(i);
			boolean in = c.storeId == sid && (search ? matches(key, c.name, c.phone, c.address)
					: (blank(group) || group.equals(c.groupName)) && (last == null || c.id < last));
			if (in && total++ < limit) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", "" + c.id);
				m.put("groupName", c.groupName);
				m.put("name", c.name);
				m.put("updateTime", format(c.time));
				m.put("storeName", s.storeName);
				m.put("phone", c.phone);
				m.put("address", c.address);
				list.add(m);
			}
		}
		Map<String, Object> r = ok("获取成功");
		r.put("customerList", list);
		r.put("remainCount", "" + (total - list.size()));
		return r;
	}

	/** The push ids and device type kept for the user (pUid, pChannelid, pClientId, deviceType), or null. */
	synchronized String[] pushInfo(String userId) {
		User u = userById(num(userId));
		return u == null ? null : new String[] { u.pUid, u.pChannelid, u.pClientId, u.deviceType };
	}

	// ---- lookups and helpers

	private User userByName(String name) {
		for (User u : users) {
			if (name != null && u.loginName.equals(name.trim())) {
				return u;
			}
		}
		return null;
	}

	private User userById(Integer id) {
		return find(users, "userId", id);
	}

	private Store store(Integer id) {
		return find(stores, "id", id);
	}

	private Goods goods(Integer id) {
		return find(goods, "id", id);
	}

	private Order order(Integer id) {
		return find(orders, "id", id);
	}

	/** The shop named by storeId, else the shop of userId. */
	private Store storeOf(Map<String, String> p) {
		Integer id = num(p.get("storeId"));
		if (id == null) {
			User u = userById(num(p.get("userId")));
			id = u == null ? null : num(u.storeId);
		}
		return store(id);
	}

	private Style style(int storeId, String name) {
		for (Style s : styles) {
			if (s.storeId == storeId && s.styleName.equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** The record of list whose field (an int or a String of the record's base class) holds id. */
	private static <T> T find(List<T> list, String field, Integer id) {
		try {
			for (T t : list) {
				Class<?> c = t.getClass();
				while (c.getSuperclass() != Object.class) {
					c = c.getSuperclass();
				}
				if (id != null && String.valueOf(c.getDeclaredField(field).get(t)).equals("" + id)) {
					return t;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets each String field of target that p names (uploaded files arrive as their URLs). */
	private static void copyStrings(Object target, Map<String, String> p, String... skip) {
		for (Field f : target.getClass().getDeclaredFields()) {
			if (f.getType() == String.class && p.containsKey(f.getName())
					&& !Arrays.asList(skip).contains(f.getName())) {
				try {
					f.set(target, p.get(f.getName()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static boolean matches(String key, String... values) {
		for (String v : values) {
			if (v != null && v.contains(key.trim())) {
				return true;
			}
		}
		return false;
	}

	private static Calendar startOfDay(int offsetDays) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offsetDays);
		return c;
	}

	private static String format(long time) {
		return new SimpleDateFormat(TIME, Locale.US).format(new Date(time));
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Integer num(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double number(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Map<String, Object> ok(String message) {
		return reply(1, message);
	}

	static Map<String, Object> fail(String message) {
		return reply(0, message);
	}

	private static Map<String, Object> reply(int code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		return r;
	}
}
