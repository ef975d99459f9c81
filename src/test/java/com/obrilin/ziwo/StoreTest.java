package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.addPicture;
import static com.obrilin.ziwo.TestUtil.click;
import static com.obrilin.ziwo.TestUtil.error;
import static com.obrilin.ziwo.TestUtil.jpeg;
import static com.obrilin.ziwo.TestUtil.next;
import static com.obrilin.ziwo.TestUtil.pull;
import static com.obrilin.ziwo.TestUtil.text;
import static com.obrilin.ziwo.TestUtil.type;
import static com.obrilin.ziwo.TestUtil.waitFor;
import static com.obrilin.ziwo.TestUtil.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Store;


import com.obrilin.ziwo.activity.JinDianActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.PhotoActivity;
import com.obrilin.ziwo.activity.SelectPlaceActivity;
import com.obrilin.ziwo.activity.YouHuiQuanActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.ui.store.DpAddItemActivity;
import com.obrilin.ziwo.ui.store.DpItemAddJinDinActivity;
import com.obrilin.ziwo.ui.store.DpItemAddJiuDianActivity;
import com.obrilin.ziwo.ui.store.DpItemAddShopActivity;
import com.obrilin.ziwo.ui.store.DpItemEditJinDinActivity;
import com.obrilin.ziwo.ui.store.DpItemEditJiuDianActivity;
import com.obrilin.ziwo.ui.store.DpItemEditShopActivity;
import com.obrilin.ziwo.ui.store.DpMyStoreActivity;
import com.obrilin.ziwo.ui.store.DpOrderActivity;
import com.obrilin.ziwo.ui.store.DpShangPinActivity;
import com.obrilin.ziwo.ui.store.DpYouHuiActivity;
import com.obrilin.ziwo.ui.store.DpYouHuiQuanActivity;
import com.obrilin.ziwo.ui.store.DpYuLanActivity;
import com.obrilin.ziwo.ui.store.DyStoreActivity;
import com.obrilin.ziwo.ui.store.MyStoreActivity;

