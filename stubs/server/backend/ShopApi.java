// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.Part;
import backend.Backend.Req;
import backend.Store.Category;
import backend.Store.Item;
import backend.Store.Mark;
import backend.Store.Order;
import backend.Store.Shop;
import backend.Store.User;

/** Merchant and guide applications and their review, the shop profile and summary, the shop's goods and orders. */
class ShopApi {
	static final String[] SHOP = { "title", "business_number", "cid", "province", "city", "addr", "linkman", "mobile", "intro" };
	static final String[] GUIDE = { "realname", "gender", "age", "mobile", "intro", "idcard_number", "guide_number", "province", "city",
			"addr" };
	static final String[] ITEM = { "title", "old_price", "price", "child_price", "nums", "contents", "full_price", "cut_price", "yyfangshi",
			"fybaohan", "zytongzhi", "wxtishi", "number", "ydtixing", "tkguize", "syguize", "use_scope", "valid_date", "use_date",
			"use_rule", "zb_x", "zb_y", "addr", "city", "province" };

	static void register() {
		Backend.on("user_reg_shop.php", ShopApi::apply);
		Backend.on("user_shop.php", ShopApi::summary);
		Backend.on("user_shop_edit.php", ShopApi::profile);
		Backend.on("user_shop_info.php", (s, r) -> r.has("contents") || r.has("intro") ? saveProfile(s, r) : summary(s, r));
		Backend.on("user_shop_goods.php", ShopApi::goods);
		Backend.on("user_shop_goods_edit.php", ShopApi::goodsEdit);
		Backend.on("user_shop_order.php", ShopApi::orders);
	}

	/**
	 * key shop (3 pictures: ID front, back, licence) or guide (5: avatar, ID front, back, guide card
	 * front, back). The application waits for Backend.review.
	 */
	static Object apply(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		Shop sh = s.shopOf(u.uid);
		if (sh != null && !"-1".equals(sh.state)) {
			return fail("0".equals(sh.state) ? "您的申请正在审核中" : "您已入驻，不能重复申请");
		}
		boolean guide = r.p("key").equals("guide");
		if (!guide && !r.p("key").equals("shop")) {
			return fail("参数错误");
		}
		for (String k : guide ? GUIDE : SHOP) {
			if (r.p(k).isEmpty()) {
				return fail("资料不完整，请检查！");
			}
		}
		if (r.files.size() < (guide ? 5 : 3)) {
			return fail(guide ? "请上传导游头像、身份证和导游证图片" : "请上传身份证和营业执照图片");
		}
		if (sh == null) {
			sh = new Shop();
			sh.id = s.next();
			sh.uid = u.uid;
			s.shops.add(sh);
		}
		sh.type = guide ? "2" : "1";
		sh.state = "0";
		sh.cause = "";
		for (String k : new String[] { "title", "realname", "gender", "age", "cid", "business_number", "idcard_number", "guide_number",
				"province", "city", "addr", "zb_x", "zb_y", "linkman", "phone", "mobile", "intro" }) {
			Store.set(sh, k, r.p(k));
		}
		sh.regdate = Store.now();
		sh.docs.clear();
		for (Part f : r.files) {
			sh.docs.add(s.save(f, "shop"));
		}
		sh.img = guide ? sh.docs.remove(0) : "";
		u.shop_state = "0";
		u.cause = "";
		return ok("提交成功，请等待审核", null);
	}

	static void review(Store s, String uid, boolean approve, String cause) {
		Shop sh = s.shopOf(uid);
		User u = s.user(uid);
		if (sh == null || u == null) {
			throw new IllegalArgumentException("no application of user " + uid);
		}
		sh.state = approve ? "1" : "-1";
		sh.cause = approve ? "" : cause;
		u.shop_state = sh.state;
		u.cause = sh.cause;
		if (approve) {
			u.utype = sh.type;
		}
	}

	/** The user's approved shop, matching shop_id when one is sent. */
	static Shop mine(Store s, Req r) {
		Shop sh = s.shopOf(r.p("uid"));
		return sh != null && "1".equals(sh.state) && (r.p("shop_id").isEmpty() || r.p("shop_id").equals(sh.id)) ? sh : null;
	}

