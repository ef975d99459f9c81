// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's state, in memory. Seeded from seed.json (the lists of the same names);
 * tests reach it through Backend.db(). All ids are numeric strings from one counter.
 */
public class Store {
	public static class City {
		public String id, title, cha, hot = "0", province = "";
	}

	/** Item and shop categories; pid "0" is a top category. type: JD hotel, CY catering, LY sights/tours. */
	public static class Category {
		public String id, pid = "0", title, type = "LY", note = "", img = "";
	}

	public static class Banner {
		public String id, title = "", img = "", url = "", city = "";
	}

	public static class User {
		public String uid, username, password, paypwd = "", realname = "", birthday = "", nikename = "", mobile = "",
				email = "", addr = "", gender = "", img = "", utype = "0", shop_state = "", cause = "", regdate = "";
		public String alipay = "", bank = "", bank_code = "", bank_uname = "";
		public double balance;
		/** The pay password was just checked: it may be set anew once. */
		public boolean payChecked;
	}

	/** A merchant (type "1") or guide (type "2") and their application; state "0" review, "1" approved, "-1" rejected. */
	public static class Shop {
		public String id, uid, type = "1", state = "0", cause = "", title = "", realname = "", gender = "", age = "", cid = "",
				business_number = "", idcard_number = "", guide_number = "", province = "", city = "", addr = "", zb_x = "",
				zb_y = "", linkman = "", phone = "", mobile = "", intro = "", contents = "", img = "", regdate = "";
		/** Album; docs: the ID and licence pictures of the application. */
		public List<String> photos = new ArrayList<>(), docs = new ArrayList<>();
		public int click, dclick;
		public String dday = "";
	}

	/** Goods: scenic tickets and tours (LY), hotel rooms (JD), catering deals (CY). shelf "1" on sale. */
	public static class Item {
		public String id, shop_uid, cid = "", scid = "", type = "LY", title = "", price = "0", old_price = "0", child_price = "0",
				nums = "0", sold = "0", province = "", city = "", addr = "", zb_x = "", zb_y = "", my_to = "", contents = "",
				full_price = "", cut_price = "", yyfangshi = "", fybaohan = "", zytongzhi = "", wxtishi = "", peizhi = "",
				number = "", ydtixing = "", tkguize = "", syguize = "", use_scope = "", valid_date = "", use_date = "",
				use_rule = "", shelf = "1", best = "0", regdate = "";
		public List<String> images = new ArrayList<>();
	}

	/** state "0" unpaid, "1" paid (to consume), "2" consumed (to review), "3" reviewed, "-1" refunded. */
	public static class Order {
		public String id, oid, uid, pid, shop_uid, type, title, img, price, child_price, nums, child_nums = "0", total_price,
				state = "0", code = "", linkman = "", mobile = "", chufa_date = "", ruzhu_date = "", ruzhu_days = "",
				valid_date = "", regdate;
	}

	public static class Review {
		public String id, uid, pid, oid = "", contents = "", grade = "5", is_display = "1", regdate = "";
	}

	/** A collection or a browse-history entry. */
	public static class Mark {
		public String id, uid, pid, regdate;
	}

	public static class Bill {
		public String id, uid, title, regdate;
		public double money;
	}

	/** A withdrawal (state "0" in process) or a third-party payment order (top-up or order; state "0" unpaid). */
	public static class Pay {
		public String id, uid, kind, account = "", oid = "", money, state = "0", regdate;
	}

	/** A community category; kind "all" lists every post, "best" the recommended ones. */
	public static class ForumCat {
		public String id, title, kind = "";
	}

	public static class Post {
		public String id, uid, cid, title = "", content = "", best = "0", city = "", regdate = "";
		public List<String> images = new ArrayList<>();
		public Set<String> votes = new LinkedHashSet<>();
	}

	public static class Comment {
		public String id, pid, uid, contents, city = "", regdate;
		public List<Reply> replies = new ArrayList<>();
	}

	public static class Reply {
		public String id, uid, contents, regdate;
	}

	public static class Sos {
		public String id, uid, zb_x, zb_y, addr, note, regdate;
	}

	// seeded
	public List<City> cities = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Shop> shops = new ArrayList<>();
	public List<Item> items = new ArrayList<>();
	public List<Review> reviews = new ArrayList<>();
	public List<ForumCat> forumCats = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	// made at run time
	public List<Order> orders = new ArrayList<>();
	public List<Mark> collects = new ArrayList<>();
	public List<Mark> history = new ArrayList<>();
	public List<Bill> bills = new ArrayList<>();
	public List<Pay> pays = new ArrayList<>();
	public List<Sos> sos = new ArrayList<>();
	/** Last code sent to a mobile number or mail address. */
	public Map<String, String> codes = new HashMap<>();
	/** Uploaded files by path (relative to the image host). */
	public Map<String, byte[]> files = new HashMap<>();
	private int seq = 1000;

