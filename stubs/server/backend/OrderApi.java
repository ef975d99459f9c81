// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Item;
import backend.Store.Order;
import backend.Store.Review;
import backend.Store.User;

/** Orders: booking priced from the item, the user's orders, detail, payment, refund, review, consume codes. */
class OrderApi {
	static void register() {
		Backend.on("info_order.php", OrderApi::create);
		Backend.on("user_order.php", OrderApi::list);
		Backend.on("user_order_detail.php", OrderApi::detail);
		Backend.on("user_order_refund.php", OrderApi::refund);
		Backend.on("user_order_evaluate.php", OrderApi::evaluate);
		Backend.on("user_order_pay.php", OrderApi::pay);
	}

	/**
	 * Books an item: LY tickets (nums adults, child_nums children, chufa_date), JD rooms (nums rooms,
	 * ruzhu_date, ruzhu_days nights), CY deals (nums). The total is priced here, less the cut when it
	 * passes full_price; the order waits for payment.
	 */
	static Object create(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		Item it = s.item(r.p("id"));
		if (it == null || !"1".equals(it.shelf)) {
			return fail("商品不存在或已下架");
		}
		int n = r.i("nums"), child = "LY".equals(it.type) ? Math.max(0, r.i("child_nums")) : 0, days = 1;
		if (n < 1) {
			return fail("数量不对");
		}
		if (n + child > Store.num(it.nums)) {
			return fail("库存不足");
		}
		if ("CY".equals(it.type) && !it.valid_date.isEmpty() && expired(it.valid_date)) {
			return fail("已过期");
		}
		if ("JD".equals(it.type)) {
			days = r.i("ruzhu_days");
			if (r.p("ruzhu_date").isEmpty() || days < 1) {
				return fail("请选择入住和离开日期");
			}
		}
		if ("LY".equals(it.type) && r.p("chufa_date").isEmpty()) {
			return fail("没有选择出行时间");
		}
		double total = Store.num(it.price) * n * days + Store.num(it.child_price) * child, full = Store.num(it.full_price);
		if (full > 0 && total > full) {
			total -= Store.num(it.cut_price);
		}
		Order o = new Order();
		o.id = s.next();
		o.oid = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + o.id;
		o.uid = u.uid;
		o.pid = it.id;
		o.shop_uid = it.shop_uid;
		o.type = it.type;
		o.title = it.title;
		o.img = Store.img(it);
		o.price = it.price;
		o.child_price = child > 0 ? it.child_price : "0";
		o.nums = String.valueOf(n);
		o.child_nums = String.valueOf(child);
		o.total_price = Store.money(total);
		o.linkman = r.p("linkman");
		o.mobile = r.p("mobile");
		o.chufa_date = r.p("chufa_date");
		o.ruzhu_date = r.p("ruzhu_date");
		o.ruzhu_days = "JD".equals(it.type) ? String.valueOf(days) : "";
		o.valid_date = it.valid_date;
		o.regdate = Store.now();
		s.orders.add(o);
		return ok("下单成功", m("getOid", m("oid", o.oid, "title", o.title, "total_price", o.total_price, "balance",
				Store.money(u.balance))));
	}

	/** A date "yyyy年MM月dd" before today (or unreadable). */
	static boolean expired(String date) {
		try {
			return new SimpleDateFormat("yyyy年MM月dd", Locale.ROOT).parse(date).before(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(Store.today()));
		} catch (java.text.ParseException e) {
			return true;
		}
	}

	static Order mine(Store s, Req r, String key) {
		Order o = s.order(r.p(key));
		return o != null && o.uid.equals(r.p("uid")) ? o : null;
	}

	/** user_order.php: the user's orders, newest first; state filters. */
	static Object list(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Order> l = new ArrayList<>();
		for (int i = s.orders.size() - 1; i >= 0; i--) {
			Order o = s.orders.get(i);
			if (o.uid.equals(u.uid) && (!r.has("state") || o.state.equals(r.p("state")))) {
				l.add(o);
			}
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Order o : Store.page(l, r, o -> o.id, maxid)) {
			Map<String, Object> row = row(o, maxid[0]);
			row.put("balance", Store.money(u.balance));
			rows.add(row);
		}
		return ok("", m("userOrder", rows));
	}

	static Map<String, Object> row(Order o, String maxid) {
		return m("id", o.id, "maxid", maxid, "oid", o.oid, "pid", o.pid, "type", o.type, "state", o.state, "img", o.img, "code",
				o.code, "title", o.title, "price", o.price, "child_price", o.child_price, "nums", o.nums, "child_nums", o.child_nums,
				"total_price", o.total_price, "regdate", o.regdate, "linkman", o.linkman, "mobile", o.mobile);
	}