	/** user_shop.php (uid; also user_shop_info.php without contents and intro): the store hub's summary: shop id, logo, today's orders and visits, visits, collections. */
	static Object summary(Store s, Req r) {
		Shop sh = mine(s, r);
		if (sh == null) {
			return fail("店铺未开通");
		}
		int today = 0, collect = 0;
		for (Order o : s.orders) {
			today += o.shop_uid.equals(sh.uid) && o.regdate.startsWith(Store.today()) ? 1 : 0;
		}
		for (Mark k : s.collects) {
			Item it = s.item(k.pid);
			collect += it != null && it.shop_uid.equals(sh.uid) ? 1 : 0;
		}
		return ok("", m("userShop", m("shop_id", sh.id, "img", sh.img, "day_order_nums", String.valueOf(today), "d_click",
				String.valueOf(Store.today().equals(sh.dday) ? sh.dclick : 0), "click", String.valueOf(sh.click), "collect_nums",
				String.valueOf(collect))));
	}

	/** user_shop_edit.php: the profile, merchant and guide fields together. */
	static Object profile(Store s, Req r) {
		Shop sh = mine(s, r);
		if (sh == null) {
			return fail("店铺不存在");
		}
		StringBuilder cats = new StringBuilder();
		for (String id : sh.cid.split(",")) {
			Category c = s.cat(id.trim());
			if (c != null) {
				cats.append(cats.length() > 0 ? "," : "").append(c.title);
			}
		}
		return ok("", m("userShop", m("shop_id", sh.id, "shop_name", sh.title, "category", cats.toString(), "realname", sh.realname,
				"gender", sh.gender, "age", sh.age, "province", sh.province, "city", sh.city, "addr", sh.addr, "linkman", sh.linkman,
				"phone", sh.phone, "mobile", sh.mobile, "contents", sh.contents, "intro", sh.intro)));
	}

	static Object saveProfile(Store s, Req r) {
		Shop sh = mine(s, r);
		if (sh == null) {
			return fail("店铺不存在");
		}
		if (r.p("contents").isEmpty() || r.p("intro").isEmpty()) {
			return fail("商铺描述和简介不允许空！");
		}
		sh.contents = r.p("contents");
		sh.intro = r.p("intro");
		return ok("保存成功", null);
	}

	static Item owned(Store s, Req r) {
		Item it = s.item(r.p("id"));
		return it != null && it.shop_uid.equals(r.p("uid")) ? it : null;
	}

	/** key list (shelf 1 on sale, 0 off), shelf (id, shelf), del (id), add (cid, fields, pictures) or edit (id, fields, pictures, old_photo). */
	static Object goods(Store s, Req r) {
		Shop sh = mine(s, r);
		if (sh == null) {
			return fail("店铺未通过审核");
		}
		switch (r.p("key")) {
		case "list": {
			List<Item> l = new ArrayList<>();
			for (int i = s.items.size() - 1; i >= 0; i--) {
				Item it = s.items.get(i);
				if (it.shop_uid.equals(sh.uid) && it.shelf.equals(r.p("shelf").equals("0") ? "0" : "1")) {
					l.add(it);
				}
			}
			String[] maxid = new String[1];
			List<Object> rows = new ArrayList<>();
			for (Item it : Store.page(l, r, it -> it.id, maxid)) {
				rows.add(m("id", it.id, "maxid", maxid[0], "type", it.type, "img", Store.img(it), "title", it.title, "price", it.price));
			}
			return ok("", m("userGoodsList", rows));
		}
		case "shelf": {
			Item it = owned(s, r);
			if (it == null) {
				return fail("商品不存在");
			}
			it.shelf = r.p("shelf").equals("1") ? "1" : "0";
			return ok(it.shelf.equals("1") ? "上架成功" : "下架成功", null);
		}
		case "del":
			return s.items.remove(owned(s, r)) ? ok("删除成功", null) : fail("商品不存在");
		case "add":
		case "edit": {
			boolean add = r.p("key").equals("add");
			Item old = add ? null : owned(s, r);
			if (!add && old == null) {
				return fail("商品不存在");
			}
			Item it = add ? new Item() : Backend.GSON.fromJson(Backend.GSON.toJson(old), Item.class);
			if (add) {
				Category c = s.cat(r.p("cid")), top = c == null || "0".equals(c.pid) ? c : s.cat(c.pid);
				if (top == null) {
					return fail("请选择分类");
				}
				it.id = s.next();
				it.shop_uid = sh.uid;
				it.cid = top.id;
				it.scid = c == top ? "" : c.id;
				it.type = top.type;
				it.regdate = Store.now();
			}
			String err = fill(it, r, sh);
			if (err != null) {
				return fail(err);
			}
			for (String p : r.all("old_photo")) {
				for (String q : p.split(",")) {
					it.images.remove(q.trim());
				}
			}
			for (Part f : r.files) {
				it.images.add(s.save(f, "goods"));
			}
			if (it.images.isEmpty()) {
				return fail("至少上传一张图片");
			}
			if (add) {
				s.items.add(it);
			} else {
				s.items.set(s.items.indexOf(old), it);
			}
			return ok(add ? "添加成功" : "修改成功", null);
		}
		default:
			return fail("参数错误");
		}
	}

