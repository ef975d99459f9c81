/*
 * Robolectric tests for the order screens, run against the test backend. Each test first calls
 * user(), which logs in a fresh account and stores its id in uid; book() and paid() then post the
 * same forms the screens send and return the new order id. Tests then build an activity, wait on
 * its asynchronous loads with TestUtil.waitFor or waitToast, and check both the widgets and the
 * stored records read through Backend.db(). The order states asserted here are "0" unpaid, "1"
 * paid, "2" consumed and awaiting review, "3" reviewed and "-1" refunded.
 */
package com.obrilin.ziwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrilin.ziwo.activity.AliPayActivity;
import com.obrilin.ziwo.activity.AllOrderActivity;
import com.obrilin.ziwo.activity.DingDanCreateActivity;
import com.obrilin.ziwo.activity.DingDanDetailActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.activity.PayPassWordActivity;
import com.obrilin.ziwo.activity.PaySucessActivity;
import com.obrilin.ziwo.activity.PayWordActivity;
import com.obrilin.ziwo.activity.PingLunActivity;
import com.obrilin.ziwo.activity.TwoCodeActivity;
import com.obrilin.ziwo.activity.ZhiFuDingDanActivity;
import com.obrilin.ziwo.alipay.PayResult;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.obrilin.ziwo.net.result.OrderCreat;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

import backend.Backend;
import backend.Store;

