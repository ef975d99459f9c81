// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Req;
import backend.Store.Banner;
import backend.Store.Category;
import backend.Store.City;
import backend.Store.Item;
import backend.Store.Mark;
import backend.Store.Review;
import backend.Store.Shop;
import backend.Store.User;

/** Cities, categories, listings (home, lists, nearby, search, guides, shop pages), item details, reviews, collections and history. */
class ItemApi {
	/** The home grid: 景点 酒店 餐饮 健康 民宿 农家 特产 休闲, in the order the app indexes them. */
	static final String[] HOME = { "2", "3", "4", "5", "15", "16", "17", "18" };

	static void register() {
		Backend.on("citys.php", (s, r) -> citys(s));
		Backend.on("get_position_city.php", (s, r) -> positionCity(s, r));
		Backend.on("index.php", (s, r) -> list(s, r, true));
		Backend.on("info.php", (s, r) -> list(s, r, false));
		Backend.on("zhoubian.php", (s, r) -> nearby(s, r));
		Backend.on("search.php", (s, r) -> search(s, r));
		Backend.on("find_daoyou.php", (s, r) -> guides(s, r));
		Backend.on("info_detail.php", (s, r) -> detail(s, r));
		Backend.on("info_detail_best.php", (s, r) -> shopBest(s, r));
		Backend.on("info_detail_evaluate.php", (s, r) -> reviews(s, r));
		Backend.on("is_collect.php", (s, r) -> isCollect(s, r));
		Backend.on("info_collect.php", (s, r) -> collect(s, r));
		Backend.on("user_collect.php", (s, r) -> marks(s, r, s.collects));
		Backend.on("user_browse_history.php", (s, r) -> marks(s, r, s.history));
		Backend.on("shop_category.php", (s, r) -> ok("", m("shopCategory", cats(s, "0", false))));
		Backend.on("info_category.php", (s, r) -> ok("", m("infoCategory", cats(s, "0", true))));
		Backend.on("shop_info.php", (s, r) -> shopInfo(s, r));
		Backend.on("shop_photo.php", (s, r) -> shopPhotos(s, r));
		Backend.on("shop_goods.php", (s, r) -> shopGoods(s, r));
	}

	static Object citys(Store s) {
		List<Object> l = new ArrayList<>();
		for (City c : s.cities) {
			l.add(m("id", c.id, "title", c.title, "cha", c.cha, "hot", c.hot));
		}
		return ok("", m("cityList", l));
	}

	static Object positionCity(Store s, Req r) {
		City c = s.cityNamed(r.p("city"));
		if (c == null) {
			return fail("当前城市暂未开通");
		}
		return ok("", m("getPositionCity", List.of(m("id", c.id, "title", c.title))));
	}

	/** A list row (News). */
	static Map<String, Object> news(Store s, Item it, String maxid, String juli) {
		return m("id", it.id, "maxid", maxid, "type", it.type, "title", it.title, "price", it.price, "shopname", s.shopname(it),
				"avg", s.avg(it), "img", Store.img(it), "juli", juli, "sold", it.sold, "shoptype", s.shoptype(it));
	}

	static List<Object> rows(Store s, List<Item> page, String maxid) {
		List<Object> l = new ArrayList<>();
		for (Item it : page) {
			l.add(news(s, it, maxid, ""));
		}
		return l;
	}

	/** Goods on sale that pass the filters the request sends: cid, city (id), shoptype, my_to, scid. */
	static List<Item> goods(Store s, Req r) {
		City city = s.city(r.p("city"));
		List<Item> l = new ArrayList<>();
		for (Item it : s.items) {
			if (!"1".equals(it.shelf) || !r.p("cid").isEmpty() && !r.p("cid").equals(it.cid)
					|| city != null && !it.city.isEmpty() && !city.title.equals(it.city.replace("市", ""))
					|| r.p("shoptype").equals("2") && !s.shoptype(it).equals("2")
					|| !r.p("my_to").isEmpty() && !r.p("my_to").equals(it.my_to)
					|| !r.p("scid").isEmpty() && !r.p("scid").equals(it.scid)) {
				continue;
			}
			l.add(it);
		}
		l.sort(Comparator.comparingLong((Item it) -> Store.id(it.id)).reversed());
		return l;
	}

