/*
 * Exercises the map tab, SOS, the nearby tab, nearby search and place picking by driving real
 * activities under Robolectric against the test backend and the map, radar, POI and geocoder
 * libraries. Each test starts from setUp, which resets the static login and position fields in
 * Constant and turns GPS on; activities are opened through open so that tearDown can shut them
 * down. Helpers find fragments, drain the queue of started intents, wait for list rows, and query
 * the radar as a separate user. The radar manager is a singleton, so helpers that change its user
 * ID set it back before returning.
 */
package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Store;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.obrilin.ziwo.activity.CityListActivity;
import com.obrilin.ziwo.activity.EditSosActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.NearSearchActivity;
import com.obrilin.ziwo.activity.SelectPlaceActivity;
import com.obrilin.ziwo.activity.SosMessageActivity;
import com.obrilin.ziwo.fragment.FragmnetMap;
import com.obrilin.ziwo.fragment.FragmnetRim;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

/** Map tab, SOS, nearby tab, nearby search and place picking, with the location, map, radar, POI and geocoder stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Every controller created by open, kept so that tearDown can destroy each activity a test
	 * opened, including ones the test never closed itself.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	/**
	 * Constant holds static state that outlives a test in the same JVM. It is cleared here so that
	 * a login or position fix from an earlier test cannot leak in. MX is left empty so that mapTab
	 * can wait for a new fix to fill it.
	 */
	@Before
	public void setUp() {
		TestUtil.backend();
		Constant.isLogin = false;
		Constant.mUser = null;
		Constant.MX = "";
		Constant.MY = "";
		gps(true);
	}

	@After
	public void tearDown() {
		// Drives each activity through pause, stop and destroy so that its location, map and radar
		// listeners are released before the next test starts.
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs create, start and resume, so the returned activity is already visible and
		// its first layout has run.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		controllers.add(ac);
		return ac.get();
	}

	private void gps(boolean on) {
		// Enables or disables the GPS provider on the shadow LocationManager; screens that check
		// whether GPS is on see this flag.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The main screen with the tab of this icon selected. */
	private MainActivity main(int tab) {
		// The intent is null, so the activity gets Robolectric's default launch intent.
		MainActivity m = open(MainActivity.class, null);
		TestUtil.click(m, tab);
		return m;
	}

	/** The map tab once the first fix has arrived. */
	private View mapTab(MainActivity m) {
		// Blocks until Constant.MX is non-empty. setUp clears it, so a non-empty value means the
		// map tab's location callback has run in this test.
		TestUtil.waitFor("first fix", () -> Constant.MX.length() > 0);
		return frag(m, FragmnetMap.class).getView();
	}

	/**
	 * Returns the first attached fragment of the given class. If there is none it throws an
	 * AssertionError naming the class, so a wrong tab fails with a readable message.
	 */
	private <T> T frag(MainActivity m, Class<T> c) {
		for (Object f : m.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		throw new AssertionError(c.getSimpleName());
	}

	private BaiduMap map(View v) {
		return ((MapView) v.findViewById(R.id.bmapview)).getMap();
	}

	/** The next started activity of this class, skipping others (the home tab's city picker). */
	private Intent started(Activity a, Class<?> c) {
		// A one-element array carries the match out of the lambda, because a lambda can only
		// capture effectively final locals.
		Intent[] found = new Intent[1];
		TestUtil.waitFor(c.getSimpleName(), () -> {
			Intent i;
			// Pops intents until one matches. Non-matching intents are thrown away for good, so a
			// later call cannot see them.
			while ((i = shadowOf(a).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private int countStarted(Activity a, Class<?> c) {
		// A condition that is true at once still lets waitFor run pending work first. As a result,
		// clicks already made have started their activities before the queue is drained.
		TestUtil.waitFor("idle", () -> true);
		int n = 0;
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			// Drains the whole queue, counting only intents for class c. A call before an action
			// therefore clears stale intents, and a call after it counts only what that action
			// started.
			n += i.getComponent().getClassName().equals(c.getName()) ? 1 : 0;
		}
		return n;
	}

	private void waitRows(ListView l, int n) {
		// The list must be both visible and hold exactly n rows. A hidden list with stale rows
		// does not satisfy the wait.
		TestUtil.waitFor(n + " rows", () -> l.getVisibility() == View.VISIBLE && l.getAdapter().getCount() == n);
	}

	private int res(ImageView v) {
		// Returns the resource ID the shadow recorded for the view's drawable, so tests can
		// compare icons by resource.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void near(LatLng p, double lat, double lng) {
		// The tolerance of 1e-6 degrees is about 0.1 m, which absorbs floating-point rounding in
		// the map library's coordinate conversions.
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lng, p.longitude, 1e-6);
	}

	private static void share(String uid, double lat, double lng) {
		// Sets the singleton's user ID before uploading, so the point is stored under that ID. The
		// ID stays set after the call, and the next share or login replaces it.
		RadarSearchManager r = RadarSearchManager.getInstance();
		r.setUserID(uid);
		RadarUploadInfo i = new RadarUploadInfo();
		i.pt = new LatLng(lat, lng);
		r.uploadInfoRequest(i);
	}

	/** The users the radar now holds within 2000 m of the point, as another user sees them; the manager's user is set back. */
	private List<String> radarUsers(String me, double lat, double lng) {
		RadarSearchManager r = RadarSearchManager.getInstance();
		List<String> ids = new ArrayList<>();
		// A one-element array is used so the anonymous listener can set the flag that waitFor
		// polls.
		boolean[] done = { false };
		RadarSearchListener l = new RadarSearchListener() {
			public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {
				for (RadarNearbyInfo i : result.infoList) {
					ids.add(i.userID);
				}
				done[0] = true;
			}

			public void onGetUploadState(RadarSearchError error) {
			}

			public void onGetClearInfoState(RadarSearchError error) {
			}
		};
		r.addNearbyInfoListener(l);
		// The query runs as a separate probe user, so the result lists the caller too. The
		// assertions depend on that to check whether the user's own position is shared.
		r.setUserID("probe16");
		r.nearbyInfoRequest(new RadarNearbySearchOption().centerPt(new LatLng(lat, lng)).radius(2000));
		TestUtil.waitFor("radar", () -> done[0]);
		// The listener is removed and the user ID restored because the manager is shared with the
		// app. Leaving the probe in place would feed this listener the app's own queries and
		// upload the app's data under the probe ID.
		r.removeNearbyInfoListener(l);
		r.setUserID(me);
		return ids;
	}

	private List<Marker> markers(BaiduMap m) {
		List<Marker> l = new ArrayList<>();
		for (Overlay o : m.getOverlays()) {
			// The cast assumes every overlay on the map is a Marker; any other overlay type would
			// throw ClassCastException here.
			l.add((Marker) o);
		}
		return l;
	}

	// ---- 1. map tab

	@Test
	public void mapTabCentresOnTheLocatedPosition() {
		View v = mapTab(main(R.id.image_three));
		BaiduMap m = map(v);
		// The position, zoom 16, an accuracy of 30 and the city name come from the location fix.
		// The MY check shows the longitude is also stored as text in Constant.
		near(m.getMapStatus().target, 39.915, 116.404);
		assertEquals(16, m.getMapStatus().zoom, 0);
		assertEquals(39.915, m.getLocationData().latitude, 1e-9);
		assertEquals(116.404, m.getLocationData().longitude, 1e-9);
		assertEquals(30, m.getLocationData().accuracy, 0);
		assertEquals("北京", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("116.404", Constant.MY);
	}

	@Test
	public void sharingShowsOtherUsersNearestFirstAndUntickingRemovesMine() {
		// Three users are placed north and east of the fix point. The far one is outside the 2000
		// m radius, so the map is expected to show two markers, with the 330 m one first.
		share("t16far", 39.915, 116.404 + 0.03); // about 2.6 km
		share("t16a", 39.925, 116.404); // about 1.1 km
		share("t16b", 39.918, 116.404); // about 330 m
		// The user logs in after the three share calls, so the radar manager's user ID is this
		// user's, not the last one shared.
		String uid = TestUtil.newLogin("13916020001");
		MainActivity a = main(R.id.image_three);
		View v = mapTab(a);
		BaiduMap m = map(v);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_user);
		cb.performClick();
		TestUtil.waitFor("markers", () -> m.getOverlays().size() == 2);
		List<Marker> l = markers(m);
		near(l.get(0).getPosition(), 39.918, 116.404);
		near(l.get(1).getPosition(), 39.925, 116.404);
		assertEquals(R.drawable.ic_user_map, l.get(1).getIcon().resId);
		// Ticking the box uploads the user's own position, which the probe query must now see at
		// the fix point.
		assertTrue(radarUsers(uid, 39.915, 116.404).contains(uid));

		// a place picked from the search is shared instead, with the users around it (none near 天坛)
		((TextView) v.findViewById(R.id.et_search)).setText("天坛");
		v.findViewById(R.id.tv_search).performClick();
		ListView list = (ListView) v.findViewById(R.id.list_view);
		waitRows(list, 1);
		list.performItemClick(null, 0, 0);
		// After the place is picked, the overlays are replaced by one place marker, and the user's
		// shared point moves from the fix point to the picked place's coordinates.
		TestUtil.waitFor("idle", () -> true);
		assertEquals(1, m.getOverlays().size());
		assertEquals(R.drawable.ic_eat_map, markers(m).get(0).getIcon().resId);
		assertFalse(radarUsers(uid, 39.915, 116.404).contains(uid));
		assertTrue(radarUsers(uid, 39.8822, 116.4066).contains(uid));

		// Unticking must clear the upload: a toast is shown, the markers are removed and the user
		// no longer appears at the picked place. Other users' points stay, as the t16a check
		// shows.
		cb.performClick();
		TestUtil.waitToast("清除位置成功");
		assertTrue(m.getOverlays().isEmpty());
		assertFalse(radarUsers(uid, 39.8822, 116.4066).contains(uid));
		assertTrue(radarUsers(uid, 39.915, 116.404).contains("t16a"));
	}

	@Test
	public void loggedOutShareOpensLoginOnce() {
		MainActivity a = main(R.id.image_three);
		View v = mapTab(a);
		// Drains intents started earlier so that the count after the click covers only this click.
		countStarted(a, LoginActivity.class);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_user);
		cb.performClick();
		// While logged out, the click must not leave the box ticked. It must start exactly one
		// LoginActivity and add no markers.
		assertFalse(cb.isChecked());
		assertEquals(1, countStarted(a, LoginActivity.class));
		assertTrue(map(v).getOverlays().isEmpty());
	}

	@Test
	public void searchBoxFindsPlacesAndCentresOnTheChosenOne() {
		View v = mapTab(main(R.id.image_three));
		ListView list = (ListView) v.findViewById(R.id.list_view);
		((TextView) v.findViewById(R.id.et_search)).setText("故宫");
		v.findViewById(R.id.tv_search).performClick();
		waitRows(list, 1);
		assertEquals("故宫博物院", row(list, 0, R.id.tv_name));
		assertEquals("北京市东城区景山前街4号", row(list, 0, R.id.tv_place));
		// The search box is expected to be empty once the search has run.
		assertEquals("", ((TextView) v.findViewById(R.id.et_search)).getText().toString());
		list.performItemClick(null, 0, 0);
		// Picking a row hides the list, centres the map on the place at zoom 18 and adds a marker
		// with the place icon.
		assertEquals(View.GONE, list.getVisibility());
		BaiduMap m = map(v);
		near(m.getMapStatus().target, 39.9163, 116.3972);
		assertEquals(18, m.getMapStatus().zoom, 0);
		assertEquals(R.drawable.ic_eat_map, markers(m).get(0).getIcon().resId);
	}

	@Test
	public void searchRulesEmptyKeywordNothingFoundAndPickedCity() {
		MainActivity a = main(R.id.image_three);
		View v = mapTab(a);
		ListView list = (ListView) v.findViewById(R.id.list_view);
		TextView et = (TextView) v.findViewById(R.id.et_search);
		// Searching with an empty box is rejected with a toast. A keyword with no result shows
		// another toast and keeps the list hidden.
		v.findViewById(R.id.tv_search).performClick();
		TestUtil.waitToast("查询不允许空");
		et.setText("长城");
		v.findViewById(R.id.tv_search).performClick();
		TestUtil.waitToast("抱歉，未找到结果");
		assertEquals(View.GONE, list.getVisibility());

		// the search runs in the city picked in the city list
		v.findViewById(R.id.tv_city).performClick();
		Intent pick = started(a, CityListActivity.class);
		// The city picker is started with flag 1. Its result is fed back with receiveResult, as if
		// the picker had returned this city.
		assertEquals(1, pick.getIntExtra("flag", 0));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		assertEquals("上海", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
		et.setText("饭店");
		v.findViewById(R.id.tv_search).performClick();
		waitRows(list, 1);
		// With the city changed, the same kind of search returns a result from that city, which
		// shows the query uses the picked city.
		assertEquals("锦江饭店", row(list, 0, R.id.tv_name));
	}

	// ---- 2. SOS

	@Test
	public void sosIsRaisedListedAndWithdrawnFromTheMapTab() {
		String uid = TestUtil.newLogin("13916030001");
		MainActivity a = main(R.id.image_three);
		View v = mapTab(a);
		ImageView sos = (ImageView) v.findViewById(R.id.image_sos);
		sos.performClick();
		// The SOS icon opens a popup window, and its call button starts EditSosActivity with the
		// address looked up for the fix.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_call).performClick();
		Intent edit = started(a, EditSosActivity.class);
		assertEquals("北京市东城区东长安街", edit.getStringExtra("address"));

		// The started intent is opened by hand because Robolectric does not launch activities on
		// its own.
		EditSosActivity e = open(EditSosActivity.class, edit);
		assertEquals("用户0001", TestUtil.text(e, R.id.tv_nc));
		assertEquals("13916030001", TestUtil.text(e, R.id.tv_sjh));
		assertEquals("北京市东城区东长安街", TestUtil.text(e, R.id.tv_wz));
		TestUtil.type(e, R.id.et_spms, "脚扭伤了，需要帮助");
		TestUtil.click(e, R.id.tv_dl);
		// Submitting a note finishes the editor with RESULT_OK, a true check flag and the new SOS
		// ID. The stored record must carry the user, the fix coordinates as text, the address and
		// the note.
		TestUtil.waitFor("finish", e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Intent back = shadowOf(e).getResultIntent();
		assertTrue(back.getBooleanExtra("check", false));
		String id = back.getStringExtra("id");
		Store.Sos held = sos(id);
		assertEquals(uid, held.uid);
		assertEquals("39.915", held.zb_x);
		assertEquals("116.404", held.zb_y);
		assertEquals("北京市东城区东长安街", held.addr);
		assertEquals("脚扭伤了，需要帮助", held.note);
		// Passing the editor's result back to the main activity switches the SOS icon to its
		// raised drawable.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, back);
		assertEquals(R.drawable.ic_sos, res(sos));

		v.findViewById(R.id.image_sos_mess).performClick();
		SosMessageActivity s = open(SosMessageActivity.class, started(a, SosMessageActivity.class));
		ListView list = (ListView) s.findViewById(R.id.list_view);
		TestUtil.waitFor("sos list", () -> list.getAdapter().getCount() > 0);
		assertEquals("昵称：用户0001", row(list, 0, R.id.tv_name));
		assertEquals("手机号：13916030001", row(list, 0, R.id.tv_sj));
		assertEquals("所在位置：北京市东城区东长安街", row(list, 0, R.id.tv_addr));
		assertEquals("提示：脚扭伤了，需要帮助", row(list, 0, R.id.tv_note));
		assertEquals(View.GONE, s.findViewById(R.id.tv_empty).getVisibility());

		// A second tap on the raised icon withdraws the SOS: the record is removed from the store
		// and the icon goes back to ic_sosh.
		sos.performClick();
		TestUtil.waitToast("已取消求助");
		assertEquals(null, sos(id));
		assertEquals(R.drawable.ic_sosh, res(sos));
	}

	@Test
	public void sosRulesEmptyNoteAndLoggedOut() {
		TestUtil.newLogin("13916040001");
		Intent i = new Intent().putExtra("address", "北京市东城区东长安街");
		EditSosActivity e = open(EditSosActivity.class, i);
		// The record count is taken before an empty submit, which must neither finish the screen
		// nor add a record.
		int before = Backend.db().sos.size();
		TestUtil.click(e, R.id.tv_dl);
		TestUtil.waitFor("idle", () -> true);
		assertFalse(e.isFinishing());
		assertEquals(before, Backend.db().sos.size());
		// the network down: the user is told and the typed message stays for another try
		TestUtil.type(e, R.id.et_spms, "需要帮助");
		// While offline the submit shows a network error toast. The screen stays open with the
		// typed note kept.
		TestUtil.offline(() -> {
			TestUtil.click(e, R.id.tv_dl);
			TestUtil.waitToast("网络出错");
		});
		assertFalse(e.isFinishing());
		assertEquals("需要帮助", TestUtil.text(e, R.id.et_spms));

		Constant.isLogin = false;
		Constant.mUser = null;
		MainActivity a = main(R.id.image_three);
		View v = mapTab(a);
		v.findViewById(R.id.image_sos).performClick();
		assertNotNull(started(a, LoginActivity.class));
	}

	private Store.Sos sos(String id) {
		// Locks the store while walking its list, so the scan cannot overlap other code that
		// synchronizes on the same object.
		synchronized (Backend.db()) {
			for (Store.Sos s : Backend.db().sos) {
				if (s.id.equals(id)) {
					return s;
				}
			}
		}
		// Returns null when no record has this ID, which is how the withdraw check detects
		// deletion.
		return null;
	}

	// ---- 3. nearby tab

	private void located() {
		// Sets a fixed position and city ID directly, so nearby tests do not need to wait for a
		// location fix.
		Constant.MX = "39.915";
		Constant.MY = "116.404";
		Constant.CITYID = "1";
	}

	@Test
	public void nearbyTabListsItemsNearestFirstAndOpensOne() {
		located();
		MainActivity a = main(R.id.image_two);
		ListView list = (ListView) ((PullToRefreshLayout) frag(a, FragmnetRim.class).getView().findViewById(R.id.refresh_view))
				.getPullableView();
		// Rows are expected nearest first. The first distance is shown in whole metres and the
		// second in kilometres with one decimal (between 10 and 19.9 km).
		TestUtil.waitFor("rows", () -> list.getAdapter().getCount() == 2);
		assertEquals("故宫博物院门票", row(list, 0, R.id.tv_detail));
		assertTrue(row(list, 0, R.id.tv_yishou).matches("距您:\\d+m"));
		assertEquals("颐和园门票", row(list, 1, R.id.tv_detail));
		assertTrue(row(list, 1, R.id.tv_yishou).matches("距您:1\\d\\.\\dkm"));
		list.performItemClick(null, 0, 0);
		// Tapping a row starts the detail screen with that item's ID as a string extra.
		assertEquals("301", started(a, JinDianDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void nearbyPagingWithGpsOffAndCategoryChange() {
		located();
		synchronized (Backend.db()) {
			// Adds 11 items with IDs 516001 to 516011, each 0.001 degrees of latitude (about 111
			// m) further north. Distance order is therefore 农家院1 to 农家院11.
			for (int n = 1; n <= 11; n++) {
				Store.Item it = new Store.Item();
				it.id = String.valueOf(516000 + n);
				it.shop_uid = "109";
				it.cid = "16";
				it.type = "CY";
				it.city = "北京";
				it.title = "农家院" + n;
				it.zb_x = String.valueOf(39.915 + 0.001 * n);
				it.zb_y = "116.404";
				Backend.db().items.add(it);
			}
		}
		// GPS is off, so the tab shows a dialog first. Tapping its negative button dismisses it
		// and the first list still loads its two rows.
		gps(false);
		MainActivity a = main(R.id.image_two);
		View v = frag(a, FragmnetRim.class).getView();
		PullToRefreshLayout refresh = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		ListView list = (ListView) refresh.getPullableView();
		android.app.AlertDialog gpsDialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(gpsDialog);
		gpsDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		TestUtil.waitFor("first tab", () -> list.getAdapter().getCount() == 2);

		v.findViewById(R.id.rb_nongjia).performClick();
		// The first page holds 10 rows. Pulling up loads the second page, bringing the total to 12
		// with 农家院11 at index 10. A third pull adds nothing and shows a toast.
		TestUtil.waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		for (int n = 0; n < 10; n++) {
			assertEquals("农家院" + (n + 1), row(list, n, R.id.tv_detail));
		}
		pullUp(refresh, list);
		TestUtil.waitFor("page 2", () -> list.getAdapter().getCount() == 12);
		assertEquals("农家院11", row(list, 10, R.id.tv_detail));
		pullUp(refresh, list);
		TestUtil.waitToast("没有更多了！");
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void nearbyTabDropsTheLateReplyOfALeftTab() {
		located();
		MainActivity a = main(R.id.image_two);
		View v = frag(a, FragmnetRim.class).getView();
		ListView list = (ListView) ((PullToRefreshLayout) v.findViewById(R.id.refresh_view)).getPullableView();
		TestUtil.waitFor("first tab", () -> list.getAdapter().getCount() == 2);
		// Switches to the hotel tab and straight on to the dining tab, so the hotel tab's reply
		// can arrive after the dining tab's. The assertions then require that only dining rows are
		// shown.
		TestUtil.replies("zhoubian.php", 2, () -> {
			v.findViewById(R.id.rb_jiudian).performClick();
			v.findViewById(R.id.rb_canying).performClick();
		});
		List<String> titles = new ArrayList<>();
		for (int n = 0; n < list.getAdapter().getCount(); n++) {
			titles.add(row(list, n, R.id.tv_detail));
		}
		assertTrue(titles.contains("烤鸭双人套餐"));
		assertFalse(titles.contains("豪华大床房"));
	}

	/** Scrolls the list to its end and drags upwards. */
	private void pullUp(PullToRefreshLayout l, ListView list) {
		// Advances the main looper by one second so that the footer shown by the last load is
		// hidden before the next drag.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the footer of the last load hides
		// Selects the last row so the list is scrolled to its end, which is required before a
		// pull-up can count as a load request.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestUtil.waitFor("idle", () -> true);
		// The drag starts 10 px above the bottom edge and moves up 40 px in each of 10 steps, then
		// is released 400 px above its start, with event times from 0 to 120 ms.
		float x = l.getWidth() / 2f, y = l.getHeight() - 10;
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			l.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		}
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 120, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	// ---- 4. nearby search

	@Test
	public void nearSearchFindsPlacesAroundThePosition() {
		located();
		NearSearchActivity s = open(NearSearchActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		AdapterView<?> food = (AdapterView<?>) s.findViewById(R.id.gv_one);
		// The first cell of the food grid runs a category search around the fixed position and
		// returns two places.
		food.performItemClick(null, 0, 0); // 美食
		waitRows(list, 2);
		assertEquals("王府井步行街", row(list, 0, R.id.tv_name));
		assertEquals("全聚德烤鸭店(前门店)", row(list, 1, R.id.tv_name));

		TestUtil.type(s, R.id.et_near, "酒店");
		// Once text is typed, the button reads 搜索 and runs a keyword search.
		assertEquals("搜索", TestUtil.text(s, R.id.tv_search));
		TestUtil.click(s, R.id.tv_search);
		waitRows(list, 1);
		assertEquals("北京饭店", row(list, 0, R.id.tv_name));
	}

	@Test
	public void nearSearchRulesNothingAroundAndCancel() {
		located();
		NearSearchActivity s = open(NearSearchActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		// The place is in the city but about 14 km away, so a search around the position finds
		// nothing.
		TestUtil.type(s, R.id.et_near, "颐和园"); // in the city, but 14 km away
		TestUtil.click(s, R.id.tv_search);
		TestUtil.waitToast("抱歉，未找到结果");
		((AdapterView<?>) s.findViewById(R.id.gv_two)).performItemClick(null, 1, 0); // 快捷酒店
		TestUtil.waitToast("抱歉，未找到结果");
		assertEquals(View.GONE, list.getVisibility());
		TestUtil.type(s, R.id.et_near, "");
		// With the box empty, the button reads 取消 and finishes the activity instead of searching.
		assertEquals("取消", TestUtil.text(s, R.id.tv_search));
		TestUtil.click(s, R.id.tv_search);
		assertTrue(s.isFinishing());
	}

	// ---- 5. pick a place

	@Test
	public void selectPlaceBySearchHandsThePlaceBack() {
		SelectPlaceActivity p = open(SelectPlaceActivity.class, null);
		// Waits until the hint text appears, which shows that a fix has arrived and its address
		// has been shown.
		TestUtil.waitFor("fix", () -> TestUtil.text(p, R.id.text).contains("按返回键完成地址选择"));
		assertEquals("北京市", TestUtil.text(p, R.id.tv_city));
		TestUtil.type(p, R.id.et_search, "天坛");
		TestUtil.click(p, R.id.tv_search);
		ListView list = (ListView) p.findViewById(R.id.list_view);
		waitRows(list, 1);
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, list.getVisibility());
		TestUtil.waitFor("address", () -> TestUtil.text(p, R.id.text).contains("天坛公园"));
		p.onBackPressed();
		// Pressing back returns RESULT_OK with the coordinates as doubles x and y, the full
		// address, and the city and province extras (the province key is spelled provice).
		Intent back = shadowOf(p).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(39.8822, back.getDoubleExtra("x", 0), 1e-9);
		assertEquals(116.4066, back.getDoubleExtra("y", 0), 1e-9);
		assertEquals("北京市东城区天坛东里甲1号天坛公园", back.getStringExtra("place"));
		assertEquals("北京市", back.getStringExtra("city"));
		assertEquals("北京市", back.getStringExtra("provice"));
	}

	@Test
	public void selectPlaceRulesMovedMapEmptyAndUnknownKeyword() {
		SelectPlaceActivity p = open(SelectPlaceActivity.class, null);
		TestUtil.waitFor("fix", () -> TestUtil.text(p, R.id.text).contains("按返回键完成地址选择"));
		TestUtil.click(p, R.id.tv_search);
		// An empty search and an unknown keyword are each rejected with a toast.
		TestUtil.waitToast("查询输入为空！");
		TestUtil.type(p, R.id.et_search, "长城");
		TestUtil.click(p, R.id.tv_search);
		TestUtil.waitToast("抱歉，未找到结果");

		// dragging the map about 700 m south-west: the centre is near 天安门广场
		MapView mv = (MapView) p.findViewById(R.id.bmapview);
		// Degrees per pixel at this zoom, from a world 256·2^zoom pixels wide over 360 degrees. At
		// zoom 16 this is 360/16777216 ≈ 2.15e-5, so 0.0063 degrees is about 294 px.
		double deg = 360 / (256 * Math.pow(2, mv.getMap().getMapStatus().zoom));
		// A negative dy drags the finger up and a positive dx drags it right. The map content
		// follows the finger, so the centre moves south and west by about these degree amounts.
		float dy = (float) (-0.0063 / deg), dx = (float) (0.0065 / deg);
		mv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
		mv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		TestUtil.waitFor("address", () -> TestUtil.text(p, R.id.text).contains("天安门广场"));
		p.onBackPressed();
		Intent back = shadowOf(p).getResultIntent();
		// The tolerance of 1e-4 degrees allows for the float rounding of the pixel offsets and the
		// projection.
		assertEquals(39.915 - 0.0063, back.getDoubleExtra("x", 0), 1e-4);
		assertEquals(116.404 - 0.0065, back.getDoubleExtra("y", 0), 1e-4);
		assertEquals("北京市东城区东长安街天安门广场", back.getStringExtra("place"));
	}
}
