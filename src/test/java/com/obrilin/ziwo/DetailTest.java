/*
 * Robolectric tests that drive the detail, booking, collection, history and shop screens against
 * the in-process backend, then check both the views and the Store records the backend keeps. Each
 * test opens screens through open, which records the controller so tearDown can pause, stop and
 * destroy them. A started screen is read back with next and, when its behaviour matters, opened
 * from that intent. Test data goes straight into Backend.db() under its monitor, with ids from the
 * shared seq counter, and lastOrder, onSale and collected read the same lists back. setUp clears
 * the login globals, so a test stays logged out until it calls TestUtil.newLogin.
 */
package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.click;
import static com.obrilin.ziwo.TestUtil.next;
import static com.obrilin.ziwo.TestUtil.pull;
import static com.obrilin.ziwo.TestUtil.text;
import static com.obrilin.ziwo.TestUtil.type;
import static com.obrilin.ziwo.TestUtil.waitFor;
import static com.obrilin.ziwo.TestUtil.waitStarted;
import static com.obrilin.ziwo.TestUtil.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;
import backend.Store;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.obrilin.ziwo.activity.CanYingDetailActivity;
import com.obrilin.ziwo.activity.CanYingYuDingActivity;
import com.obrilin.ziwo.activity.ItemDetailActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JinDianYuDingActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianYuDingActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MyScActivity;
import com.obrilin.ziwo.activity.ShangJiaActivity;
import com.obrilin.ziwo.activity.ShopPlaceActivity;
import com.obrilin.ziwo.activity.ShowImageActivity;
import com.obrilin.ziwo.activity.ZhiFuDingDanActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.obrilin.ziwo.net.result.JinDianDetail;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