/** The merchant's and guide's store: hub, profile, adding and editing goods, goods on and off sale, shop orders, coupons, preview. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/** An own city, so that the city's lists hold only this test's goods. */
	private static final String TOWN = "9181";
	/**
	 * Holds the controllers built by start() and the ones added by hand; tearDown destroys each of
	 * them so that no activity keeps running into the next test.
	 */
	private final List<ActivityController<?>> open = new ArrayList<>();

	@Before
	public void setUp() {
		TestUtil.backend();
		TestUtil.media();
		// setUp runs before every test and the Store is shared between tests, so the check keeps
		// TOWN from being added twice. The lock guards the Store's lists, as in the other seeding
		// helpers.
		Store db = Backend.db();
		synchronized (db) {
			if (db.city(TOWN) == null) {
				Store.City c = new Store.City();
				c.id = TOWN;
				c.title = "十八城";
				c.cha = "S";
				db.cities.add(c);
			}
		}
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
	}

	// ---- data and helpers ----

	/** A new user whose merchant ("1") or guide ("2") application is approved by the reviewer; logged in. */
	private static Store.Shop shop(String mobile, String type) {
		Store.User u = TestUtil.newUser(mobile, "123456");
		Store db = Backend.db();
		Store.Shop sh = new Store.Shop();
		synchronized (db) {
			// The id is 818000 plus the number of shops already stored, so with three shops
			// present the new one gets 818003. Items and orders below follow the same pattern with
			// bases 818100 and 818500.
			sh.id = String.valueOf(818000 + db.shops.size());
			sh.uid = u.uid;
			sh.type = type;
			sh.title = "十八小店";
			sh.realname = "赵导";
			sh.gender = "男";
			sh.age = "30";
			sh.cid = "3";
			sh.province = "十八省";
			sh.city = "十八城";
			sh.addr = "一号路";
			sh.linkman = "赵六";
			sh.mobile = mobile;
			sh.contents = "老描述";
			sh.intro = "老简介";
			db.shops.add(sh);
			u.shop_state = "0";
		}
		// review and login are called after the lock is released. Once they finish, the store
		// screens see an approved, logged-in user for this shop.
		Backend.review(u.uid, true, "");
		TestUtil.login(mobile, "123456");
		return sh;
	}

	private static Store.Item item(Store.Shop sh, String type, String title, String... images) {
		Store db = Backend.db();
		synchronized (db) {
			Store.Item it = new Store.Item();
			it.id = String.valueOf(818100 + db.items.size());
			it.shop_uid = sh.uid;
			it.type = type;
			// The category id follows the type: JD gives "3", CY gives "4", and any other type,
			// such as LY, gives "2".
			it.cid = "JD".equals(type) ? "3" : "CY".equals(type) ? "4" : "2";
			it.title = title;
			it.price = "100";
			it.nums = "50";
			it.city = sh.city;
			it.province = sh.province;
			it.contents = "说明";
			it.number = "2";
			// The fourth and fifth comma-separated entries come back as the selections of the
			// sp_zc and sp_cx spinners when the hotel edit form opens, as editHotelRoomPictures
			// checks.
			it.peizhi = "有窗,免费WiFi,独卫,含双早,150cm*200cm";
			// With no image arguments the item has no pictures; List.of rejects a null entry.
			it.images.addAll(List.of(images));
			db.items.add(it);
			return it;
		}
	}

	private static Store.Order order(Store.Shop sh, Store.Item it, String state, String code) {
		Store db = Backend.db();
		synchronized (db) {
			Store.Order o = new Store.Order();
			o.id = String.valueOf(818500 + db.orders.size());
			// oid is "18" followed by the id, so id 818500 gives oid 18818500.
			o.oid = "18" + o.id;
			o.uid = "110";
			o.pid = it.id;
			o.shop_uid = sh.uid;
			o.type = "JD";
			o.title = it.title;
			o.img = "";
			o.price = o.total_price = "100.00";
			o.child_price = "0";
			o.nums = "1";
			o.state = state;
			o.code = code;
			o.regdate = "2026-01-01 10:00:00";
			db.orders.add(o);
			return o;
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent i) {
		// A null intent is replaced by an empty one, so callers can pass null for screens that
		// read no extras.
		ActivityController<T> c = Robolectric.buildActivity(cls, i == null ? new Intent() : i).setup();
		open.add(c);
		return c.get();
	}

	private static AbsListView list(Activity a) {
		View v = a.findViewById(R.id.refresh_view);
		// Screens with a pull-to-refresh layout hold their list inside it; otherwise, or if the
		// pullable view is not an AbsListView, the list is looked up by its own id.
		v = v == null ? null : ((PullToRefreshLayout) v).getPullableView();
		return v instanceof AbsListView ? (AbsListView) v : (AbsListView) a.findViewById(R.id.list);
	}

	private static int rows(Activity a) {
		AbsListView l = list(a);
		// A list whose adapter is not set yet, such as before the first reply, counts as 0 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	private static View row(Activity a, int pos) {
		AbsListView l = list(a);
		// Builds a fresh row view from the adapter rather than reading a laid-out child, so a row
		// that is off screen can still be read and clicked.
		return l.getAdapter().getView(pos, null, l);
	}

	private static String rowText(Activity a, int pos, int id) {
		return TestUtil.row(list(a), pos, id);
	}

	/** The camera writes a w×h shot to the file the screen handed it. */
	private static void camera(Activity a, int w, int h) throws Exception {
		Thread.sleep(5); // the screens name each shot by the time
		// The camera entry of the picture menu is tapped through addPicture, and the picture is
		// written to the target the screen handed out.
		TestUtil.camera(a, addPicture(a, R.id.item_popupwindows_camera), w, h);
	}

	/** The album (PhotoActivity) hands back the paths of w×h pictures; the album's files are left as they were. */
	private static void album(Activity a, int... wh) throws Exception {
		Intent i = addPicture(a, R.id.item_popupwindows_Photo);
		assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		List<byte[]> before = new ArrayList<>();
		// wh holds width and height pairs, so album(a, 48, 36, 30, 20) makes two pictures, 48×36
		// and 30×20; pair k/2 of the loop gets path index k / 2.
		for (int k = 0; k < wh.length; k += 2) {
			paths.add(jpeg(new File(a.getCacheDir(), "album" + System.nanoTime() + ".jpg"), wh[k], wh[k + 1]).getPath());
			// The original bytes are kept so the check after the result can prove the screen left
			// the album's files unchanged.
			before.add(Files.readAllBytes(new File(paths.get(k / 2)).toPath()));
		}
		// Delivers the result as the album screen would, with the picture paths under the
		// bitmapPath extra.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putStringArrayListExtra("bitmapPath", paths));
		for (int k = 0; k < paths.size(); k++) {
			assertArrayEquals(paths.get(k), before.get(k), Files.readAllBytes(new File(paths.get(k)).toPath()));
		}
	}

	private static void deletePicture(Activity a, int pos) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(R.id.gridview);
		// The delete button sits in the grid cell's view, which is built fresh here as in row().
		g.getAdapter().getView(pos, null, g).findViewById(R.id.image_delete).performClick();
	}

	/** The widths of the item's pictures as the backend stand-in holds them. */
	private static List<Integer> widths(Store.Item it) {
		List<Integer> w = new ArrayList<>();
		for (String p : it.images) {
			byte[] b = Backend.db().files.get(p);
			// -1 marks a path with no bytes in the store, such as a seeded path that was never
			// uploaded.
			w.add(b == null ? -1 : BitmapFactory.decodeByteArray(b, 0, b.length).getWidth());
		}
		return w;
	}

	private static Store.Item newest(Store.Shop sh) {
		Store db = Backend.db();
		synchronized (db) {
			// Scanning from the end finds the item this shop added last, which is the one a form
			// has just submitted.
			for (int i = db.items.size() - 1; i >= 0; i--) {
				if (db.items.get(i).shop_uid.equals(sh.uid)) {
					return db.items.get(i);
				}
			}
		}
		return null;
	}

	private static void fill(Activity a, int[] ids, String... values) {
		// ids and values pair up by position, so values must have at least as many entries as ids.
		for (int k = 0; k < ids.length; k++) {
			type(a, ids[k], values[k]);
		}
	}

	// ---- jobs ----

	/** Hub: the summary and the way to each store screen; a merchant's profile shown and saved. */
	@Test
	public void hubAndMerchantProfile() {
		Store.Shop sh = shop("13918010001", "1");
		// The click count is set on the stored shop before the hub opens, so the hub's summary
		// must show 7 from the backend.
		sh.click = 7;
		MyStoreActivity h = start(MyStoreActivity.class, null);
		waitFor("summary", () -> "7".equals(text(h, R.id.tv_click)));
		assertEquals("0", text(h, R.id.tv_order));
		// Each pair is a hub button and the screen it must open; next(h, cls) returns the intent
		// the hub started, which for tv_info also carries the shop id.
		Object[][] ways = { { R.id.tv_sp, DpShangPinActivity.class }, { R.id.tv_add, DpAddItemActivity.class },
				{ R.id.tv_dd, DpOrderActivity.class }, { R.id.tv_yhq, DpYouHuiQuanActivity.class }, { R.id.tv_yl, DpYuLanActivity.class } };
		for (Object[] w : ways) {
			click(h, (Integer) w[0]);
			next(h, (Class<?>) w[1]);
		}
		click(h, R.id.tv_info);
		Intent i = next(h, DpMyStoreActivity.class);
		assertEquals(sh.id, i.getStringExtra("shop_id"));

		DpMyStoreActivity p = start(DpMyStoreActivity.class, i);
		waitFor("profile", () -> "十八小店".equals(text(p, R.id.tv_sj)));
		assertEquals("酒店", text(p, R.id.tv_hy));
		assertEquals("赵六", text(p, R.id.et_sqr));
		assertEquals("老简介", text(p, R.id.et_ms));
		// An empty intro is refused with a toast before anything is saved; the valid texts that
		// follow are then stored on the shop record, and the screen finishes.
		type(p, R.id.et_ms, "");
		click(p, R.id.tv_wc);
		assertEquals("商铺描述和简介不允许空！", TestUtil.toast());
		type(p, R.id.et_ms, "新简介");
		type(p, R.id.et_xxms, "新描述");
		click(p, R.id.tv_wc);
		waitToast("保存成功");
		assertTrue(p.isFinishing());
		assertEquals("新简介", sh.intro);
		assertEquals("新描述", sh.contents);
	}

	/** A guide's hub opens the guide profile, shown and saved. */
	@Test
	public void guideProfile() {
		Store.Shop sh = shop("13918010002", "2");
		sh.click = 3;
		MyStoreActivity h = start(MyStoreActivity.class, null);
		waitFor("summary", () -> "3".equals(text(h, R.id.tv_click)));
		click(h, R.id.tv_info);
		DyStoreActivity p = start(DyStoreActivity.class, next(h, DyStoreActivity.class));
		waitFor("profile", () -> "赵导".equals(text(p, R.id.tv_name)));
		assertEquals("男", text(p, R.id.tv_sex));
		assertEquals("30", text(p, R.id.tv_age));
		assertEquals("十八城", text(p, R.id.et_city));
		type(p, R.id.et_xxms, "导游描述");
		click(p, R.id.tv_wc);
		waitToast("保存成功");
		assertEquals("导游描述", sh.contents);
	}

	/** Add a hotel room: category tree, form checks, pictures from camera and album (one removed), one upload; then on sale, in the city's list and on its detail. */
	@Test
	public void addHotelRoom() throws Exception {
		Store.Shop sh = shop("13918010003", "1");
		DpAddItemActivity c = start(DpAddItemActivity.class, null);
		// The categories form one flat list. The test keeps the last row titled 商务型 and expects
		// the heading 酒店 two rows above it. If no row matches, pos stays -1 and that check fails.
		waitFor("categories", () -> rows(c) > 20);
		int pos = -1;
		for (int k = 0; k < rows(c); k++) {
			pos = rowText(c, k, R.id.tv_title).equals("商务型") ? k : pos;
		}
		assertEquals("酒店", rowText(c, pos - 2, R.id.tv_title));
		// Picking the subcategory closes the category screen and opens the hotel form with cid
		// 302.
		list(c).performItemClick(null, pos, pos);
		Intent i = next(c, DpItemAddJiuDianActivity.class);
		assertEquals("302", i.getStringExtra("cid"));
		assertTrue(c.isFinishing());

		DpItemAddJiuDianActivity a = start(DpItemAddJiuDianActivity.class, i);
		// An empty form marks the name field. With the text fields filled it is still refused
		// while the five spinners sit on their first entry. Once each is set to index 1, the form
		// asks for a picture instead.
		click(a, R.id.tv_wc);
		assertEquals("请检查输入！", TestUtil.toast());
		assertEquals("不允许空！", error(a, R.id.et_spmc));
		fill(a, new int[] { R.id.et_spmc, R.id.et_yj, R.id.et_sysj, R.id.et_sl, R.id.et_kz, R.id.et_spms }, "十八大床房", "300", "200",
				"5", "2", "安静");
		click(a, R.id.tv_wc);
		assertEquals("请检查输入！", TestUtil.toast());
		int[] sp = { R.id.sp_ch, R.id.sp_sw, R.id.sp_wy, R.id.sp_zc, R.id.sp_cx };
		for (int id : sp) {
			((Spinner) a.findViewById(id)).setSelection(1);
		}
		click(a, R.id.tv_wc);
		assertEquals("至少上传一张图片", TestUtil.toast());
		camera(a, 64, 48);
		camera(a, 50, 40);
		album(a, 40, 30);
		// Three pictures, two shots and one album picture, give a grid count of 4, one more than
		// the pictures.
		assertEquals(4, ((AdapterView<?>) a.findViewById(R.id.gridview)).getAdapter().getCount());
		deletePicture(a, 1); // the second shot (the grid shows the newest first)
		click(a, R.id.tv_wc);
		waitToast("添加成功");
		assertTrue(a.isFinishing());
		Store.Item it = newest(sh);
		assertEquals("十八大床房", it.title);
		assertEquals("JD", it.type);
		assertEquals("302", it.scid);
		// Index 1 of each spinner gives the stored peizhi, one entry per spinner in the order
		// sp_ch, sp_sw, sp_wy, sp_zc, sp_cx.
		assertEquals("有窗,免费WiFi,独卫,含早,90cm*190cm", it.peizhi);
		// Uploaded widths are 64 and 40: the 50-wide second shot, at grid position 1 because the
		// newest shows first, was removed, and the rest are stored oldest first.
		assertEquals(List.of(64, 40), widths(it));

		DpShangPinActivity g = start(DpShangPinActivity.class, null);
		waitFor("on sale", () -> rows(g) == 1);
		assertEquals("十八大床房", rowText(g, 0, R.id.tv_detail));
		// The city list takes its city from Constant, so Constant is pointed at TOWN before the
		// list screen starts.
		Constant.CITY = "十八城";
		Constant.CITYID = TOWN;
		JinDianActivity l = start(JinDianActivity.class, new Intent().putExtra("num", 1));
		waitFor("city list", () -> {
			for (int k = 0; k < rows(l); k++) {
				if (rowText(l, k, R.id.tv_detail).equals("十八大床房")) {
					return true;
				}
			}
			return false;
		});
		JiuDianDetailActivity d = start(JiuDianDetailActivity.class, new Intent().putExtra("id", it.id));
		waitFor("detail", () -> "十八大床房".equals(text(d, R.id.tv_fangjian)));
	}

	/** The sights form: full/cut rules, an incomplete place, the picked place sent, the item in its place's city. */
	@Test
	public void addSightsRules() throws Exception {
		Store.Shop sh = shop("13918010004", "1");
		DpItemAddJinDinActivity a = start(DpItemAddJinDinActivity.class, new Intent().putExtra("cid", "2"));
		fill(a, new int[] { R.id.et_spmc, R.id.et_spjg, R.id.et_spkc, R.id.et_spms, R.id.et_yyfs, R.id.et_fybh, R.id.et_zytz,
				R.id.et_wxtx, R.id.et_ps, R.id.et_man, R.id.et_jian }, "十八塔门票", "60", "50", "古塔", "电话", "门票", "无", "带伞", "100",
				"100", "120");
		click(a, R.id.tv_wc);
		// the cut over the full amount: refused with no field marked (the form's toast follows the rule's)
		assertEquals("请检查输入！", TestUtil.toast());
		// The cut of 120 over a full amount of 100 is refused, yet no field is marked.
		assertNull(error(a, R.id.et_jian));
		type(a, R.id.et_jian, "");
		click(a, R.id.tv_wc);
		// An empty cut field is marked. A valid cut with only a typed city is then still refused,
		// because no place has been picked yet.
		assertEquals("不允许空！", error(a, R.id.et_jian));
		type(a, R.id.et_jian, "10");
		type(a, R.id.et_city, "十八城");
		click(a, R.id.tv_wc);
		assertEquals("请检查输入！", TestUtil.toast());
		a.findViewById(R.id.et_sjwz).performClick();
		Intent pick = next(a, SelectPlaceActivity.class);
		// The picked place brings coordinates and its own city name, but the city field keeps the
		// text typed before. The stored item takes zb_x from x as text and its city from that
		// field.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("x", 30.5).putExtra("y", 120.5)
				.putExtra("provice", "十八省").putExtra("city", "十八城市").putExtra("place", "塔下"));
		assertEquals("十八城", text(a, R.id.et_city));
		type(a, R.id.et_xxdz, "塔下一号");
		// Two album pictures, 48 and 30 wide, are added. Removing grid position 0 drops the
		// 30-wide one, so only 48 is uploaded.
		album(a, 48, 36, 30, 20);
		deletePicture(a, 0); // the album's last picture
		click(a, R.id.tv_wc);
		waitToast("添加成功");
		Store.Item it = newest(sh);
		assertEquals("十八塔门票", it.title);
		assertEquals("30.5", it.zb_x);
		assertEquals("十八城", it.city);
		assertEquals("100", it.full_price);
		assertEquals(List.of(48), widths(it));
	}

	/** The catering form: the backend refuses, the submit button works again, the second try goes through. */
	@Test
	public void addCateringRetry() throws Exception {
		Store.Shop sh = shop("13918010005", "1");
		DpItemAddShopActivity a = start(DpItemAddShopActivity.class, new Intent().putExtra("cid", "401"));
		// The stock field gets non-digit text, which the form lets through and the backend refuses
		// with a toast. The submit button must then be enabled again, so the corrected value of 60
		// can be sent and the item stored as CY.
		fill(a, new int[] { R.id.et_spmc, R.id.et_spjg, R.id.et_spkc, R.id.et_spms, R.id.et_syfw, R.id.et_yxq, R.id.et_sysj,
				R.id.et_sygz, R.id.et_sl }, "十八套餐", "80", "六十", "两人餐", "堂食", "2030年12月31", "全天", "不找零", "9");
		album(a, 40, 30);
		click(a, R.id.tv_wc);
		waitToast("价格不对");
		assertTrue(a.findViewById(R.id.tv_wc).isEnabled());
		type(a, R.id.et_spkc, "60");
		click(a, R.id.tv_wc);
		waitToast("添加成功");
		assertEquals("CY", newest(sh).type);
		assertEquals("2030年12月31", newest(sh).valid_date);
	}

	/** My goods: paged; off sale, on sale again, delete; a row opens its detail. */
	@Test
	public void goodsOnAndOffSale() throws Exception {
		Store.Shop sh = shop("13918010006", "1");
		Store.Item top = null;
		// Twelve items with the same picture; top is the last one added, and it heads the list
		// because the newest shows first.
		for (int k = 0; k < 12; k++) {
			top = item(sh, "LY", "十八货" + k, "data/upfiles/seed/x.jpg");
		}
		DpShangPinActivity g = start(DpShangPinActivity.class, null);
		// Pages hold 10 rows: the first pull up adds the remaining 2, and a third load finds
		// nothing and toasts.
		waitFor("page 1", () -> rows(g) == 10);
		assertEquals("十八货11", rowText(g, 0, R.id.tv_detail));
		assertEquals("￥100", rowText(g, 0, R.id.tv_money));
		pull(g.findViewById(R.id.refresh_view), true);
		waitFor("page 2", () -> rows(g) == 12);
		pull(g.findViewById(R.id.refresh_view), true);
		waitToast("没有更多了！");
		// Taking the top row off sale removes it from the on-sale list and sets its shelf to "0"
		// in the store; 十八货10 moves up to row 0.
		row(g, 0).findViewById(R.id.tv_xj).performClick();
		waitFor("taken off sale", () -> rows(g) == 11);
		assertEquals("0", top.shelf);
		list(g).performItemClick(null, 0, 0);
		assertEquals("十八货10", Backend.db().item(next(g, JinDianDetailActivity.class).getStringExtra("id")).title);

		// tv_dp switches to the off-sale tab, which holds only 十八货11. Putting it on sale empties
		// that tab and sets shelf back to "1".
		click(g, R.id.tv_dp);
		waitFor("off sale", () -> rows(g) == 1);
		assertEquals("十八货11", rowText(g, 0, R.id.tv_detail));
		row(g, 0).findViewById(R.id.tv_sj).performClick();
		waitFor("on sale again", () -> rows(g) == 0);
		assertEquals("1", top.shelf);
		click(g, R.id.tv_xq);
		waitFor("on sale", () -> rows(g) == 10 && "十八货11".equals(rowText(g, 0, R.id.tv_detail)));
		// tv_sc deletes the item from the store altogether, not only from the list.
		row(g, 0).findViewById(R.id.tv_sc).performClick();
		waitFor("deleted", () -> rows(g) == 9);
		assertNull(Backend.db().item(top.id));
	}

	/** Edit a hotel room from my goods: the form filled, a server picture removed, one kept, a shot added, saved. */
	@Test
	public void editHotelRoomPictures() throws Exception {
		Store.Shop sh = shop("13918010007", "1");
		// Two seeded server pictures give a grid count of 3, one more than the pictures.
		Store.Item it = item(sh, "JD", "十八旧房", "data/upfiles/seed/a.jpg", "data/upfiles/seed/b.jpg");
		DpShangPinActivity g = start(DpShangPinActivity.class, null);
		waitFor("on sale", () -> rows(g) == 1);
		row(g, 0).findViewById(R.id.tv_bj).performClick();
		Intent i = next(g, DpItemEditJiuDianActivity.class);
		DpItemEditJiuDianActivity a = start(DpItemEditJiuDianActivity.class, i);
		waitFor("filled", () -> "十八旧房".equals(text(a, R.id.et_spmc)));
		assertEquals("含双早", ((Spinner) a.findViewById(R.id.sp_zc)).getSelectedItem());
		assertEquals("150cm*200cm", ((Spinner) a.findViewById(R.id.sp_cx)).getSelectedItem());
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		deletePicture(a, 0); // b.jpg (the grid shows the last server picture first)
		camera(a, 56, 42);
		type(a, R.id.et_spmc, "十八新房");
		((Spinner) a.findViewById(R.id.sp_zc)).setSelection(2);
		click(a, R.id.tv_wc);
		waitToast("修改成功");
		Store.Item now = Backend.db().item(it.id);
		assertEquals("十八新房", now.title);
		assertEquals("有窗,免费WiFi,独卫,不含早,150cm*200cm", now.peizhi);
		assertEquals("data/upfiles/seed/a.jpg", now.images.get(0));
		assertEquals(2, now.images.size());
		// The kept server picture a.jpg stays first, and the new 56-wide shot is uploaded after
		// it.
		assertEquals(List.of(56), widths(now).subList(1, 2));
	}

	/** Edit the catering and sights forms: filled from the backend, album pictures added, saved; a refused edit lets the user retry; no full/cut offer needed. */
	@Test
	public void editCateringAndSights() throws Exception {
		Store.Shop sh = shop("13918010008", "1");
		Store.Item cy = item(sh, "CY", "十八旧餐", "data/upfiles/seed/c.jpg");
		cy.valid_date = "2030年01月01";
		DpItemEditShopActivity a = start(DpItemEditShopActivity.class, new Intent().putExtra("id", cy.id));
		waitFor("filled", () -> "十八旧餐".equals(text(a, R.id.et_spmc)));
		assertEquals("2030年01月01", text(a, R.id.et_yxq));
		fill(a, new int[] { R.id.et_spjg, R.id.et_syfw, R.id.et_sysj, R.id.et_sygz }, "120", "堂食", "全天", "无");
		// A non-digit value in the stock field passes the form but is refused by the backend with
		// a toast; the button stays usable for the retry with 90, which is stored as the price.
		type(a, R.id.et_spkc, "x");
		album(a, 44, 33);
		click(a, R.id.tv_wc);
		waitToast("价格不对");
		assertTrue(a.findViewById(R.id.tv_wc).isEnabled());
		type(a, R.id.et_spkc, "90");
		click(a, R.id.tv_wc);
		waitToast("修改成功");
		assertEquals("90", Backend.db().item(cy.id).price);
		// The seeded c.jpg has no bytes in the store and gives -1; the album picture was uploaded
		// and decodes to width 44.
		assertEquals(List.of(-1, 44), widths(Backend.db().item(cy.id)));

		Store.Item ly = item(sh, "LY", "十八旧景", "data/upfiles/seed/d.jpg");
		ly.zb_x = "30.1";
		ly.zb_y = "120.1";
		ly.addr = "景区路";
		ly.yyfangshi = ly.fybaohan = ly.zytongzhi = ly.wxtishi = "有";
		DpItemEditJinDinActivity b = start(DpItemEditJinDinActivity.class, new Intent().putExtra("id", ly.id));
		waitFor("filled", () -> "十八旧景".equals(text(b, R.id.et_spmc)));
		assertEquals("景区路", text(b, R.id.et_xxdz));
		// A full amount of "." with a cut of 5 is refused; clearing both fields lets the save
		// through, since the offer is optional.
		type(b, R.id.et_man, ".");
		type(b, R.id.et_jian, "5");
		click(b, R.id.tv_wc);
		assertEquals("请检查输入！", TestUtil.toast());
		type(b, R.id.et_man, "");
		type(b, R.id.et_jian, "");
		type(b, R.id.et_spkc, "88");
		click(b, R.id.tv_wc);
		waitToast("修改成功");
		Store.Item now = Backend.db().item(ly.id);
		assertEquals("88", now.price);
		assertEquals("30.1", now.zb_x);
		// No picture was added or removed, so the image list stays the seeded one.
		assertEquals(List.of("data/upfiles/seed/d.jpg"), now.images);
	}

	/** Shop orders by state, paged; a buyer's consume code marks the order used. */
	@Test
	public void shopOrders() throws Exception {
		Store.Shop sh = shop("13918010009", "1");
		Store.Item it = item(sh, "JD", "十八订房");
		String code = null;
		for (int k = 0; k < 12; k++) {
			// Order 0 is unpaid and has no code. The other eleven have state "1" and codes
			// 18181001 to 18181011, and code ends as the last of these.
			code = order(sh, it, k == 0 ? "0" : "1", k == 0 ? "" : "1818" + (1000 + k)).code;
		}
		DpOrderActivity a = start(DpOrderActivity.class, null);
		waitFor("page 1", () -> rows(a) == 10);
		pull(a.findViewById(R.id.refresh_view), true);
		waitFor("page 2", () -> rows(a) == 12);
		// Row 11 is the unpaid order, so the list shows the order stored first at the end.
		assertEquals("未付款", rowText(a, 11, R.id.tv_daipinjia));
		assertEquals("已购买", rowText(a, 0, R.id.tv_daipinjia));
		assertEquals("1", rowText(a, 0, R.id.tv_numbe));
		click(a, R.id.tv_dp);
		waitFor("unpaid", () -> rows(a) == 1);
		click(a, R.id.tv_xc);
		// With no used orders the list is hidden rather than shown empty.
		waitFor("none used", () -> a.findViewById(R.id.refresh_view).getVisibility() == View.GONE);
		// the buyer shows the code, the merchant scans it
		assertTrue(Backend.consume(code) != null);
		click(a, R.id.tv_xc);
		// After the code is consumed, the used tab shows that order again in a visible list.
		waitFor("used", () -> rows(a) == 1 && a.findViewById(R.id.refresh_view).getVisibility() == View.VISIBLE);
		assertEquals("待评论", rowText(a, 0, R.id.tv_daipinjia));
		click(a, R.id.tv_xz);
		// The paid tab shows the first page of 10 of the eleven paid orders; a row opens the hotel
		// detail for the ordered item.
		waitFor("paid", () -> rows(a) == 10);
		list(a).performItemClick(null, 0, 0);
		assertEquals(it.id, next(a, JiuDianDetailActivity.class).getStringExtra("id"));
	}

	/** Tabs tapped before the backend answers: a list shows its own tab's rows, once. */
	@Test
	public void tabsTappedQuickly() {
		Store.Shop sh = shop("13918010011", "1");
		Store.Item it = item(sh, "LY", "十八在售甲");
		item(sh, "LY", "十八在售乙");
		item(sh, "LY", "十八下架").shelf = "0";
		order(sh, it, "0", "");
		order(sh, it, "1", "18182001");
		DpShangPinActivity g = start(DpShangPinActivity.class, null);
		waitFor("on sale", () -> rows(g) == 2);
		DpOrderActivity o = start(DpOrderActivity.class, null);
		waitFor("orders", () -> rows(o) == 2);
		// The taps run inside TestUtil.replies, before the backend's answers are in. Whatever
		// order the answers then come in, each list must end with its last tab's rows only.
		TestUtil.replies("", 5, () -> {
			click(g, R.id.tv_dp);
			click(g, R.id.tv_xq);
			click(g, R.id.tv_xq);
			click(o, R.id.tv_dp);
			click(o, R.id.tv_xz);
		});
		// The goods screen ended on its on-sale tab, with its two items listed once, newest first;
		// the orders screen ended on its paid tab, with its one paid order.
		assertEquals(2, rows(g));
		assertEquals("十八在售乙", rowText(g, 0, R.id.tv_detail));
		assertEquals(1, rows(o));
		assertEquals("已购买", rowText(o, 0, R.id.tv_daipinjia));
	}

	/** The forms re-created (a rotation): a shot taken across it is dropped, pictures are added again, an edit form fills again. */
	@Test
	public void formsRecreated() throws Exception {
		Store.Shop sh = shop("13918010012", "1");
		ActivityController<DpItemAddJiuDianActivity> c = Robolectric.buildActivity(DpItemAddJiuDianActivity.class,
				new Intent().putExtra("cid", "302")).setup();
		open.add(c);
		addPicture(c.get(), R.id.item_popupwindows_camera);
		// The camera is opened before the recreate, and the result reaches the new activity, which
		// drops it. Only the album picture is added, giving a grid count of 2.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(DpItemAddJiuDianActivity.CARMEAR, Activity.RESULT_OK, null);
		album(c.get(), 40, 30);
		assertEquals(2, ((AdapterView<?>) c.get().findViewById(R.id.gridview)).getAdapter().getCount());

		Object[][] forms = { { "CY", DpItemEditShopActivity.class }, { "JD", DpItemEditJiuDianActivity.class },
				{ "LY", DpItemEditJinDinActivity.class } };
		for (Object[] f : forms) {
			Store.Item it = item(sh, (String) f[0], "十八重建", "data/upfiles/seed/e.jpg");
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> e = Robolectric.buildActivity((Class<? extends Activity>) f[1],
					new Intent().putExtra("id", it.id)).setup();
			open.add(e);
			waitFor("filled", () -> "十八重建".equals(text(e.get(), R.id.et_spmc)));
			// Once recreated, each edit form loads the item again. The grid's count of 2 is the
			// one seeded picture plus one cell.
			e.recreate();
			AdapterView<?> grid = e.get().findViewById(R.id.gridview);
			waitFor("filled again", () -> grid.getAdapter().getCount() == 2);
		}
	}

	/** Coupons: the lists (empty: the service is not open) and the coupon form's checks; the preview shows its sample rows. */
	@Test
	public void couponsAndPreview() {
		shop("13918010010", "1");
		DpYouHuiQuanActivity q = start(DpYouHuiQuanActivity.class, null);
		// The coupon list stays empty and shows the empty view with its message; the other tab is
		// empty as well.
		assertEquals(0, rows(q));
		assertEquals(View.VISIBLE, q.findViewById(R.id.empty).getVisibility());
		assertEquals("暂未开通服务！", text(q, R.id.empty));
		click(q, R.id.ygq);
		assertEquals(0, rows(q));
		click(q, R.id.tv_tj);
		DpYouHuiActivity f = start(DpYouHuiActivity.class, next(q, DpYouHuiActivity.class));
		// An empty coupon form marks the amount field and toasts that no time was chosen.
		click(f, R.id.tv_wc);
		assertEquals("不允许空！", error(f, R.id.et_qdme));
		assertEquals("可用时间没有选择！", TestUtil.toast());
		YouHuiQuanActivity u = start(YouHuiQuanActivity.class, null);
		assertEquals(0, rows(u));

		DpYuLanActivity p = start(DpYuLanActivity.class, null);
		// The preview's five sample rows are there right after start, so the test checks them
		// without waiting.
		assertEquals(5, rows(p));
		assertEquals("杭州一日游", rowText(p, 0, R.id.tv_detail));
		assertEquals("￥1234元", rowText(p, 0, R.id.tv_money));
	}
}
