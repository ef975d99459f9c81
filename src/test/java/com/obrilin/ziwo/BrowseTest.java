package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.Store;

import com.obrilin.ziwo.activity.CityListActivity;
import com.obrilin.ziwo.activity.FindLeadActivity;
import com.obrilin.ziwo.activity.GuoNeiActivity;
import com.obrilin.ziwo.activity.JinDianActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.SearchActivity;
import com.obrilin.ziwo.activity.SearchItemActivity;
import com.obrilin.ziwo.activity.ShangJiaActivity;
import com.obrilin.ziwo.fragment.FragmnetShouYe;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

/** Browsing: home tab, city picker, search and its history, category, tour and guide lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** Own cities, so that lists and pages don't depend on what other tests add to the seed cities. */
	private static final String TOWN1 = "9111", TOWN2 = "9112";

	@Before
	public void setUp() {
		TestUtil.backend();
		Constant.isLogin = false;
		Constant.mUser = null;
		Constant.CITY = Constant.CITYID = Constant.city = Constant.cityid = "";
		Constant.PRIVICE = "";
		Constant.MX = "39.915";
		Constant.MY = "116.404";
		ShadowAlertDialog.reset();
		data();
	}

	// ---- backend data ----

	private static Store.Item item(String id, String city, String cid, String title, String price) {
		Store.Item it = new Store.Item();
		it.id = id;
		it.shop_uid = "101";
		it.city = city;
		it.cid = cid;
		it.title = title;
		it.price = price;
		Backend.db().items.add(it);
		return it;
	}

	private static void data() {
		Store db = Backend.db();
		synchronized (db) {
			if (db.city(TOWN1) != null) {
				return;
			}
			for (String[] c : new String[][] { { TOWN1, "十一城" }, { TOWN2, "十一镇" } }) {
				Store.City city = new Store.City();
				city.id = c[0];
				city.title = c[1];
				city.cha = "Z";
				db.cities.add(city);
			}
			// 12 scenic spots in town 1: ids, prices and sold counts rise together; odd ones in 公园 (202)
			for (int k = 0; k < 12; k++) {
				Store.Item it = item(String.valueOf(911100 + k), "十一城", "2", "景点甲" + k, String.valueOf(10 * (k + 1)));
				it.scid = k % 2 == 0 ? "201" : "202";
				it.best = k < 3 ? "1" : "0";
				it.sold = String.valueOf(k);
			}
			// 12 goods that only the search finds by its keyword
			for (int k = 0; k < 12; k++) {
				item(String.valueOf(911200 + k), "十一城", "17", "搜寻款" + k, "5").type = k == 0 ? "JD" : "CY";
			}
			// 11 domestic tours in town 2 to two places, and two own trips (a merchant's, a guide's)
			for (int k = 0; k < 11; k++) {
				Store.Item it = item(String.valueOf(911300 + k), "十一镇", "7", "十一游" + (k % 2 == 0 ? "甲地" : "乙地") + k, "100");
				it.my_to = k % 2 == 0 ? "甲地" : "乙地";
				it.best = k >= 9 ? "1" : "0";
			}
			item("911400", "十一镇", "1", "商家自由行", "90");
			item("911401", "十一镇", "1", "导游自由行", "80").shop_uid = "104";
		}
	}

	// ---- what the user sees and does ----

	private static List<String> rows(View root, int listId, int textId) {
		return rows((AbsListView) root.findViewById(listId), textId);
	}

	private static List<String> rows(AbsListView l, int textId) {
		List<String> r = new ArrayList<>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			r.add(row(l, i, textId));
		}
		return r;
	}

	private static List<String> titles(View root) {
		return rows(root, R.id.list, R.id.tv_detail);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static void tap(View root, int listId, int pos) {
		AdapterView<?> l = (AdapterView<?>) root.findViewById(listId);
		l.performItemClick(null, pos, pos);
	}

	private static MotionEvent ev(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
	}

	/** Drags the list down from its top (refresh) or up from its end (load more). */
	private static void pull(View root, boolean up) {
		PullToRefreshLayout p = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
		View v = p.getPullableView();
		if (v instanceof AbsListView) {
			((AbsListView) v).setSelection(up ? ((AbsListView) v).getCount() - 1 : 0);
		} else {
			v.scrollTo(0, up ? 1 << 20 : 0);
		}
		// the bar of the last pull closes after half a second
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		float d = up ? -1 : 1;
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 300));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 300 + 30 * d));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 300 + 250 * d));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 300 + 250 * d));
	}

	/** The next started screen of this class (the other tabs of the main screen start none of it). */
	private static Intent started(Activity a, Class<?> cls) {
		Intent[] next = new Intent[1];
		TestUtil.waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(a).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	private static FragmnetShouYe home(MainActivity m) {
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmnetShouYe) {
				return (FragmnetShouYe) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	private static int banners(View root, int id) {
		return ((android.support.v4.view.ViewPager) ((android.view.ViewGroup) root.findViewById(id)).getChildAt(0)).getAdapter()
				.getCount();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			i.putExtras(extras);
		}
		return Robolectric.buildActivity(cls, i).setup();
	}

	private static Bundle bundle(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	private static String extra(Intent i, String k) {
		return i.getExtras().get(k).toString();
	}

	// ---- jobs ----

	/** Home tab: the located city's id, banners, grid, lists switched and paged, rows, grid and icons. */
	@Test
	public void homeTabShowsTheLocatedCity() {
		Constant.CITY = "北京市";
		Constant.PRIVICE = "北京市";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		FragmnetShouYe f = home(m);
		View v = f.getView();
		TestUtil.waitFor("home rows", () -> titles(v).size() > 0 && rows(v, R.id.mGrideView, R.id.tv_title).size() == 8);
		assertTrue(((TextView) v.findViewById(R.id.tv_city)).getText().toString().startsWith("北京"));
		assertEquals("1", m.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("cityid", ""));
		assertEquals(List.of("景点", "酒店", "餐饮", "健康", "民宿", "农家", "特产", "休闲"), rows(v, R.id.mGrideView, R.id.tv_title));
		assertEquals(3, banners(v, R.id.slideview)); // 北京's banner and the two for every city
		// the newest page of the goods of 北京 and of those for every city
		List<String> all = Backend.db().items.stream()
				.filter(it -> "1".equals(it.shelf) && (it.city.isEmpty() || it.city.equals("北京"))).map(it -> it.title).toList();
		assertEquals(10, titles(v).size());
		assertTrue(all.containsAll(titles(v)));
		pull(v, true);
		TestUtil.waitFor("page 2", () -> titles(v).size() == Math.min(all.size(), 20));
		assertEquals(titles(v).size(), titles(v).stream().distinct().count());
		// the best list, most sold first
		TestUtil.click(m, R.id.tv_jinxuan);
		TestUtil.waitFor("best rows", () -> titles(v).size() > 0);
		assertEquals("故宫博物院门票", titles(v).get(0));
		// a row opens its detail, which shows the item (a POST request)
		tap(v, R.id.list, 0);
		Intent detail = started(m, JinDianDetailActivity.class);
		assertEquals("301", extra(detail, "id"));
		ActivityController<JinDianDetailActivity> d = Robolectric.buildActivity(JinDianDetailActivity.class, detail).setup();
		TestUtil.waitFor("detail", () -> "故宫博物院门票".equals(TestUtil.text(d.get(), R.id.tv_item)));
		d.pause().stop().destroy();
		tap(v, R.id.list, 2);
		assertEquals("303", extra(started(m, JiuDianDetailActivity.class), "id"));
		// the grid and the icons
		tap(v, R.id.mGrideView, 1);
		assertEquals(1, started(m, JinDianActivity.class).getIntExtra("num", -1));
		TestUtil.click(m, R.id.ig_guonei);
		Intent g = started(m, GuoNeiActivity.class);
		assertEquals("国内游/7", extra(g, "title") + "/" + extra(g, "cid"));
		TestUtil.click(m, R.id.ig_guowai);
		assertEquals("8", extra(started(m, GuoNeiActivity.class), "cid"));
		TestUtil.click(m, R.id.ig_self);
		g = started(m, GuoNeiActivity.class);
		assertEquals("1/2", extra(g, "cid") + "/" + extra(g, "shoptype"));
		TestUtil.click(m, R.id.ig_teshe);
		started(m, FindLeadActivity.class);
		TestUtil.click(m, R.id.image_search);
		started(m, SearchActivity.class);
		// the call popup (built by initPopWindow, which no view of the tab calls) opens the dialer
		f.initPopWindow();
		try {
			java.lang.reflect.Field pop = FragmnetShouYe.class.getDeclaredField("pop");
			pop.setAccessible(true);
			((PopupWindow) pop.get(f)).getContentView().findViewById(R.id.tv_call).performClick();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Intent dial = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());
		c.pause().stop().destroy();
	}

	/** The city picker left by the back key takes its letter overlay window with it. */
	@Test
	public void cityPickerLeftByBackKey() {
		ActivityController<CityListActivity> p = open(CityListActivity.class, null);
		View overlay = ReflectionHelpers.getField(p.get(), "overlay");
		p.get().onBackPressed();
		assertTrue(p.get().isFinishing());
		p.pause().stop().destroy();
		assertNull(overlay.getParent());
	}

	/** First run with no located city: the picker, then the home tab loads everything for the choice. */
	@Test
	public void cityChoiceReloadsTheHomeTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		View v = home(m).getView();
		Intent pick = started(m, CityListActivity.class);
		ActivityController<CityListActivity> p = Robolectric.buildActivity(CityListActivity.class, pick).setup();
		ListView l = (ListView) p.get().findViewById(R.id.list_view);
		TestUtil.waitFor("cities", () -> l.getAdapter() != null);
		Store db = Backend.db();
		assertEquals(db.cities.size() + 3, l.getCount());
		// the header rows, then the cities by letter, a letter shown where the group starts
		List<String> alpha = rows(root(p.get()), R.id.list_view, R.id.tv_alpha);
		assertEquals(List.of("定位", "热门", "全部", "B", "C", "C"), alpha.subList(0, 6));
		View c2 = l.getAdapter().getView(5, null, l);
		assertEquals(View.GONE, c2.findViewById(R.id.tv_alpha).getVisibility());
		assertEquals("重庆", ((TextView) c2.findViewById(R.id.tv_name)).getText().toString());
		// the hot cities' grid
		GridView hot = (GridView) l.getAdapter().getView(1, null, l).findViewById(R.id.grid_view);
		List<String> hots = rows(hot, R.id.text);
		assertEquals(db.cities.stream().filter(x -> "1".equals(x.hot)).count(), hots.size());
		assertTrue(hots.contains("上海"));
		// the letter bar jumps to its group
		View bar = p.get().findViewById(R.id.letter_list);
		bar.layout(0, 0, 40, 290);
		bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 285)); // the last letter, Z
		bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 285));
		TestUtil.waitFor("jump", () -> l.getFirstVisiblePosition() > 0);
		// the choice is saved and handed back
		hot.performItemClick(null, hots.indexOf("上海"), 0);
		assertTrue(p.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p.get()).getResultCode());
		assertEquals("2", m.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("cityid", ""));
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, shadowOf(p.get()).getResultIntent());
		p.destroy();
		TestUtil.waitFor("home rows", () -> titles(v).contains("东方明珠门票") && banners(v, R.id.slideview) == 3);
		assertEquals("上海", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(8, rows(v, R.id.mGrideView, R.id.tv_title).size());
		assertFalse(titles(v).contains("故宫博物院门票"));
		c.pause().stop().destroy();
	}

	/** Search: the history in SQLite (newest first, once each, cleared), one search per Enter. */
	@Test
	public void searchKeepsItsHistory() {
		ActivityController<SearchActivity> c = open(SearchActivity.class, null);
		SearchActivity s = c.get();
		TextView et = (TextView) s.findViewById(R.id.et_search);
		for (String k : new String[] { "搜寻款", "故宫", "搜寻款" }) {
			et.setText(k);
			assertEquals("搜索", TestUtil.text(s, R.id.tv_search));
			s.onEditorAction(et, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			s.onEditorAction(et, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			Intent i = shadowOf(s).getNextStartedActivity();
			assertEquals(k, extra(i, "search"));
			assertNull("one search per Enter", shadowOf(s).getNextStartedActivity());
			c.pause().resume();
		}
		assertEquals(List.of("搜寻款", "故宫"), rows(root(s), R.id.list_view, R.id.tv_search));
		// a category and a history row search too
		tap(root(s), R.id.list_view, 1);
		assertEquals("故宫", extra(shadowOf(s).getNextStartedActivity(), "search"));
		tap(root(s), R.id.grid_view, 2);
		assertEquals("KTV", extra(shadowOf(s).getNextStartedActivity(), "search"));
		c.pause().stop().destroy();
		// kept in SQLite for the next visit
		c = open(SearchActivity.class, null);
		assertEquals(List.of("搜寻款", "故宫"), rows(root(c.get()), R.id.list_view, R.id.tv_search));
		assertEquals(2, c.get().mSearchDaoImpl.queryForAll().size());
		TestUtil.click(c.get(), R.id.tv_clear);
		assertEquals(0, rows(root(c.get()), R.id.list_view, R.id.tv_search).size());
		assertEquals(0, c.get().mSearchDaoImpl.queryForAll().size());
		TestUtil.click(c.get(), R.id.tv_search); // "取消"
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	/** Search results: paged from the backend, a row opens its detail, no result shows nothing. */
	@Test
	public void searchResultsArePaged() {
		ActivityController<SearchItemActivity> c = open(SearchItemActivity.class, bundle("search", "搜寻款"));
		View v = root(c.get());
		ListView l = (ListView) ((PullToRefreshLayout) v.findViewById(R.id.refresh_view)).getPullableView();
		TestUtil.waitFor("results", () -> l.getCount() == 10);
		assertEquals("搜寻款11", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_detail)).getText().toString());
		pull(v, true);
		TestUtil.waitFor("page 2", () -> l.getCount() == 12);
		pull(v, true);
		TestUtil.waitToast("没有更多了！");
		assertEquals(12, l.getCount());
		l.performItemClick(null, 11, 11); // 搜寻款0 is a hotel room
		Intent i = started(c.get(), JiuDianDetailActivity.class);
		assertEquals("911200", extra(i, "id"));
		c.pause().stop().destroy();
		c = open(SearchItemActivity.class, bundle("search", "无此物十一"));
		View e = root(c.get());
		TestUtil.waitFor("empty", () -> e.findViewById(R.id.refresh_view).getVisibility() == View.GONE);
		c.pause().stop().destroy();
	}

	/** The sights category of 十一城, with its first page. */
	private static ActivityController<JinDianActivity> sights() {
		Constant.CITY = "十一城";
		Constant.CITYID = TOWN1;
		Bundle b = new Bundle();
		b.putInt("num", 0);
		ActivityController<JinDianActivity> c = open(JinDianActivity.class, b);
		TestUtil.waitFor("rows", () -> titles(root(c.get())).size() == 10);
		return c;
	}

	/** A category: list for the city, paging, pull to refresh reloading, sort filter, sub-category. */
	@Test
	public void categoryListFiltersAndPages() {
		ActivityController<JinDianActivity> c = sights();
		JinDianActivity a = c.get();
		View v = root(a);
		assertEquals("景点", TestUtil.text(a, R.id.tv_title));
		assertEquals("景点甲11", titles(v).get(0));
		assertEquals(List.of("古迹", "公园", "主题乐园", "观光"), rows(v, R.id.mGrideView, R.id.tv_title));
		pull(v, true);
		TestUtil.waitFor("page 2", () -> titles(v).size() == 12);
		pull(v, true);
		TestUtil.waitToast("没有更多了！");
		// pull to refresh reloads the first page, with what is new
		Store.Item it = item("911199", "十一城", "2", "景点甲新", "1");
		try {
			pull(v, false);
			TestUtil.waitFor("reloaded", () -> titles(v).size() == 10 && titles(v).get(0).equals("景点甲新"));
		} finally {
			Backend.db().items.remove(it);
		}
		// recommended
		TestUtil.click(a, R.id.tv_tuijian);
		TestUtil.waitFor("best", () -> titles(v).size() == 3);
		assertEquals("景点甲2", titles(v).get(0));
		// the sort popup: default order first, then price low to high
		TestUtil.click(a, R.id.rl_saixuan);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		TestUtil.waitFor("filter rows", () -> titles(v).size() == 10);
		View pv = pop.getContentView();
		assertEquals(List.of("默认排序", "评分  高→低", "价格  低→高", "价格  高→低", "销量  高→低"), rows(pv, R.id.listview, R.id.tv));
		tap(pv, R.id.listview, 2);
		assertFalse(pop.isShowing());
		TestUtil.waitFor("by price", () -> titles(v).size() == 10 && titles(v).get(0).equals("景点甲0"));
		assertEquals("￥20元", rows(v, R.id.list, R.id.tv_money).get(1));
		// a sub-category
		TestUtil.click(a, R.id.tv_zuixing);
		tap(v, R.id.mGrideView, 1);
		TestUtil.waitFor("公园", () -> titles(v).size() == 6);
		assertEquals(List.of("景点甲11", "景点甲9", "景点甲7", "景点甲5", "景点甲3", "景点甲1"), titles(v));
		tap(v, R.id.list, 0);
		assertEquals("911111", extra(started(a, JinDianDetailActivity.class), "id"));
		c.pause().stop().destroy();
	}

	/** The domestic tours of 十一镇, with their first page. */
	private static ActivityController<GuoNeiActivity> domesticTours() {
		Constant.CITY = "十一镇";
		Constant.CITYID = TOWN2;
		ActivityController<GuoNeiActivity> c = open(GuoNeiActivity.class, bundle("title", "国内游", "cid", "7"));
		TestUtil.waitFor("rows", () -> titles(root(c.get())).size() == 10);
		return c;
	}

	/** Tours: domestic by place, refreshed, recommended; own trips by guides only; outbound without a city. */
	@Test
	public void toursByKindAndPlace() {
		ActivityController<GuoNeiActivity> c = domesticTours();
		GuoNeiActivity a = c.get();
		View v = root(a);
		assertEquals("国内游", TestUtil.text(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_city).getVisibility());
		assertEquals(List.of("甲地", "乙地"), rows(v, R.id.mGrideView, R.id.text));
		pull(v, false);
		TestUtil.waitFor("refreshed", () -> "刷新成功".equals(((TextView) ((PullToRefreshLayout) v.findViewById(R.id.refresh_view))
				.getChildAt(1)).getText().toString()));
		assertEquals(10, titles(v).size());
		assertEquals("十一游甲地10", titles(v).get(0));
		tap(v, R.id.mGrideView, 1);
		TestUtil.waitFor("乙地", () -> titles(v).size() == 5);
		assertTrue(titles(v).stream().allMatch(t -> t.contains("乙地")));
		TestUtil.click(a, R.id.tv_tuijian);
		TestUtil.waitFor("best", () -> titles(v).size() > 0);
		assertEquals(List.of("十一游乙地9"), titles(v));
		c.pause().stop().destroy();
		c = open(GuoNeiActivity.class, bundle("title", "自我游", "cid", "1", "shoptype", "2"));
		View s = root(c.get());
		TestUtil.waitFor("own trips", () -> titles(s).contains("导游自由行"));
		assertFalse(titles(s).contains("商家自由行"));
		c.pause().stop().destroy();
		c = open(GuoNeiActivity.class, bundle("title", "出境游", "cid", "8"));
		View o = root(c.get());
		assertEquals(View.GONE, c.get().findViewById(R.id.tv_city).getVisibility());
		TestUtil.waitFor("outbound", () -> titles(o).contains("日本东京五日游"));
		c.pause().stop().destroy();
	}

	/** Guides: banner, nearby and best lists, paging to the end, a guide's shop page. */
	@Test
	public void findGuides() {
		Constant.CITY = "北京";
		ActivityController<FindLeadActivity> c = open(FindLeadActivity.class, null);
		FindLeadActivity a = c.get();
		View v = root(a);
		TestUtil.waitFor("guides", () -> rows(v, R.id.list, R.id.tv_name).size() >= 2 && banners(v, R.id.slide_view) > 0);
		List<String> near = rows(v, R.id.list, R.id.tv_name);
		assertTrue(near.indexOf("李导") >= 0 && near.indexOf("李导") < near.indexOf("王导"));
		assertTrue(rows(v, R.id.list, R.id.tv_jl).get(near.indexOf("李导")).endsWith("km"));
		assertEquals(Backend.db().banners.stream().filter(b -> b.city.isEmpty()).count(), banners(v, R.id.slide_view));
		if (near.size() < 10) {
			pull(v, true);
			TestUtil.waitToast("没有更多了！");
		}
		TestUtil.click(a, R.id.tv_jinxuan);
		TestUtil.waitFor("best", () -> rows(v, R.id.list, R.id.tv_name).contains("李导"));
		tap(v, R.id.list, rows(v, R.id.list, R.id.tv_name).indexOf("李导"));
		Intent i = started(a, ShangJiaActivity.class);
		assertEquals("104/2", extra(i, "shop_uid") + "/" + extra(i, "shoptype"));
		c.pause().stop().destroy();
	}

	// ---- rules and error paths ----

	/** The loading dialog is on screen. */
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.id_tv_loadingmsg) != null) {
				return true;
			}
		}
		return false;
	}

	/** Tours: a new place or city restarts the lists at the newest; a failed reload or a tab opened offline leaves no loading dialog, and the tab loads later. */
	@Test
	public void tourListsRestartAndRecover() {
		ActivityController<GuoNeiActivity> c = domesticTours();
		GuoNeiActivity a = c.get();
		View v = root(a);
		Store.Item to = item("911398", "十一镇", "7", "十一游乙地新", "100"), in = item("911399", "十一城", "7", "十一城乙地游", "100");
		to.my_to = in.my_to = "乙地";
		in.best = "1";
		try {
			tap(v, R.id.mGrideView, 1);
			TestUtil.waitFor("乙地", () -> titles(v).size() == 6);
			assertEquals("十一游乙地新", titles(v).get(0));
			TestUtil.click(a, R.id.tv_city);
			Intent pick = started(a, CityListActivity.class);
			ActivityController<CityListActivity> p = Robolectric.buildActivity(CityListActivity.class, pick).setup();
			View pv = root(p.get());
			TestUtil.waitFor("cities", () -> rows(pv, R.id.list_view, R.id.tv_name).contains("十一城"));
			tap(pv, R.id.list_view, rows(pv, R.id.list_view, R.id.tv_name).lastIndexOf("十一城"));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p.get()).getResultIntent());
			p.destroy();
			TestUtil.waitFor("十一城", () -> titles(v).equals(List.of("十一城乙地游")));
			TestUtil.offline(() -> {
				pull(v, false);
				TestUtil.waitFor("no loading dialog", () -> !loading());
			});
			TestUtil.noNetwork(true);
			TestUtil.click(a, R.id.tv_tuijian);
			assertFalse(loading());
			TestUtil.noNetwork(false);
			TestUtil.click(a, R.id.tv_zuixing);
			TestUtil.click(a, R.id.tv_tuijian);
			TestUtil.waitFor("best", () -> titles(v).equals(List.of("十一城乙地游")));
		} finally {
			Backend.db().items.remove(to);
			Backend.db().items.remove(in);
		}
		c.pause().stop().destroy();
	}

	/** A category: a sub-category restarts the list at the newest; the filter tab opened offline leaves no loading dialog and loads later. */
	@Test
	public void categoryListRestartsAndRecovers() {
		ActivityController<JinDianActivity> c = sights();
		JinDianActivity a = c.get();
		View v = root(a);
		Store.Item it = item("911198", "十一城", "2", "景点甲新园", "1");
		it.scid = "202";
		try {
			tap(v, R.id.mGrideView, 1);
			TestUtil.waitFor("公园", () -> titles(v).size() == 7);
			assertEquals("景点甲新园", titles(v).get(0));
			TestUtil.noNetwork(true);
			TestUtil.click(a, R.id.rl_saixuan);
			assertFalse(loading());
			TestUtil.popup().dismiss();
			TestUtil.noNetwork(false);
			TestUtil.click(a, R.id.tv_zuixing);
			TestUtil.click(a, R.id.rl_saixuan);
			TestUtil.waitFor("filter rows", () -> titles(v).size() == 7);
		} finally {
			Backend.db().items.remove(it);
		}
		c.pause().stop().destroy();
	}

	/** Guides: a failed first load closes the loading dialog; a new city reloads them from the newest. */
	@Test
	public void guidesRecoverAndFollowTheCity() {
		TestUtil.offline(() -> {
			ActivityController<FindLeadActivity> c = open(FindLeadActivity.class, null);
			TestUtil.waitFor("no loading dialog", () -> !loading());
			c.pause().stop().destroy();
		});
		Constant.CITY = "北京";
		ActivityController<FindLeadActivity> c = open(FindLeadActivity.class, null);
		View v = root(c.get());
		TestUtil.waitFor("guides", () -> rows(v, R.id.list, R.id.tv_name).contains("李导"));
		Store.Shop g = new Store.Shop();
		g.id = g.uid = "999999";
		g.type = "2";
		g.state = "1";
		g.realname = "新导";
		Backend.db().shops.add(g);
		try {
			TestUtil.click(c.get(), R.id.tv_city);
			Intent pick = started(c.get(), CityListActivity.class);
			Constant.CITY = "上海"; // as the picker sets it, with an empty result intent
			shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent());
			TestUtil.waitFor("new guide", () -> rows(v, R.id.list, R.id.tv_name).contains("新导"));
		} finally {
			Backend.db().shops.remove(g);
		}
		c.pause().stop().destroy();
	}

	/** A located city the backend doesn't serve: its message, and no lists. */
	@Test
	public void unservedCityIsRefused() {
		Constant.CITY = "拉萨市";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TestUtil.waitToast("当前城市暂未开通");
		assertEquals(0, titles(home(c.get()).getView()).size());
		c.pause().stop().destroy();
	}

	/** A saved city other than the located one: the question; "no" keeps the saved city. */
	@Test
	public void savedCityKeptWhenLocatedElsewhere() {
		Constant.CITY = "北京";
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("city", "上海").putString("cityid", "2").commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前城市是北京\n是否切换城市?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		View v = home(c.get()).getView();
		TestUtil.waitFor("上海 rows", () -> titles(v).contains("东方明珠门票"));
		assertEquals("2", Constant.CITYID);
		assertEquals("上海", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
		c.pause().stop().destroy();
	}

	/** A category list after the city is changed shows the new city's goods, newer ones included. */
	@Test
	public void categoryListFollowsTheCityChoice() {
		ActivityController<JinDianActivity> c = sights();
		View v = root(c.get());
		Store.Item it = item("911900", "十一镇", "2", "十一镇新景点", "1");
		try {
			TestUtil.click(c.get(), R.id.tv_city);
			Intent pick = started(c.get(), CityListActivity.class);
			ActivityController<CityListActivity> p = Robolectric.buildActivity(CityListActivity.class, pick).setup();
			ListView l = (ListView) p.get().findViewById(R.id.list_view);
			TestUtil.waitFor("cities", () -> l.getAdapter() != null);
			assertEquals("十一城", rows(root(p.get()), R.id.list_view, R.id.tv_name).get(0)); // the city now in use
			int pos = rows(root(p.get()), R.id.list_view, R.id.tv_name).indexOf("十一镇");
			l.performItemClick(null, pos, pos);
			shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(p.get()).getResultIntent());
			p.destroy();
			TestUtil.waitFor("十一镇 rows", () -> titles(v).contains("十一镇新景点"));
			assertEquals("十一镇", TestUtil.text(c.get(), R.id.tv_city));
			assertFalse(titles(v).contains("景点甲11"));
		} finally {
			Backend.db().items.remove(it);
		}
		c.pause().stop().destroy();
	}
}