/** Orders: the list and its actions, the detail, paying, reviews and the consume code. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Id of the user last created by user(). book(), paid() and the pay checks read it, so user()
	 * must run first; a second call switches every later post to the new account.
	 */
	private String uid;

	@Before
	public void setUp() {
		// Runs before each test, so every test begins with whatever backend state
		// TestUtil.backend() sets up.
		TestUtil.backend();
	}

	/** A new logged-in user with this balance and pay password ("" for none). */
	private String user(String mobile, double balance, String paypwd) {
		// The login password is fixed at "123456"; the pay password is set separately below and
		// may differ from it.
		Store.User u = TestUtil.newUser(mobile, "123456");
		u.balance = balance;
		u.paypwd = paypwd;
		// Stores the id in uid and also returns it.
		return uid = TestUtil.login(mobile, "123456");
	}

	/** Posts a form to the backend as the screens do; returns the reply. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String php, String... kv) {
		try {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				// Only values are URL-encoded, not keys. kv must hold key/value pairs, since an
				// odd length makes kv[i + 1] overrun; ("uid", "7", "nums", "2") becomes
				// uid=7&nums=2.
				b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://travel.example/json/" + php + "?").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body stream is closed before the reply is read, which ends the request body.
			try (OutputStream os = c.getOutputStream()) {
				os.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Gson turns the JSON into nested Maps with numbers as Double, which is why callers
			// cast each level by hand.
			return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
		} catch (java.io.IOException e) {
			// Wraps the checked IOException so the helpers and tests need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Books 2 adults and 1 child of the ticket 302 (30 + 15 yuan) as the booking screen posts it; returns the oid. */
	private String book() {
		// Total is 2 × 30 + 1 × 15 = 75, the "75.00" that later assertions expect. The oid is read
		// from the reply at d.getOid.oid.
		Map<String, Object> r = post("info_order.php", "uid", uid, "id", "302", "nums", "2", "child_nums", "1", "linkman", "张三",
				"mobile", "13900000000", "chufa_date", "2030-01-01");
		return (String) ((Map<?, ?>) ((Map<?, ?>) r.get("d")).get("getOid")).get("oid");
	}

	private String paid() {
		String oid = book();
		// Pays from the account with pay password "123456", so the user must have that pay
		// password and at least 75 in balance. Each call takes 75, so 1000 becomes 925.
		assertEquals("1", post("user_order_pay.php", "uid", uid, "oid", oid, "type", "account", "paypwd", "123456").get("result"));
		return oid;
	}

	private static Store.Order order(String oid) {
		// Reads the stored record directly, without going through HTTP.
		return Backend.db().order(oid);
	}

	/**
	 * Builds the "dd" extra the payment screen reads. The shown balance is whatever string the
	 * caller passes, while the total comes from the stored order.
	 */
	private static Intent pay(String oid, String balance) {
		DingDanTj dd = new DingDanTj();
		dd.setOid(oid);
		dd.setTitle("颐和园门票");
		dd.setTotal_price(order(oid).total_price);
		dd.setBalance(balance);
		return new Intent().putExtra("dd", dd);
	}

	private static void idle() {
		// Advances the main looper's clock by 600 ms, running any posted work due within that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static ListView orderList(Activity a) {
		// The order list sits inside the pull-to-refresh layout and is reached through it.
		return (ListView) ((PullToRefreshLayout) a.findViewById(R.id.refresh_view)).getPullableView();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent and checks its target class. It returns the extras as text so
	 * callers can search for "key=value", or "" when there are no extras.
	 */
	private static String started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i.getExtras() == null ? "" : i.getExtras().toString();
	}

	/** Pulls the list up at its end, as the user loads more. */
	private static void pullUp(ListView list) {
		// Scrolls to the last row first, so the drag counts as a pull at the end of the list.
		list.setSelection(list.getCount() - 1);
		idle();
		View p = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Down at y 400, moves to 350 and then 100, up at 100: a 300-pixel upward drag. The events
		// are sent to the parent layout 10 ms apart.
		float[] ys = { 400, 350, 100, 100 };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, acts[i], 100, ys[i], 0));
		}
	}

	@Test
	public void myOrdersByStateWithRowActions() {
		user("13913010001", 1000, "123456");
		// Two payments of 75 leave 1000 − 150 = 850, the balance the unpaid row later hands to the
		// payment screen.
		String unpaid = book(), bought = paid(), used = paid();
		String code = order(bought).code;
		// Consuming the code moves the order to state "2", the state the review tab lists.
		Backend.consume(order(used).code);
		ActivityController<AllOrderActivity> c = Robolectric.buildActivity(AllOrderActivity.class, new Intent().putExtra("flag", 0)).setup();
		AllOrderActivity a = c.get();
		ListView list = orderList(a);
		// The rows arrive asynchronously, so the test waits until all three are loaded.
		TestUtil.waitFor("orders", () -> list.getAdapter().getCount() == 3);
		ListAdapter ad = list.getAdapter();
		// newest first: consumed, bought, unpaid
		View r0 = ad.getView(0, null, list), r1 = ad.getView(1, null, list), r2 = ad.getView(2, null, list);
		assertEquals("待评论", rowText(r0, R.id.tv_daipinjia));
		assertEquals("已购买", rowText(r1, R.id.tv_daipinjia));
		assertEquals(code, rowText(r1, R.id.tv_xiaofei_code));
		assertEquals("成人票：2;儿童票：1", rowText(r1, R.id.tv_numbe));
		assertEquals("75.00", rowText(r1, R.id.tv_price));
		assertEquals("未付款", rowText(r2, R.id.tv_daipinjia));
		// The same image_pj button acts by state: it opens the review screen for a consumed order,
		// the QR screen for a bought one and payment for an unpaid one.
		r0.findViewById(R.id.image_pj).performClick();
		assertTrue(started(a, PingLunActivity.class).contains("pid=" + order(used).id));
		r1.findViewById(R.id.image_pj).performClick();
		assertTrue(started(a, TwoCodeActivity.class).contains("code=" + code));
		r2.findViewById(R.id.image_pj).performClick();
		Intent zf = shadowOf(a).getNextStartedActivity();
		DingDanTj dd = (DingDanTj) zf.getSerializableExtra("dd");
		assertEquals(unpaid, dd.getOid());
		assertEquals("850.00", dd.getBalance());
		// A row click opens the detail with flag 2 and the item id 302.
		list.performItemClick(r1, 1, 1);
		String detail = started(a, DingDanDetailActivity.class);
		assertTrue(detail, detail.contains("oid=" + bought) && detail.contains("flag=2") && detail.contains("id=302"));
		// the to-pay tab: the unpaid order alone, in a recycled row that shows no other order's code
		idle();
		TestUtil.click(a, R.id.tv_dp);
		TestUtil.waitFor("to pay", () -> list.getAdapter().getCount() == 1);
		idle();
		// getChildAt reads a laid-out row that the adapter may have reused, so its code text must
		// be cleared for an unpaid order.
		assertEquals("未付款", rowText(list.getChildAt(0), R.id.tv_daipinjia));
		assertEquals("", rowText(list.getChildAt(0), R.id.tv_xiaofei_code));
		TestUtil.click(a, R.id.tv_xc);
		// The review tab must contain only the consumed order, so the row's state text is checked
		// as well as the count.
		TestUtil.waitFor("to review", () -> list.getAdapter().getCount() == 1 && "待评论".equals(rowText(ad.getView(0, null, list), R.id.tv_daipinjia)));
		c.pause().stop().destroy();
	}

	@Test
	public void refundGivesTheMoneyBack() {
		user("13913010002", 100, "123456");
		String oid = paid();
		// 100 − 75 = 25 after paying.
		assertEquals(25, Backend.db().user(uid).balance, 0.001);
		ActivityController<AllOrderActivity> c = Robolectric.buildActivity(AllOrderActivity.class).setup();
		ListView list = orderList(c.get());
		TestUtil.waitFor("all", () -> list.getAdapter().getCount() == 1);
		// Switches to the to-use tab, where paid orders show the refund button.
		TestUtil.click(c.get(), R.id.tv_xz);
		TestUtil.waitFor("to use", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_tk).getVisibility());
		row.findViewById(R.id.image_tk).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The refund runs only after the confirmation dialog's positive button is pressed.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitToast("退款成功");
		// A refunded order leaves the to-use tab, so the list is empty.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("-1", order(oid).state);
		assertEquals(100, Backend.db().user(uid).balance, 0.001);
		// a hotel room is not refunded from the list
		Map<String, Object> r = post("info_order.php", "uid", uid, "id", "303", "nums", "1", "ruzhu_date", "2030-01-01", "ruzhu_days", "1");
		String jd = (String) ((Map<?, ?>) ((Map<?, ?>) r.get("d")).get("getOid")).get("oid");
		// The balance is set in the store, so the hotel payment succeeds whatever its price; its
		// reply is not checked.
		Backend.db().user(uid).balance = 1000;
		post("user_order_pay.php", "uid", uid, "oid", jd, "type", "account", "paypwd", "123456");
		TestUtil.click(c.get(), R.id.tv_xq);
		TestUtil.waitFor("all", () -> list.getAdapter().getCount() == 2);
		// Newest first: row 0 is the hotel order and row 1 the refunded ticket order.
		assertEquals("已退款", rowText(list.getAdapter().getView(1, null, list), R.id.tv_daipinjia));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_tk).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void pagesAnchoredByMaxid() {
		// No balance or pay password, since this test only books.
		user("13913010003", 0, "");
		for (int i = 0; i < 11; i++) {
			book();
		}
		ActivityController<AllOrderActivity> c = Robolectric.buildActivity(AllOrderActivity.class).setup();
		ListView list = orderList(c.get());
		// The first page holds 10 of the 11 orders.
		TestUtil.waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		// Booked after page 1 was loaded. Page 2 must add exactly one row, the 11th older order,
		// and not this newer one.
		String later = book();
		pullUp(list);
		TestUtil.waitFor("page 2", () -> list.getAdapter().getCount() == 11);
		idle();
		// A third pull finds nothing more and shows the toast, leaving the count at 11.
		pullUp(list);
		TestUtil.waitToast("没有更多了！");
		assertEquals(11, list.getAdapter().getCount());
		Set<String> oids = new HashSet<>();
		for (Store.Order o : Backend.db().orders) {
			// Collects every order of this user except the late one, to compare with the ids the
			// list opens.
			if (o.uid.equals(uid) && !o.oid.equals(later)) {
				oids.add(o.oid);
			}
		}
		// each of the first 11 orders once, the later one not slipped in
		AllOrderActivity a = c.get();
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 11; i++) {
			// A null view is enough here, because the click handler reads the oid from the row's
			// data.
			list.performItemClick(null, i, i);
			shown.add(shadowOf(a).getNextStartedActivity().getStringExtra("oid"));
		}
		assertEquals(oids, shown);
		c.pause().stop().destroy();
	}

	@Test
	public void orderDetailShowsTheBooking() {
		user("13913010004", 1000, "123456");
		String oid = paid();
		// Flag 2 with item 302 matches what a row click in the order list sends.
		Intent in = new Intent().putExtra("flag", 2).putExtra("id", "302").putExtra("oid", oid);
		ActivityController<DingDanDetailActivity> c = Robolectric.buildActivity(DingDanDetailActivity.class, in).setup();
		DingDanDetailActivity a = c.get();
		TestUtil.waitFor("detail", () -> TestUtil.text(a, R.id.tv_ddbh).equals(oid));
		assertEquals("颐和园门票", TestUtil.text(a, R.id.tv_detail));
		// The unit price is shown with no decimals, while the total is shown as ￥75.00.
		assertEquals("￥30", TestUtil.text(a, R.id.tv_money));
		assertEquals("成人票2张，儿童票1张", TestUtil.text(a, R.id.tv_ddsl));
		assertEquals("￥75.00", TestUtil.text(a, R.id.tv_ddzj));
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_xf).getVisibility());
		ListView l = (ListView) a.findViewById(R.id.list);
		// The first detail row's text is empty; the others show the date, the two ticket lines and
		// the contact details.
		String[] want = { "", "出发日期：2030-01-01", "2张*30元", "1张*15元", "张三", "13900000000" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], rowText(l.getAdapter().getView(i, null, l), R.id.detail));
		}
		TestUtil.click(a, R.id.rl);
		assertTrue(started(a, JinDianDetailActivity.class).contains("id=302"));
		c.pause().stop().destroy();
	}

	@Test
	public void createdOrderShownByItsType() {
		// Type JD with 2 nights at 688 gives the total 1376.00.
		OrderCreat o = new Gson().fromJson("{\"oid\":\"202601011\",\"pid\":\"303\",\"type\":\"JD\",\"title\":\"豪华大床房\",\"price\":\"688\","
				+ "\"nums\":\"1\",\"total_price\":\"1376.00\",\"code\":\"12345678\",\"ruzhu_date\":\"2030-01-01\",\"ruzhu_days\":\"2\"}", OrderCreat.class);
		ActivityController<DingDanCreateActivity> c = Robolectric.buildActivity(DingDanCreateActivity.class, new Intent().putExtra("order", o)).setup();
		DingDanCreateActivity a = c.get();
		assertEquals("豪华大床房", TestUtil.text(a, R.id.tv_detail));
		assertEquals("1376.00元", TestUtil.text(a, R.id.tv_ddzj));
		assertEquals("12345678", TestUtil.text(a, R.id.tv_ddxfm));
		// For this type the check-in date is shown and the validity line is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_ddrzrq).getVisibility());
		assertEquals("2", TestUtil.text(a, R.id.tv_ddrzr));
		assertEquals(View.GONE, a.findViewById(R.id.tv_ddyxq).getVisibility());
		TestUtil.click(a, R.id.rl);
		// The header opens the hotel detail for pid 303.
		assertTrue(started(a, JiuDianDetailActivity.class).contains("id=303"));
		c.pause().stop().destroy();
	}

	@Test
	public void payByBalance() {
		// The pay password 654321 differs from the login password, so only the typed 654321 can
		// pass.
		user("13913010005", 100, "654321");
		String oid = book();
		ActivityController<ZhiFuDingDanActivity> c = Robolectric.buildActivity(ZhiFuDingDanActivity.class, pay(oid, "100.00")).setup();
		ZhiFuDingDanActivity z = c.get();
		assertEquals("账户余额:100.00", TestUtil.text(z, R.id.tv_zhye));
		assertEquals("75.00", TestUtil.text(z, R.id.tv_zf_money));
		// image_circle selects balance payment; tv_dl confirms it and opens the password screen.
		TestUtil.click(z, R.id.image_circle);
		TestUtil.click(z, R.id.tv_dl);
		Intent next = shadowOf(z).getNextStartedActivity();
		assertEquals(oid, next.getStringExtra("oid"));
		// The password screen is built from the intent the payment screen started, so it gets the
		// same oid.
		ActivityController<PayWordActivity> p = Robolectric.buildActivity(PayWordActivity.class, next).setup();
		TestUtil.type(p.get(), R.id.et_yzm, "654321");
		TestUtil.click(p.get(), R.id.tv_dl);
		Intent ok = TestUtil.waitStarted(p.get());
		assertEquals(PaySucessActivity.class.getName(), ok.getComponent().getClassName());
		assertTrue(ok.getBooleanExtra("success", false));
		assertEquals(Activity.RESULT_OK, shadowOf(p.get()).getResultCode());
		assertTrue(p.get().isFinishing());
		// The password screen's OK result is fed back to the payment screen, which then finishes.
		shadowOf(z).receiveResult(next, Activity.RESULT_OK, new Intent());
		assertTrue(z.isFinishing());
		assertEquals("1", order(oid).state);
		// Paying assigns an 8-digit consume code.
		assertTrue(order(oid).code.matches("[0-9]{8}"));
		// 100 − 75 = 25.
		assertEquals(25, Backend.db().user(uid).balance, 0.001);
		ActivityController<PaySucessActivity> s = Robolectric.buildActivity(PaySucessActivity.class, ok).setup();
		assertEquals("支付成功", TestUtil.text(s.get(), R.id.tv));
		TestUtil.click(s.get(), R.id.tv_dd);
		started(s.get(), AllOrderActivity.class);
		p.pause().stop().destroy();
		c.pause().stop().destroy();
		s.pause().stop().destroy();
	}

	@Test
	public void balancePaymentRefused() {
		user("13913010006", 50, "654321");
		String oid = book();
		// 50 is below the 75 total, so the label marks the balance as short and the balance option
		// is hidden.
		ActivityController<ZhiFuDingDanActivity> c = Robolectric.buildActivity(ZhiFuDingDanActivity.class, pay(oid, "50.00")).setup();
		assertEquals("账户余额:50.00 (余额不足)", TestUtil.text(c.get(), R.id.tv_zhye));
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.image_circle).getVisibility());
		// Without a method selected, confirming only shows a toast.
		TestUtil.click(c.get(), R.id.tv_dl);
		assertEquals("请选择支付方式！", TestUtil.toast());
		// The password screen is opened directly with the oid, to test its checks without the
		// balance choice.
		ActivityController<PayWordActivity> p = Robolectric.buildActivity(PayWordActivity.class, new Intent().putExtra("oid", oid)).setup();
		PayWordActivity a = p.get();
		assertEquals("重置安全密码", TestUtil.text(a, R.id.tv_wjmm));
		// Input is checked in order: empty, then a length other than 6, then the server's password
		// check.
		TestUtil.click(a, R.id.tv_dl);
		assertEquals("不允许空！", ((TextView) a.findViewById(R.id.et_yzm)).getError().toString());
		TestUtil.type(a, R.id.et_yzm, "12345");
		TestUtil.click(a, R.id.tv_dl);
		assertEquals("格式不对！", ((TextView) a.findViewById(R.id.et_yzm)).getError().toString());
		TestUtil.type(a, R.id.et_yzm, "111111");
		TestUtil.click(a, R.id.tv_dl);
		TestUtil.waitToast("支付密码错误");
		// the balance fell short since the payment screen opened
		TestUtil.type(a, R.id.et_yzm, "654321");
		TestUtil.click(a, R.id.tv_dl);
		TestUtil.waitToast("余额不足");
		assertFalse(a.isFinishing());
		assertEquals("0", order(oid).state);
		assertEquals(50, Backend.db().user(uid).balance, 0.001);
		p.pause().stop().destroy();
		c.pause().stop().destroy();
		// no pay password: refused, and the link sets one
		user("13913010007", 500, "");
		String o2 = book();
		p = Robolectric.buildActivity(PayWordActivity.class, new Intent().putExtra("oid", o2)).setup();
		TestUtil.type(p.get(), R.id.et_yzm, "123456");
		TestUtil.click(p.get(), R.id.tv_dl);
		TestUtil.waitToast("请先设置支付密码");
		TestUtil.click(p.get(), R.id.tv_wjmm);
		// The reset link opens the password-setting screen with flag 1.
		assertTrue(started(p.get(), PayPassWordActivity.class).contains("flag=1"));
		assertEquals("0", order(o2).state);
		p.pause().stop().destroy();
	}

	@Test
	public void alipayLeavesTheOrderUnpaid() {
		user("13913010008", 0, "");
		String oid = book();
		ActivityController<ZhiFuDingDanActivity> c = Robolectric.buildActivity(ZhiFuDingDanActivity.class, pay(oid, "0.00")).setup();
		// image_circle2 selects the third-party pay option.
		TestUtil.click(c.get(), R.id.image_circle2);
		TestUtil.click(c.get(), R.id.tv_dl);
		Intent ali = TestUtil.waitStarted(c.get());
		assertEquals(AliPayActivity.class.getName(), ali.getComponent().getClassName());
		assertTrue(c.get().isFinishing());
		ActivityController<AliPayActivity> a = Robolectric.buildActivity(AliPayActivity.class, ali).setup();
		// The pay screen reports failure by starting the result screen with success false.
		Intent res = TestUtil.waitStarted(a.get());
		assertEquals("支付失败!", TestUtil.toast());
		assertFalse(res.getBooleanExtra("success", true));
		ActivityController<PaySucessActivity> s = Robolectric.buildActivity(PaySucessActivity.class, res).setup();
		assertEquals("支付失败", TestUtil.text(s.get(), R.id.tv));
		assertEquals("0", order(oid).state);
		// A pending pay record is created even though the order stays unpaid.
		assertEquals(1, pays(oid, "alipay"));
		s.pause().stop().destroy();
		a.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void wechatLeavesTheOrderUnpaid() {
		user("13913010009", 0, "");
		String oid = book();
		ActivityController<ZhiFuDingDanActivity> c = Robolectric.buildActivity(ZhiFuDingDanActivity.class, pay(oid, "0.00")).setup();
		// image_circle4 selects the WeChat option; without the client installed, the screen shows
		// a toast and closes.
		TestUtil.click(c.get(), R.id.image_circle4);
		TestUtil.click(c.get(), R.id.tv_dl);
		TestUtil.waitToast("请安装微信客户端");
		assertTrue(c.get().isFinishing());
		assertEquals("0", order(oid).state);
		assertEquals(1, pays(oid, "wechat"));
		c.pause().stop().destroy();
	}

	/**
	 * Counts pay records for this order and kind that are still in state "0". Both callers expect
	 * exactly one.
	 */
	private static int pays(String oid, String kind) {
		int n = 0;
		for (Store.Pay p : Backend.db().pays) {
			n += oid.equals(p.oid) && kind.equals(p.kind) && "0".equals(p.state) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void reviewShowsOnTheItem() {
		user("13913010010", 1000, "123456");
		String oid = paid();
		Backend.consume(order(oid).code);
		ActivityController<PingLunActivity> c = Robolectric.buildActivity(PingLunActivity.class,
				new Intent().putExtra("pid", order(oid).id)).setup();
		PingLunActivity a = c.get();
		// An empty review is refused and the screen stays open in state "2".
		TestUtil.click(a, R.id.tv_tj);
		TestUtil.waitToast("请填写评价内容");
		assertFalse(a.isFinishing());
		assertEquals("2", order(oid).state);
		// four stars: a tap on the fourth
		View stars = a.findViewById(R.id.sv_ztpj);
		// With stars 34 dp apart, 3.5 star widths lands in the fourth; at density 1 that is x =
		// 119 px.
		float x = 3.5f * 34 * a.getResources().getDisplayMetrics().density;
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		TestUtil.type(a, R.id.et_pl, "风景很好 13913010010");
		// The text has 4 + 1 + 11 = 16 characters, and 140 − 16 = 124 remain.
		assertEquals("还能输入124个字", TestUtil.text(a, R.id.tv_hnsr));
		TestUtil.click(a, R.id.tv_tj);
		TestUtil.waitToast("评价成功");
		assertTrue(a.isFinishing());
		// A successful review moves the order to state "3".
		assertEquals("3", order(oid).state);
		c.pause().stop().destroy();
		ActivityController<JinDianDetailActivity> d = Robolectric.buildActivity(JinDianDetailActivity.class, new Intent().putExtra("id", "302")).setup();
		idle();
		// tv_xz on the item detail switches to the review list, list3.
		TestUtil.click(d.get(), R.id.tv_xz);
		ListView l = (ListView) d.get().findViewById(R.id.list3);
		// A one-slot array carries the found rating out of the lambda.
		String[] shown = new String[1];
		TestUtil.waitFor("the review", () -> {
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View row = l.getAdapter().getView(i, null, l);
				if (rowText(row, R.id.tv_mess).equals("风景很好 13913010010")) {
					shown[0] = rowText(row, R.id.tv_pf);
					return true;
				}
			}
			return false;
		});
		assertEquals("评分：4.0分", shown[0]);
		d.pause().stop().destroy();
	}

	@Test
	public void consumeCodeQrDecodesToCodeAndUser() throws Exception {
		user("13913010011", 1000, "123456");
		String oid = paid();
		String code = order(oid).code;
		ActivityController<TwoCodeActivity> c = Robolectric.buildActivity(TwoCodeActivity.class,
				new Intent().putExtra("code", code).putExtra("uid", uid)).setup();
		assertEquals("消费码：" + code, TestUtil.text(c.get(), R.id.tv_code));
		Bitmap b = ((BitmapDrawable) ((ImageView) c.get().findViewById(R.id.image_code)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Decodes the displayed bitmap with ZXing to read back the QR text.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
		// The QR holds the code and the user id joined by "+".
		assertEquals(code + "+" + uid, text);
		// the merchant scans it: the order is used and waits for a review
		assertEquals(oid, Backend.consume(text));
		assertEquals("2", order(oid).state);
		// A second scan of the same text returns null, so each code can be consumed only once.
		assertEquals(null, Backend.consume(text));
		c.pause().stop().destroy();
	}

	@Test
	public void payResultParsing() {
		// Fields are name={value} pairs split by ";". The result value keeps its inner braces and
		// semicolons, such as sign={a;b}.
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"2088\"&sign={a;b}&success=\"true\"}");
		assertEquals("9000", r.resultStatus);
		assertEquals("处理成功", r.memo);
		assertEquals("partner=\"2088\"&sign={a;b}&success=\"true\"", r.result);
		// A null input leaves the fields null instead of throwing.
		assertEquals(null, new PayResult(null).resultStatus);
	}
}