	/**
	 * index.php (home, city only) and info.php (a category or a tour kind): without key the first
	 * page of the newest goods with the grid, destinations and banners; key news (newest), best
	 * (recommended, most sold first), order (sorted by the order index 0..4).
	 */
	static Object list(Store s, Req r, boolean home) {
		List<Item> l = goods(s, r);
		String key = r.p("key");
		String[] maxid = new String[1];
		if (key.equals("best")) {
			l.removeIf(it -> !"1".equals(it.best));
			l.sort(Comparator.comparingDouble((Item it) -> -Store.num(it.sold)));
			return ok("", m("bestList", rows(s, Store.page(l, r, it -> it.id, maxid), maxid[0])));
		}
		if (key.equals("order")) {
			switch (r.p("order")) {
			case "1":
				l.sort(Comparator.comparingDouble((Item it) -> -Store.num(s.avg(it))));
				break;
			case "2":
				l.sort(Comparator.comparingDouble((Item it) -> Store.num(it.price)));
				break;
			case "3":
				l.sort(Comparator.comparingDouble((Item it) -> -Store.num(it.price)));
				break;
			case "4":
				l.sort(Comparator.comparingDouble((Item it) -> -Store.num(it.sold)));
				break;
			default:
				break;
			}
			return ok("", m("orderList", rows(s, Store.page(l, r, it -> it.id, maxid), maxid[0])));
		}
		List<Object> news = rows(s, Store.page(l, r, it -> it.id, maxid), maxid[0]);
		if (key.equals("news")) {
			return ok("", m("newsList", news));
		}
		List<Object> cats = new ArrayList<>();
		if (home) {
			for (String id : HOME) {
				Category c = s.cat(id);
				if (c != null) {
					cats.add(cat(c));
				}
			}
		} else {
			cats = cats(s, r.p("cid"), false);
		}
		Set<String> to = new LinkedHashSet<>();
		for (Item it : l) {
			if (!it.my_to.isEmpty()) {
				to.add(it.my_to);
			}
		}
		List<Object> mdd = new ArrayList<>();
		for (String t : to) {
			mdd.add(m("my_to", t));
		}
		return ok("", m("news", news, "catList", cats, "mddList", mdd, "banner", banners(s, r.p("city"))));
	}

	static List<Object> banners(Store s, String cityId) {
		City c = s.city(cityId);
		List<Object> l = new ArrayList<>();
		for (Banner b : s.banners) {
			if (b.city.isEmpty() || c != null && c.title.equals(b.city)) {
				l.add(m("id", b.id, "title", b.title, "img", b.img, "url", b.url));
			}
		}
		return l;
	}

	static Map<String, Object> cat(Category c) {
		return m("id", c.id, "cid", c.id, "pid", c.pid, "type", c.type, "title", c.title, "note", c.note, "img", c.img);
	}

	/** Sub-categories of pid; with sid, each with its own sub-categories. */
	static List<Object> cats(Store s, String pid, boolean sid) {
		List<Object> l = new ArrayList<>();
		for (Category c : s.categories) {
			if (c.pid.equals(pid)) {
				Map<String, Object> row = cat(c);
				if (sid) {
					row.put("sid", cats(s, c.id, false));
				}
				l.add(row);
			}
		}
		return l;
	}

	/** zhoubian.php: goods of a category in the city, nearest first from zb_x (lat), zb_y (lng). */
	static Object nearby(Store s, Req r) {
		List<Item> l = goods(s, r);
		double x = r.d("zb_x"), y = r.d("zb_y");
		boolean at = !Double.isNaN(x) && !Double.isNaN(y);
		if (at) {
			l.sort(Comparator.comparingDouble((Item it) -> {
				double[] w = s.where(it);
				return Store.km(x, y, w[0], w[1]);
			}));
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Item it : Store.page(l, r, it -> it.id, maxid)) {
			double[] w = s.where(it);
			rows.add(news(s, it, maxid[0], at ? Store.juli(Store.km(x, y, w[0], w[1])) : ""));
		}
		return ok("", m("list", rows));
	}

	/** search.php: goods whose title, text, shop, category or place holds the keyword, newest first. */
	static Object search(Store s, Req r) {
		String k = r.p("keyword");
		List<Item> l = new ArrayList<>();
		for (Item it : goods(s, new Req())) {
			Category c = s.cat(it.cid), sc = s.cat(it.scid);
			String text = it.title + " " + it.contents + " " + s.shopname(it) + " " + it.addr + " " + it.city + " " + it.my_to + " "
					+ (c == null ? "" : c.title) + " " + (sc == null ? "" : sc.title);
			if (text.contains(k)) {
				l.add(it);
			}
		}
		List<Object> rows = new ArrayList<>();
		for (Item it : Store.page(l, r.i("position"))) {
			rows.add(m("id", it.id, "type", it.type, "title", it.title, "price", it.price, "shopname", s.shopname(it), "img",
					Store.img(it)));
		}
		return ok("", m("list", rows));
	}