	static Store load(String path) {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			return Backend.GSON.fromJson(in, Store.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("seed " + path, e);
		}
	}

	String next() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static long id(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A String field by name. */
	static String get(Object o, String k) {
		try {
			return (String) o.getClass().getField(k).get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(k, e);
		}
	}

	static void set(Object o, String k, String v) {
		try {
			o.getClass().getField(k).set(o, v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(k, e);
		}
	}

	public User user(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** A user by user name, mobile number or mail address. */
	public User account(String a) {
		for (User u : users) {
			if (a.length() > 0 && (a.equals(u.username) || a.equals(u.mobile) || a.equals(u.email))) {
				return u;
			}
		}
		return null;
	}

	/** The user's shop or application. */
	public Shop shopOf(String uid) {
		for (Shop s : shops) {
			if (s.uid.equals(uid)) {
				return s;
			}
		}
		return null;
	}

	public Item item(String id) {
		for (Item i : items) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		return null;
	}

	public Order order(String oid) {
		for (Order o : orders) {
			if (o.oid.equals(oid) || o.id.equals(oid)) {
				return o;
			}
		}
		return null;
	}

	public Category cat(String id) {
		for (Category c : categories) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** A city by name, with or without 市. */
	public City cityNamed(String name) {
		String n = name.replace("市", "");
		for (City c : cities) {
			if (n.length() > 0 && c.title.equals(n)) {
				return c;
			}
		}
		return null;
	}

	public City city(String id) {
		for (City c : cities) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** "1" for a merchant's goods, "2" for a guide's. */
	String shoptype(Item it) {
		Shop s = shopOf(it.shop_uid);
		return s == null ? "1" : s.type;
	}

	String shopname(Item it) {
		Shop s = shopOf(it.shop_uid);
		return s == null ? "" : "2".equals(s.type) ? s.realname : s.title;
	}

	/** Latitude (zb_x) and longitude (zb_y) of an item, the shop's if the item has none. */
	double[] where(Item it) {
		double x = num(it.zb_x), y = num(it.zb_y);
		if (x == 0 && y == 0) {
			Shop s = shopOf(it.shop_uid);
			if (s != null) {
				x = num(s.zb_x);
				y = num(s.zb_y);
			}
		}
		return new double[] { x, y };
	}

	/** Average review grade of an item, "0" without reviews. */
	String avg(Item it) {
		double sum = 0;
		int n = 0;
		for (Review r : reviews) {
			if (r.pid.equals(it.id)) {
				sum += num(r.grade);
				n++;
			}
		}
		return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n);
	}

	static String img(Item it) {
		return it.images.isEmpty() ? "" : it.images.get(0);
	}

	/** Great-circle distance in km. */
	static double km(double x1, double y1, double x2, double y2) {
		double r = Math.PI / 180, a = Math.sin((x2 - x1) * r / 2), b = Math.sin((y2 - y1) * r / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(x1 * r) * Math.cos(x2 * r) * b * b));
	}

	static String juli(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
	}

	/** Keeps an uploaded file; returns its path under the image host. */
	String save(Backend.Part p, String dir) {
		String ext = p.filename != null && p.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String path = "data/upfiles/" + dir + "/" + next() + ext;
		files.put(path, p.data);
		return path;
	}

	void bill(String uid, double money, String title) {
		Bill b = new Bill();
		b.id = next();
		b.uid = uid;
		b.money = money;
		b.title = title;
		b.regdate = now();
		bills.add(b);
	}

	/**
	 * Paging by anchor and offset: rows with an id above the anchor (maxid, else the highest id
	 * now) are left out, then 10 from position. anchor[0] gets the anchor to send back.
	 */
	static <T> List<T> page(List<T> all, Backend.Req r, java.util.function.Function<T, String> idOf, String[] anchor) {
		String a = r.p("maxid");
		if (a.isEmpty()) {
			long mx = 0;
			for (T t : all) {
				mx = Math.max(mx, id(idOf.apply(t)));
			}
			a = String.valueOf(mx);
		}
		anchor[0] = a;
		List<T> keep = new ArrayList<>();
		for (T t : all) {
			if (id(idOf.apply(t)) <= id(a)) {
				keep.add(t);
			}
		}
		return page(keep, r.i("position"));
	}

	/** One page of 10 from the offset. */
	static <T> List<T> page(List<T> all, int position) {
		int from = Math.min(Math.max(position, 0), all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + 10, all.size())));
	}
}