	static Object detail(Store s, Req r) {
		Order o = mine(s, r, "oid");
		if (o == null) {
			return fail("订单不存在");
		}
		Map<String, Object> d = row(o, o.id);
		d.put("chufa_date", o.chufa_date);
		d.put("ruzhu_date", o.ruzhu_date);
		d.put("ruzhu_days", o.ruzhu_days);
		d.put("valid_date", o.valid_date);
		return ok("", m("orderDetail", d));
	}

	/** A paid order not yet consumed goes back to the balance. */
	static Object refund(Store s, Req r) {
		Order o = mine(s, r, "oid");
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"1".equals(o.state)) {
			return fail("该订单不能退款");
		}
		o.state = "-1";
		User u = s.user(o.uid);
		u.balance += Store.num(o.total_price);
		s.bill(u.uid, Store.num(o.total_price), "订单退款：" + o.title);
		Item it = s.item(o.pid);
		if (it != null) {
			int n = (int) (Store.num(o.nums) + Store.num(o.child_nums));
			it.nums = String.valueOf((int) Store.num(it.nums) + n);
			it.sold = String.valueOf(Math.max(0, (int) Store.num(it.sold) - n));
		}
		return ok("退款成功", null);
	}

	/** id is the order (id or oid); a consumed order gets one review. */
	static Object evaluate(Store s, Req r) {
		Order o = mine(s, r, "id");
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"2".equals(o.state)) {
			return fail("该订单不能评价");
		}
		int g = r.i("grade");
		if (g < 1 || g > 5) {
			return fail("评分不对");
		}
		if (r.p("contents").isEmpty()) {
			return fail("请填写评价内容");
		}
		Review v = new Review();
		v.id = s.next();
		v.uid = o.uid;
		v.pid = o.pid;
		v.oid = o.oid;
		v.contents = r.p("contents");
		v.grade = String.valueOf(g);
		v.is_display = r.p("is_display").equals("0") ? "0" : "1";
		v.regdate = Store.now();
		s.reviews.add(v);
		o.state = "3";
		int left = 0;
		for (Order x : s.orders) {
			left += x.uid.equals(o.uid) && "2".equals(x.state) ? 1 : 0;
		}
		return ok("评价成功", m("notEvaluate", m("not_evaluate_count", String.valueOf(left))));
	}

	/** type account: from the balance, checked against the pay password; alipay / wechat: a unified order left unpaid. */
	static Object pay(Store s, Req r) {
		Order o = mine(s, r, "oid");
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"0".equals(o.state)) {
			return fail("订单已支付");
		}
		Item it = s.item(o.pid);
		int n = (int) (Store.num(o.nums) + Store.num(o.child_nums));
		if (it == null || n > Store.num(it.nums)) {
			return fail("库存不足");
		}
		User u = s.user(o.uid);
		double total = Store.num(o.total_price);
		switch (r.p("type")) {
		case "account":
			if (u.paypwd.isEmpty()) {
				return fail("请先设置支付密码");
			}
			if (!u.paypwd.equals(r.p("paypwd"))) {
				return fail("支付密码错误");
			}
			if (u.balance < total) {
				return fail("余额不足");
			}
			u.balance -= total;
			s.bill(u.uid, -total, "订单支付：" + o.title);
			o.state = "1";
			o.code = code(s);
			it.nums = String.valueOf((int) Store.num(it.nums) - n);
			it.sold = String.valueOf((int) Store.num(it.sold) + n);
			return ok("支付成功", null);
		case "alipay":
			return ok("", m("unifieDorder", WalletApi.alipay(s, u.uid, o.oid, o.total_price, o.title)));
		case "wechat":
			return ok("", m("unifieDorder", WalletApi.wechat(s, u.uid, o.oid, o.total_price)));
		default:
			return fail("支付方式不对");
		}
	}

	/** A new 8-digit consume code. */
	static String code(Store s) {
		while (true) {
			String c = String.format(Locale.ROOT, "%08d", AccountApi.RND.nextInt(100000000));
			boolean used = false;
			for (Order o : s.orders) {
				used |= c.equals(o.code);
			}
			if (!used) {
				return c;
			}
		}
	}

	/** The merchant takes a paid order's code (or its QR text code+uid): the order is consumed and its money goes to the shop owner. */
	static String consume(Store s, String code) {
		code = code.split("\\+")[0];
		for (Order o : s.orders) {
			if ("1".equals(o.state) && o.code.equals(code)) {
				o.state = "2";
				User owner = s.user(o.shop_uid);
				if (owner != null) {
					owner.balance += Store.num(o.total_price);
					s.bill(owner.uid, Store.num(o.total_price), "订单收入：" + o.title);
				}
				return o.oid;
			}
		}
		return null;
	}
}