	/** Takes the sent fields into the item and checks it; an error message, or null. */
	static String fill(Item it, Req r, Shop sh) {
		for (String k : ITEM) {
			if (r.has(k)) {
				Store.set(it, k, r.p(k));
			}
		}
		if (r.has("peizhi")) {
			it.peizhi = String.join(",", r.all("peizhi"));
		}
		if (Store.num(it.zb_x) == 0 && Store.num(it.zb_y) == 0) {
			it.zb_x = "";
			it.zb_y = "";
		}
		if (it.city.isEmpty()) {
			it.city = sh.city;
			it.province = sh.province;
		}
		it.child_price = it.child_price.isEmpty() ? "0" : it.child_price;
		if (it.title.isEmpty() || it.contents.isEmpty()) {
			return "商品名称和描述不允许空";
		}
		if (!it.price.matches("[0-9]+(\\.[0-9]+)?") || !it.old_price.isEmpty() && !it.old_price.matches("[0-9]+(\\.[0-9]+)?")
				|| !it.child_price.matches("[0-9]+(\\.[0-9]+)?")) {
			return "价格不对";
		}
		if (!it.nums.matches("[0-9]+")) {
			return "数量不对";
		}
		if (it.full_price.isEmpty() != it.cut_price.isEmpty()) {
			return "满减金额不完整";
		}
		if (!it.full_price.isEmpty() && Store.num(it.full_price) < Store.num(it.cut_price)) {
			return "满减金额必须小于消费金额";
		}
		if ("JD".equals(it.type) && (it.peizhi.split(",").length < 5 || it.peizhi.contains(",,"))) {
			return "配置数据不完整！";
		}
		return null;
	}

	/** user_shop_goods_edit.php: all the item's fields, for the edit forms. */
	static Object goodsEdit(Store s, Req r) {
		Item it = owned(s, r);
		if (it == null) {
			return fail("商品不存在");
		}
		return ok("", m("goodsEdit", Backend.GSON.toJsonTree(it)));
	}

	/** The orders of the shop's goods, newest first; state filters. */
	static Object orders(Store s, Req r) {
		Shop sh = mine(s, r);
		if (sh == null) {
			return fail("店铺不存在");
		}
		List<Order> l = new ArrayList<>();
		for (int i = s.orders.size() - 1; i >= 0; i--) {
			Order o = s.orders.get(i);
			if (o.shop_uid.equals(sh.uid) && (!r.has("state") || o.state.equals(r.p("state")))) {
				l.add(o);
			}
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Order o : Store.page(l, r, o -> o.id, maxid)) {
			rows.add(OrderApi.row(o, maxid[0]));
		}
		return ok("", m("userShopOrder", rows));
	}
}