	/** find_daoyou.php: banners without key; key near (nearest first) or best (most sold first) lists approved guides. */
	static Object guides(Store s, Req r) {
		if (r.p("key").isEmpty()) {
			return ok("", m("banner", banners(s, "")));
		}
		double x = r.d("zb_x"), y = r.d("zb_y");
		boolean at = !Double.isNaN(x) && !Double.isNaN(y);
		List<Shop> l = new ArrayList<>();
		for (Shop g : s.shops) {
			if ("2".equals(g.type) && "1".equals(g.state)) {
				l.add(g);
			}
		}
		l.sort(Comparator.comparingLong((Shop g) -> Store.id(g.id)).reversed());
		if (r.p("key").equals("best")) {
			l.sort(Comparator.comparingDouble((Shop g) -> {
				double n = 0;
				for (Item it : s.items) {
					n -= it.shop_uid.equals(g.uid) ? Store.num(it.sold) : 0;
				}
				return n;
			}));
		} else if (at) {
			l.sort(Comparator.comparingDouble((Shop g) -> Store.km(x, y, Store.num(g.zb_x), Store.num(g.zb_y))));
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Shop g : Store.page(l, r, g -> g.id, maxid)) {
			rows.add(m("maxid", maxid[0], "shop_id", g.id, "shop_uid", g.uid, "shoptype", g.type, "img", g.img, "realname",
					g.realname, "juli", at ? Store.juli(Store.km(x, y, Store.num(g.zb_x), Store.num(g.zb_y))) : "", "intro",
					g.intro));
		}
		return ok("", m("list", rows));
	}

	/** info_detail.php: one item in the shape of its type (all fields of the three shapes); counts a visit and the history. */
	static Object detail(Store s, Req r) {
		Item it = s.item(r.p("id"));
		if (it == null) {
			return fail("商品不存在");
		}
		Shop shop = s.shopOf(it.shop_uid);
		if (shop != null) {
			if (!Store.today().equals(shop.dday)) {
				shop.dday = Store.today();
				shop.dclick = 0;
			}
			shop.click++;
			shop.dclick++;
		}
		User u = s.user(r.p("uid"));
		if (u != null) {
			s.history.removeIf(h -> h.uid.equals(u.uid) && h.pid.equals(it.id));
			s.history.add(mark(s, u.uid, it.id));
		}
		double[] w = s.where(it);
		Map<String, Object> d = m("id", it.id, "type", it.type, "shoptype", s.shoptype(it), "shop_id", shop == null ? "" : shop.id,
				"shop_uid", it.shop_uid, "shop_name", s.shopname(it), "shop_mobile", shop == null ? "" : shop.mobile,
				"photo_counts", String.valueOf(photos(s, it.shop_uid).size()), "avg", s.avg(it), "nums", it.nums, "sold", it.sold,
				"title", it.title, "price", it.price, "old_price", it.old_price, "child_price", it.child_price, "images", it.images,
				"contents", it.contents, "addr", it.addr.isEmpty() && shop != null ? shop.addr : it.addr,
				"zb_x", String.valueOf(w[0]), "zb_y", String.valueOf(w[1]));
		for (String k : new String[] { "full_price", "cut_price", "yyfangshi", "fybaohan", "zytongzhi", "wxtishi", "peizhi", "number",
				"ydtixing", "tkguize", "syguize", "use_scope", "valid_date", "use_date", "use_rule" }) {
			d.put(k, Store.get(it, k));
		}
		return ok("", m("infoDetail", d));
	}

	static Mark mark(Store s, String uid, String pid) {
		Mark k = new Mark();
		k.id = s.next();
		k.uid = uid;
		k.pid = pid;
		k.regdate = Store.now();
		return k;
	}

	/** info_detail_best.php: the shop's goods on sale, for booking from a detail page. */
	static Object shopBest(Store s, Req r) {
		List<Object> l = new ArrayList<>();
		for (Item it : s.items) {
			if (it.shop_uid.equals(r.p("shop_uid")) && "1".equals(it.shelf)) {
				l.add(m("id", it.id, "type", it.type, "title", it.title, "price", it.price, "old_price", it.old_price, "sold", it.sold,
						"nums", it.nums, "valid_date", it.valid_date, "full_price", it.full_price, "cut_price", it.cut_price,
						"child_price", it.child_price));
			}
		}
		return ok("", m("bestList", l));
	}