/** Detail and booking jobs: scenic spots, hotels, restaurants, collections and history, shop pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Incremented before each use, so the first id handed out is 9912001. Being static, it keeps
	 * counting across the tests in a run, so every item, mark and shop created here gets an id not
	 * used before by these tests.
	 */
	private static int seq = 9912000;
	/**
	 * Controllers of the screens this test opened. A new test instance starts with an empty list,
	 * and tearDown walks it.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		// Called before every test, ahead of resetting the login globals below.
		TestUtil.backend();
		// Starts each test logged out. Tests that need a user call TestUtil.newLogin themselves,
		// and loggedOutIsSentToLoginOnce relies on this reset.
		Constant.isLogin = false;
		Constant.mUser = null;
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			// Runs the rest of the lifecycle so no screen from this test lingers into the next
			// one.
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() brings the activity through create, start and resume before it is returned.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Takes extras as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value.
	 */
	private <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return open(cls, i);
	}

	/** A detail screen once its item has loaded. */
	private <T extends Activity> T detail(Class<T> cls, String id, int titleId, String title) {
		// The item is counted as loaded once the title view shows the expected text. A screen that
		// never loads makes waitFor fail with the "detail <id>" label.
		T a = open(cls, "id", id);
		waitFor("detail " + id, () -> title.equals(text(a, titleId)));
		return a;
	}

	private static void pickDate(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		// Takes the most recently shown dialog. It must follow the click that opens the date
		// picker, or the cast fails or the wrong picker is set.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is counted from now at call time, so pickDate(3) means three days after today
		// and pickDate(-1) means yesterday.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper by the button click, so the screen's labels
		// reflect the picked date before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String ymd(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		// MONTH is zero-based, hence the +1. Month and day are not zero-padded, which is the form
		// the backend's order dates are compared against.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The ItemDetailActivity collect box has had the server's state (is_collect.php). */
	private static boolean synced(ItemDetailActivity a) {
		try {
			// Reads a private field by reflection. If the field is renamed, the test fails with an
			// AssertionError instead of silently passing.
			Field f = ItemDetailActivity.class.getDeclaredField("isFirst");
			f.setAccessible(true);
			return f.getBoolean(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The list inside a PullToRefreshLayout. */
	private static ListView pulled(Activity a, int id) {
		return (ListView) ((PullToRefreshLayout) a.findViewById(id)).getPullableView();
	}

	private static Store.Order lastOrder(String uid) {
		Store db = Backend.db();
		synchronized (db) {
			// Scans from the end so the newest order of that user wins. A null return is how tests
			// assert that no order was placed.
			for (int i = db.orders.size() - 1; i >= 0; i--) {
				if (db.orders.get(i).uid.equals(uid)) {
					return db.orders.get(i);
				}
			}
			return null;
		}
	}

	/** A test item of this type and stock, of its own shop when shopUid is null (kept out of the seed shops' lists). */
	private static Store.Item item(String type, String nums, String shopUid) {
		Store db = Backend.db();
		synchronized (db) {
			Store.Item it = new Store.Item();
			it.id = String.valueOf(++seq);
			// With no shop given, "s" plus the item id makes a shop uid that only this item has.
			it.shop_uid = shopUid == null ? "s" + it.id : shopUid;
			it.type = type;
			it.title = "测试" + it.id;
			it.price = "100";
			it.nums = nums;
			it.city = "测试";
			// Five comma-separated equipment entries, the count the hotel detail has labels for.
			// roomWithShortEquipmentList overwrites this with two.
			it.peizhi = "有窗,WiFi,独卫,含早,大床";
			db.items.add(it);
			return it;
		}
	}

	/** The shop's goods on sale, in the backend's order (other tests may add some). */
	private static List<Store.Item> onSale(String shopUid) {
		Store db = Backend.db();
		synchronized (db) {
			List<Store.Item> l = new ArrayList<>();
			for (Store.Item it : db.items) {
				// Only items whose shelf is "1" count as on sale. Order follows db.items, so items
				// added by other tests to the same shop appear here too.
				if (it.shop_uid.equals(shopUid) && "1".equals(it.shelf)) {
					l.add(it);
				}
			}
			return l;
		}
	}

	private static boolean collected(String uid, String pid) {
		Store db = Backend.db();
		synchronized (db) {
			// True when any collect mark links this user to this product. Duplicate marks still
			// give a single true.
			return db.collects.stream().anyMatch(k -> k.uid.equals(uid) && k.pid.equals(pid));
		}
	}

	@Test
	public void scenicDetailMapAndBooking() {
		String uid = TestUtil.newLogin("13912010001");
		// Item 301 is a seeded scenic ticket of shop 101. The asserts below check the seeded
		// price, discount rule and shop name.
		JinDianDetailActivity d = detail(JinDianDetailActivity.class, "301", R.id.tv_item, "故宫博物院门票");
		assertEquals("￥60", text(d, R.id.tv_price));
		assertEquals("满100,减10", text(d, R.id.tv_mj));
		assertEquals("京城景区票务", text(d, R.id.tv_name));
		// the carousel opens the image viewer at its picture
		click(d, R.id.slideview);
		ShowImageActivity show = open(ShowImageActivity.class, next(d, ShowImageActivity.class));
		// The viewer numbers pictures from 1, so the first carousel picture shows as 1 of 2.
		assertEquals("1/2", text(show, R.id.tv_num));
		// the place on the map
		click(d, R.id.tv_go);
		ShopPlaceActivity place = open(ShopPlaceActivity.class, next(d, ShopPlaceActivity.class));
		assertEquals("东城区景山前街4号", text(place, R.id.tv_place));
		Marker m = (Marker) ((MapView) place.findViewById(R.id.bmapview)).getMap().getOverlays().get(0);
		// The first overlay is taken to be the spot's marker. Its latitude is compared to within
		// 1e-6.
		assertEquals(39.9163, m.getPosition().latitude, 1e-6);
		// the shop link
		click(d, R.id.tv_picture);
		assertEquals("101", next(d, ShangJiaActivity.class).getStringExtra("shop_uid"));
		// the shop's goods to book, and the reviews
		click(d, R.id.tv_dp);
		// The recommendation list is expected to hold every on-sale good of shop 101, read live
		// because other tests may add some.
		waitFor("recommended", () -> list(d, R.id.list2).getCount() == onSale("101").size());
		list(d, R.id.list2).performItemClick(null, 1, 1);
		// Row 1 of the list maps to the second on-sale item, and tapping it opens another scenic
		// detail with that id.
		assertEquals(onSale("101").get(1).id, next(d, JinDianDetailActivity.class).getStringExtra("id"));
		click(d, R.id.tv_xz);
		waitFor("reviews", () -> list(d, R.id.list3).getCount() >= 2);
		// booking: the total follows the counts, less 10 over 100
		click(d, R.id.img_jdyd);
		JinDianYuDingActivity b = open(JinDianYuDingActivity.class, next(d, JinDianYuDingActivity.class));
		assertEquals("￥60.0", text(b, R.id.tv_money));
		click(b, R.id.jiahao);
		click(b, R.id.jiahao2);
		assertEquals("2张", text(b, R.id.tv_crps));
		assertEquals("1张", text(b, R.id.tv_etps));
		// With 2 adults and 1 child, the total is 140 after the 10 off that applies once the sum
		// passes 100.
		assertEquals("￥140.0", text(b, R.id.tv_money));
		click(b, R.id.rl_time);
		pickDate(3);
		assertTrue(text(b, R.id.tv_jitian).contains("星期"));
		type(b, R.id.et_xm, "张三");
		type(b, R.id.et_sj, "13912010001");
		click(b, R.id.tv_dl);
		// A successful order hands the new order to the payment screen as the serializable "dd"
		// extra. Its oid must match the order stored for this user.
		DingDanTj dd = (DingDanTj) next(b, ZhiFuDingDanActivity.class).getSerializableExtra("dd");
		assertEquals("140.00", dd.getTotal_price());
		Store.Order o = lastOrder(uid);
		assertEquals(dd.getOid(), o.oid);
		assertEquals("2", o.nums);
		assertEquals("1", o.child_nums);
		assertEquals("张三", o.linkman);
		// The stored departure date is the exact text the form shows after the picker, weekday
		// included.
		assertEquals(text(b, R.id.tv_jitian), o.chufa_date);
		// The booking form closes itself after sending the order.
		assertTrue(b.isFinishing());
	}

	@Test
	public void hotelDetailAndBooking() {
		String uid = TestUtil.newLogin("13912010002");
		JiuDianDetailActivity d = detail(JiuDianDetailActivity.class, "303", R.id.tv_fangjian, "豪华大床房");
		assertEquals("有窗", text(d, R.id.tv_ch));
		assertEquals("免费WiFi", text(d, R.id.tv_wifi));
		assertEquals("独卫", text(d, R.id.tv_wy));
		assertEquals("含早", text(d, R.id.tv_zc));
		// The room's bed size and capacity labels come from the seeded item 303, not from the
		// peizhi string that item() sets.
		assertEquals("180cm*200cm", text(d, R.id.tv_cx));
		assertEquals("2人", text(d, R.id.tv_kz));
		click(d, R.id.slideview);
		// The hotel carousel passes type 3 to the image viewer.
		assertEquals(3, next(d, ShowImageActivity.class).getIntExtra("type", 0));
		click(d, R.id.img_jdyd);
		JiuDianYuDingActivity b = open(JiuDianYuDingActivity.class, next(d, JiuDianYuDingActivity.class));
		// The check-out defaults to one night after check-in. Picking day 3 as check-out makes it
		// three nights from today.
		assertEquals("共1晚", text(b, R.id.tv_rizi));
		click(b, R.id.likai);
		pickDate(3);
		assertEquals("共3晚", text(b, R.id.tv_rizi));
		click(b, R.id.jiahao);
		assertEquals("2间", text(b, R.id.tv_num));
		// Two rooms for three nights is six room-nights, giving 4128.
		assertEquals("￥4128.0", text(b, R.id.tv_money));
		type(b, R.id.et_name, "李四");
		type(b, R.id.et_mobile, "13912010002");
		click(b, R.id.tv_dl);
		DingDanTj dd = (DingDanTj) next(b, ZhiFuDingDanActivity.class).getSerializableExtra("dd");
		assertEquals("4128.00", dd.getTotal_price());
		Store.Order o = lastOrder(uid);
		assertEquals("3", o.ruzhu_days);
		// Check-in stays today because only the check-out date was picked.
		assertEquals(ymd(0), o.ruzhu_date);
		assertEquals("2", o.nums);
	}

	@Test
	public void restaurantOfferAndBooking() {
		String uid = TestUtil.newLogin("13912010003");
		CanYingDetailActivity d = detail(CanYingDetailActivity.class, "305", R.id.tv_item, "烤鸭双人套餐");
		// The offer of item 305 is valid until the seeded date, so its order button is enabled.
		assertEquals("2030年12月31日", text(d, R.id.tv_yxq));
		assertTrue(d.findViewById(R.id.image_dinggou).isEnabled());
		click(d, R.id.image_dinggou);
		CanYingYuDingActivity b = open(CanYingYuDingActivity.class, next(d, CanYingYuDingActivity.class));
		click(b, R.id.jiahao);
		assertEquals("2件", text(b, R.id.tv_num));
		// Two portions at the item's price give 396.
		assertEquals("￥396.0", text(b, R.id.tv_money));
		type(b, R.id.et_people, "王五");
		type(b, R.id.et_mobile, "13912010003");
		click(b, R.id.tv_dl);
		DingDanTj dd = (DingDanTj) next(b, ZhiFuDingDanActivity.class).getSerializableExtra("dd");
		assertEquals("396.00", dd.getTotal_price());
		assertEquals("305", lastOrder(uid).pid);
	}

	@Test
	public void collectListOpenRemove() {
		String uid = TestUtil.newLogin("13912010004");
		JinDianDetailActivity d = detail(JinDianDetailActivity.class, "302", R.id.tv_item, "颐和园门票");
		// The box is only read after the server's collect state has arrived, so the unchecked
		// state below comes from the server rather than the default.
		waitFor("collect state", () -> synced(d));
		CheckBox box = (CheckBox) d.findViewById(R.id.cb_star);
		assertFalse(box.isChecked());
		box.performClick();
		waitToast("收藏成功！");
		assertTrue(collected(uid, "302"));
		// listed in the collections, opened from there, removed
		MyScActivity sc = open(MyScActivity.class, "type", "0");
		assertEquals("我的收藏", text(sc, R.id.tv_title));
		ListView rows = pulled(sc, R.id.refresh_view);
		waitFor("collection row", () -> rows.getCount() == 1);
		rows.performItemClick(null, 0, 0);
		assertEquals("302", next(sc, JinDianDetailActivity.class).getStringExtra("id"));
		// tv_gl switches the list into edit mode, and its label turns to the cancel text while the
		// delete icons are active.
		click(sc, R.id.tv_gl);
		assertEquals("取消", text(sc, R.id.tv_gl));
		// A fresh row view is built from the adapter to reach its delete icon, because
		// performItemClick does not expose child views.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.image_delete).performClick();
		waitToast("删除成功");
		// The row is gone both from the list and from db.collects.
		assertEquals(0, rows.getCount());
		assertFalse(collected(uid, "302"));
		// a detail opened again shows the box from the server
		JinDianDetailActivity d2 = detail(JinDianDetailActivity.class, "302", R.id.tv_item, "颐和园门票");
		waitFor("collect state", () -> synced(d2));
		assertFalse(((CheckBox) d2.findViewById(R.id.cb_star)).isChecked());
	}

	@Test
	public void shopPageIntroAlbumGoods() {
		ShangJiaActivity a = open(ShangJiaActivity.class, "shop_uid", "101", "shoptype", "1");
		assertEquals("商家详情", text(a, R.id.tv_title));
		// The album holds the shop's own photos followed by the pictures of each on-sale good, so
		// the expected count is summed the same way.
		int n = Backend.db().shopOf("101").photos.size();
		for (Store.Item it : onSale("101")) {
			n += it.images.size();
		}
		int photos = n;
		GridView g = (GridView) a.findViewById(R.id.mGrideView);
		waitFor("album", () -> g.getAdapter().getCount() == photos);
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.web));
		// The intro is loaded as HTML data into the WebView. The test waits until any data has
		// been loaded, then checks for a phrase of the seeded intro.
		waitFor("intro", () -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("当天出票"));
		g.performItemClick(null, 2, 2);
		ShowImageActivity show = open(ShowImageActivity.class, next(a, ShowImageActivity.class));
		// Grid position 2 opens the viewer at the third picture of the whole album.
		assertEquals("3/" + photos, text(show, R.id.tv_num));
		click(a, R.id.tv_sp);
		ListView rows = pulled(a, R.id.refresh_view);
		// The goods list loads at most 10 rows per page.
		waitFor("goods", () -> rows.getCount() == Math.min(10, onSale("101").size()));
		rows.performItemClick(null, 0, 0);
		List<Store.Item> goods = onSale("101");
		// Row 0 is expected to be the last on-sale item in backend order, so the list is taken to
		// show goods newest first.
		assertEquals(goods.get(goods.size() - 1).id, waitStarted(a).getStringExtra("id"));
	}

	private void resume(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				// Pausing and resuming makes the screen run its onResume again, which is how the
				// history list gets reloaded without reopening it.
				c.pause().resume();
			}
		}
	}

	@Test
	public void loggedOutIsSentToLoginOnce() {
		JinDianDetailActivity d = detail(JinDianDetailActivity.class, "301", R.id.tv_item, "故宫博物院门票");
		CheckBox box = (CheckBox) d.findViewById(R.id.cb_star);
		// Logged out, the star box sends the user to login and stays unchecked.
		box.performClick();
		next(d, LoginActivity.class);
		assertFalse(box.isChecked());
		// Only one screen was started, so a single tap does not queue a second login screen.
		assertNull(shadowOf(d).getNextStartedActivity());
		click(d, R.id.img_jdyd);
		next(d, LoginActivity.class);
		// the book button of a recommended row
		click(d, R.id.tv_dp);
		ListView l = list(d, R.id.list2);
		waitFor("recommended", () -> l.getCount() > 0);
		// The book button inside a recommended row also checks login before opening anything.
		l.getAdapter().getView(0, null, l).findViewById(R.id.img_jdyd).performClick();
		next(d, LoginActivity.class);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	// A recommended row of a kind no booking screen takes: its book button opens nothing.
	@Test
	public void otherKindIsNotBooked() {
		TestUtil.newLogin("13912060001");
		// An LY item on its own new shop, plus a GW item of that shop, so the shop's
		// recommendation list has exactly these two rows.
		Store.Item it = item("LY", "3", null);
		item("GW", "3", it.shop_uid);
		JinDianDetailActivity d = detail(JinDianDetailActivity.class, it.id, R.id.tv_item, it.title);
		click(d, R.id.tv_dp);
		ListView l = list(d, R.id.list2);
		waitFor("recommended", () -> l.getCount() == 2);
		// Row 1 is taken to be the GW item, which has no booking screen.
		l.getAdapter().getView(1, null, l).findViewById(R.id.img_jdyd).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** Taps these buttons one by one: none opens a screen. */
	private static void nothingOpens(Activity a, int... ids) {
		for (int id : ids) {
			click(a, id);
			// Checked after each tap, so any one button that starts a screen fails the test.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	// Without their detail (no network here) the detail screens' buttons wait: no crash, nor the item seen before.
	@Test
	public void detailButtonsWaitForTheDetail() {
		TestUtil.newLogin("13912010011");
		// Loading item 305 first means a detail has been seen before. The screens opened after
		// this must not reuse it once the network is off.
		detail(CanYingDetailActivity.class, "305", R.id.tv_item, "烤鸭双人套餐");
		String other = item("CY", "10", null).id;
		TestUtil.noNetwork(true);
		// With no network the new detail never arrives, so locate, call and order all do nothing.
		nothingOpens(open(CanYingDetailActivity.class, "id", other), R.id.tv_go, R.id.img_call, R.id.image_dinggou);
		nothingOpens(open(JinDianDetailActivity.class, "id", "301"), R.id.slideview, R.id.tv_go, R.id.img_call, R.id.img_jdyd);
		nothingOpens(open(JiuDianDetailActivity.class, "id", "303"), R.id.slideview, R.id.tv_picture, R.id.tv_go, R.id.img_call,
				R.id.img_jdyd);
	}

	// A room with fewer than five equipment entries: the missing ones stay blank.
	@Test
	public void roomWithShortEquipmentList() {
		Store.Item it = item("JD", "5", null);
		// Only two entries: the first fills the window label and the second the WiFi label.
		it.peizhi = "有窗,WiFi";
		JiuDianDetailActivity d = detail(JiuDianDetailActivity.class, it.id, R.id.tv_fangjian, it.title);
		assertEquals("WiFi", text(d, R.id.tv_wifi));
		// Labels without a matching entry stay empty instead of failing.
		assertEquals("", text(d, R.id.tv_cx));
	}

	@Test
	public void ticketFormChecksAndStock() {
		String uid = TestUtil.newLogin("13912010006");
		Store.Item it = item("LY", "3", null);
		// Tickets at 100 for adults and 50 for children, with only 3 in stock.
		it.child_price = "50";
		JinDianDetail jd = new JinDianDetail();
		jd.setId(it.id);
		jd.setTitle(it.title);
		jd.setPrice(it.price);
		jd.setChild_price(it.child_price);
		// An empty full_price means no discount rule, which the form shows as its no-offer text.
		jd.setFull_price("");
		Intent i = new Intent();
		i.putExtra("jd", jd);
		JinDianYuDingActivity b = open(JinDianYuDingActivity.class, i);
		assertEquals("没有优惠！", text(b, R.id.tv_mj));
		// Minus stops at 1 adult and 0 children, leaving the total at one adult ticket, 100.
		click(b, R.id.jianhao);
		click(b, R.id.jianhao2);
		assertEquals("1张", text(b, R.id.tv_crps));
		assertEquals("0张", text(b, R.id.tv_etps));
		assertEquals("￥100.0", text(b, R.id.tv_money));
		click(b, R.id.tv_dl);
		waitToast("没有选择出行时间！");
		// no day before today can be picked
		click(b, R.id.rl_time);
		// Yesterday is not accepted: the form shows today's date instead.
		pickDate(-1);
		Calendar today = Calendar.getInstance();
		assertTrue(text(b, R.id.tv_jitian).startsWith(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日"));
		click(b, R.id.tv_dl);
		waitToast("联系人不能为空！");
		type(b, R.id.et_xm, "张三");
		// Ten digits, so the phone check refuses it before any order reaches the backend.
		type(b, R.id.et_sj, "1391201000");
		click(b, R.id.tv_dl);
		waitToast("手机号格式不对！");
		assertNull(lastOrder(uid));
		// more tickets than left: refused by the backend, the form closes
		type(b, R.id.et_sj, "13912010006");
		click(b, R.id.jiahao);
		click(b, R.id.jiahao2);
		click(b, R.id.jiahao2);
		// 2 adults and 2 children cost 2×100 + 2×50 = 300, but 4 tickets exceed the stock of 3.
		assertEquals("￥300.0", text(b, R.id.tv_money));
		click(b, R.id.tv_dl);
		waitToast("库存不足");
		// The form closes on the backend's stock refusal without opening the payment screen.
		assertTrue(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
		assertNull(lastOrder(uid));
	}

	@Test
	public void fullRoomAndHotelDates() {
		String uid = TestUtil.newLogin("13912010007");
		// Zero stock disables the booking button on the detail.
		Store.Item full = item("JD", "0", null);
		JiuDianDetailActivity d = detail(JiuDianDetailActivity.class, full.id, R.id.tv_fangjian, full.title);
		assertFalse(d.findViewById(R.id.img_jdyd).isEnabled());
		Store.Item one = item("JD", "1", null);
		// The booking form is also opened directly from name, price and id extras, without going
		// through a detail.
		JiuDianYuDingActivity b = open(JiuDianYuDingActivity.class, "name", one.title, "price", one.price, "id", one.id);
		// a new check-in moves the check-out to the day after
		click(b, R.id.ruzhu);
		pickDate(2);
		click(b, R.id.likai);
		// The check-out is picked on the same day as the new check-in, which the form refuses with
		// a toast.
		pickDate(2);
		waitToast("请确保离开日期在入住日期后面");
		assertEquals("共1晚", text(b, R.id.tv_rizi));
		// After the refusal the check-out sits on the day after check-in, day 3, so the stay is
		// one night.
		assertEquals(text(b, R.id.likai).split(" ")[0], ymdText(3));
		// one room left: two refused
		click(b, R.id.jiahao);
		// Two rooms for one night at 100 make 200, but only one room is left.
		assertEquals("￥200.0", text(b, R.id.tv_money));
		type(b, R.id.et_name, "李四");
		type(b, R.id.et_mobile, "13912010007");
		click(b, R.id.tv_dl);
		waitToast("库存不足");
		assertNull(lastOrder(uid));
	}

	private static String ymdText(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		// The Chinese date form the forms display, with no zero padding, which matches the date
		// part of the check-out label.
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	@Test
	public void expiredOfferCantBeBooked() {
		String uid = TestUtil.newLogin("13912010008");
		Store.Item it = item("CY", "10", null);
		// A validity date already past, which disables ordering on the detail.
		it.valid_date = "2020年01月01日";
		CanYingDetailActivity d = detail(CanYingDetailActivity.class, it.id, R.id.tv_item, it.title);
		assertFalse(d.findViewById(R.id.image_dinggou).isEnabled());
		// nor from the shop's list of offers
		click(d, R.id.tv_dp);
		ListView l = list(d, R.id.list2);
		waitFor("offers", () -> l.getCount() > 0);
		// The offer's own row in the shop's list shows a disabled book button too.
		assertFalse(l.getAdapter().getView(0, null, l).findViewById(R.id.img_jdyd).isEnabled());
		// Opening the form directly still fails, because the backend refuses the expired offer.
		CanYingYuDingActivity b = open(CanYingYuDingActivity.class, "name", it.title, "price", it.price, "id", it.id);
		type(b, R.id.et_people, "王五");
		type(b, R.id.et_mobile, "13912010008");
		click(b, R.id.tv_dl);
		waitToast("已过期");
		assertNull(lastOrder(uid));
	}

	@Test
	public void collectionPagingAndHistory() {
		String uid = TestUtil.newLogin("13912010009");
		Store db = Backend.db();
		synchronized (db) {
			// Eleven collect marks for items 301 to 311, one more than a page.
			for (int k = 301; k <= 311; k++) {
				Store.Mark m = new Store.Mark();
				m.id = String.valueOf(++seq);
				m.uid = uid;
				m.pid = String.valueOf(k);
				m.regdate = "2024-01-01 00:00:00";
				db.collects.add(m);
			}
		}
		MyScActivity sc = open(MyScActivity.class, "type", "0");
		ListView rows = pulled(sc, R.id.refresh_view);
		waitFor("page 1", () -> rows.getCount() == 10);
		pull(sc.findViewById(R.id.refresh_view), true);
		// Pulling up loads the next page: 10 rows, then 11.
		waitFor("page 2", () -> rows.getCount() == 11);
		pull(sc.findViewById(R.id.refresh_view), true);
		// A further pull finds no more rows and reports it with a toast.
		waitToast("没有更多了！");
		// history: newest visit first, also after coming back
		detail(JinDianDetailActivity.class, "302", R.id.tv_item, "颐和园门票");
		MyScActivity h = open(MyScActivity.class, "type", "1");
		assertEquals("浏览记录", text(h, R.id.tv_title));
		ListView hr = pulled(h, R.id.refresh_view);
		waitFor("history", () -> hr.getCount() == 1);
		detail(JiuDianDetailActivity.class, "303", R.id.tv_fangjian, "豪华大床房");
		// The history screen stays open while item 303 is viewed, and its reload on resume must
		// pick up the new visit.
		resume(h);
		waitFor("history again", () -> hr.getCount() == 2);
		// The newest visit is on top, so row 0 is the hotel room seen last.
		assertEquals("豪华大床房", ((TextView) hr.getAdapter().getView(0, null, hr).findViewById(R.id.tv_name)).getText().toString());
		click(h, R.id.tv_gl);
		// Deleting row 0 removes the 303 visit from db.history, checked under the Store's monitor.
		hr.getAdapter().getView(0, null, hr).findViewById(R.id.image_delete).performClick();
		waitToast("删除成功");
		synchronized (db) {
			assertFalse(db.history.stream().anyMatch(k -> k.uid.equals(uid) && k.pid.equals("303")));
		}
	}

	@Test
	public void guidePageAndGoodsPaging() {
		ShangJiaActivity g = open(ShangJiaActivity.class, "shop_uid", "104", "shoptype", "2");
		// Shop 104 opened with shoptype 2 is shown as a guide page, with the guide title and album
		// label.
		assertEquals("导游详情", text(g, R.id.tv_title));
		assertEquals("导游相册", text(g, R.id.tv_jj));
		Store.User u = TestUtil.newUser("13912010010", "123456");
		Store db = Backend.db();
		synchronized (db) {
			// A new shop in state "1" owned by a fresh user, so its goods list holds only the 12
			// items added next.
			Store.Shop s = new Store.Shop();
			s.id = String.valueOf(++seq);
			s.uid = u.uid;
			s.state = "1";
			s.title = "测试商家";
			db.shops.add(s);
		}
		for (int k = 0; k < 12; k++) {
			item("LY", "10", u.uid);
		}
		ShangJiaActivity a = open(ShangJiaActivity.class, "shop_uid", u.uid, "shoptype", "1");
		click(a, R.id.tv_sp);
		ListView rows = pulled(a, R.id.refresh_view);
		waitFor("page 1", () -> rows.getCount() == 10);
		pull(a.findViewById(R.id.refresh_view), true);
		// Twelve goods load as 10 and then 2 more on the second pull.
		waitFor("page 2", () -> rows.getCount() == 12);
		pull(a.findViewById(R.id.refresh_view), true);
		waitToast("没有更多了！");
		// The final pull that finds nothing left keeps the 12 rows already shown.
		assertEquals(12, rows.getCount());
	}
}