	/** info_detail_evaluate.php: the item's reviews shown in public, newest first. */
	static Object reviews(Store s, Req r) {
		List<Object> l = new ArrayList<>();
		for (int i = s.reviews.size() - 1; i >= 0; i--) {
			Review v = s.reviews.get(i);
			User u = s.user(v.uid);
			if (v.pid.equals(r.p("id")) && "1".equals(v.is_display)) {
				l.add(m("nikename", u == null ? "" : u.nikename, "img", u == null ? "" : u.img, "contents", v.contents, "grade",
						v.grade, "regdate", v.regdate));
			}
		}
		return ok("", m("evaluateList", l));
	}

	static Mark collected(Store s, String uid, String pid) {
		for (Mark k : s.collects) {
			if (k.uid.equals(uid) && k.pid.equals(pid)) {
				return k;
			}
		}
		return null;
	}

	static Object isCollect(Store s, Req r) {
		if (s.user(r.p("uid")) == null) {
			return fail("请先登录");
		}
		return ok("", m("isCollect", m("state", collected(s, r.p("uid"), r.p("id")) == null ? "0" : "1")));
	}

	/** info_collect.php: state 1 collects the item, 0 drops it. */
	static Object collect(Store s, Req r) {
		String uid = r.p("uid"), id = r.p("id");
		if (s.user(uid) == null) {
			return fail("请先登录");
		}
		if (s.item(id) == null) {
			return fail("商品不存在");
		}
		Mark k = collected(s, uid, id);
		if (r.p("state").equals("1")) {
			if (k == null) {
				s.collects.add(mark(s, uid, id));
			}
			return ok("收藏成功", null);
		}
		s.collects.remove(k);
		return ok("取消收藏", null);
	}

	/** user_collect.php / user_browse_history.php: the user's entries, newest first; key del drops one. */
	static Object marks(Store s, Req r, List<Mark> marks) {
		String uid = r.p("uid");
		if (s.user(uid) == null) {
			return fail("请先登录");
		}
		if (r.p("key").equals("del")) {
			return marks.removeIf(k -> k.uid.equals(uid) && k.id.equals(r.p("id"))) ? ok("删除成功", null) : fail("记录不存在");
		}
		List<Mark> l = new ArrayList<>();
		for (int i = marks.size() - 1; i >= 0; i--) {
			Mark k = marks.get(i);
			if (k.uid.equals(uid) && s.item(k.pid) != null) {
				l.add(k);
			}
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Mark k : Store.page(l, r, k -> k.id, maxid)) {
			Item it = s.item(k.pid);
			rows.add(m("id", k.id, "maxid", maxid[0], "pid", it.id, "type", it.type, "title", it.title, "img", Store.img(it),
					"regdate", k.regdate));
		}
		return ok("", m("otherList", rows));
	}

	/** The shop's album: its own photos, then the pictures of its goods. */
	static List<String> photos(Store s, String uid) {
		List<String> l = new ArrayList<>();
		Shop shop = s.shopOf(uid);
		if (shop != null) {
			l.addAll(shop.photos);
		}
		for (Item it : s.items) {
			if (it.shop_uid.equals(uid) && "1".equals(it.shelf)) {
				l.addAll(it.images);
			}
		}
		return l;
	}

	static Object shopInfo(Store s, Req r) {
		Shop shop = s.shopOf(r.p("shop_uid"));
		if (shop == null || !"1".equals(shop.state)) {
			return fail("店铺不存在");
		}
		String html = shop.contents.isEmpty() ? "<p>" + shop.intro + "</p>" : shop.contents;
		return ok("", m("shopInfo", m("contents", html, "img", shop.img)));
	}

	static Object shopPhotos(Store s, Req r) {
		List<Object> l = new ArrayList<>();
		for (String p : photos(s, r.p("shop_uid"))) {
			l.add(m("fname", p));
		}
		return ok("", m("photoList", l));
	}

	static Object shopGoods(Store s, Req r) {
		List<Item> l = new ArrayList<>();
		for (Item it : goods(s, new Req())) {
			if (it.shop_uid.equals(r.p("shop_uid"))) {
				l.add(it);
			}
		}
		String[] maxid = new String[1];
		return ok("", m("list", rows(s, Store.page(l, r, it -> it.id, maxid), maxid[0])));
	}
}
