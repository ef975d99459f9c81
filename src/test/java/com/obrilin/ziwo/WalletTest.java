package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.click;
import static com.obrilin.ziwo.TestUtil.error;
import static com.obrilin.ziwo.TestUtil.row;
import static com.obrilin.ziwo.TestUtil.text;
import static com.obrilin.ziwo.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Store;

import com.obrilin.ziwo.activity.AliPayActivity;
import com.obrilin.ziwo.activity.BankBindActivity;
import com.obrilin.ziwo.activity.BillActivity;
import com.obrilin.ziwo.activity.ChangePayPassActivity;
import com.obrilin.ziwo.activity.ChongZhiActivity;
import com.obrilin.ziwo.activity.PayPassWordActivity;
import com.obrilin.ziwo.activity.PaySucessActivity;
import com.obrilin.ziwo.activity.QianBaoActivity;
import com.obrilin.ziwo.activity.TiXianActivity;
import com.obrilin.ziwo.activity.TiXianMoneyActivity;
import com.obrilin.ziwo.activity.ZfbBdActivity;
import com.obrilin.ziwo.net.result.ZhiFuBaoDate;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.util.StringUtil;

/** The wallet: account, bound accounts, bills, withdrawal, top-up. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Source of bill ids: pre-incremented, so the first bill gets 7000001; it is static, so ids
	 * stay unique across every test in the JVM.
	 */
	private static int billId = 7000000;

	@Before
	public void setUp() {
		TestUtil.backend();
	}

	/** A new user, logged in on the login screen. */
	private Store.User user(String mobile) {
		// Every test user shares the password 123456; the returned record is the store's own, so
		// later field writes change what the backend answers.
		Store.User u = TestUtil.newUser(mobile, "123456");
		TestUtil.login(mobile, "123456");
		return u;
	}

	/** A bill record in the stand-in, as its payments, refunds and withdrawals make them. */
	private void bill(Store.User u, double money, String title) {
		// Takes the same lock on the store as TestUtil.newUser before adding to its list.
		Store db = Backend.db();
		synchronized (db) {
			Store.Bill b = new Store.Bill();
			b.id = String.valueOf(++billId);
			b.uid = u.uid;
			b.money = money;
			b.title = title;
			// Every bill gets the same timestamp, so the order checked in the bill tests cannot
			// come from this field.
			b.regdate = "2026-12-01 10:00:00";
			db.bills.add(b);
		}
	}

	private ActivityController<QianBaoActivity> wallet() {
		ActivityController<QianBaoActivity> c = Robolectric.buildActivity(QianBaoActivity.class).setup();
		// The income count filling tv_sr is taken as the sign that the wallet's reply has arrived;
		// the tests read every other field only after this.
		TestUtil.waitFor("wallet", () -> text(c.get(), R.id.tv_sr).length() > 0);
		return c;
	}

	private int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private ListView list(Activity a) {
		// The bill list lives inside the pull layout, which hands out its pullable child.
		return (ListView) ((PullToRefreshLayout) a.findViewById(R.id.refresh_view)).getPullableView();
	}

	/** Scrolls the bill list to its end and pulls it up past the trigger, as a finger does. */
	private void pullUp(Activity a) {
		PullToRefreshLayout l = (PullToRefreshLayout) a.findViewById(R.id.refresh_view);
		ListView list = (ListView) l.getPullableView();
		// The list must show its last row before a pull up counts as load more.
		list.setSelection(list.getCount() - 1);
		// One second of looper time lets the selection and layout settle before the gesture
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// A drag from y 400 to 150, 250 pixels upward, in two moves; the first move of 20 pixels
		// only starts the drag.
		int[] ys = { 400, 380, 150 };
		for (int i = 0; i < ys.length; i++) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		// Releasing at the last point, 250 pixels above the start, is what ends the pull.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 50, 150, 0));
	}

	private ListAdapter grid(Activity a) {
		return ((GridView) a.findViewById(R.id.grid_view)).getAdapter();
	}

	private int gridColor(Activity a, int pos) {
		GridView g = (GridView) a.findViewById(R.id.grid_view);
		// Builds the cell afresh, so the colour reflects the adapter's state at the time of the
		// call.
		return ((TextView) g.getAdapter().getView(pos, null, g).findViewById(R.id.tv_item)).getCurrentTextColor();
	}

	/**
	 * Counts the payment orders of one user in the store; a zero proves no order was made.
	 */
	private int pays(String uid) {
		int n = 0;
		for (Store.Pay p : Backend.db().pays) {
			n += p.uid.equals(uid) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void walletShowsAccountMaskedAndOpensPayPasswordChange() {
		Store.User u = user("13914010001");
		// Set after login but before the wallet opens, so the wallet's first load reads them.
		u.balance = 256.5;
		u.alipay = "13812345678";
		u.bank = "招商银行";
		u.bank_code = "6222020200001234";
		u.paypwd = "123456";
		// Two positive bills and one negative: the wallet counts them as 2 incomes and 1 expense.
		bill(u, 30, "订单收入");
		bill(u, 20, "订单退款");
		bill(u, -10, "订单支付");
		ActivityController<QianBaoActivity> c = wallet();
		QianBaoActivity a = c.get();
		// 256.5 is shown with two decimals after the currency sign.
		assertEquals("￥256.50", text(a, R.id.tv_mony));
		// A mobile keeps its first 3 and last 4 digits.
		assertEquals("138****5678", text(a, R.id.tv_ljbd));
		assertEquals(View.GONE, visibility(a, R.id.tv_swbd));
		// A bank card shows only its last 4 digits.
		assertEquals("**** **** **** 1234", text(a, R.id.tv_bank_ljbd));
		assertEquals(View.GONE, visibility(a, R.id.tv_bank_swbd));
		assertEquals("(2笔)", text(a, R.id.tv_sr));
		assertEquals("(1笔)", text(a, R.id.tv_zc));
		assertEquals("(已设置)", text(a, R.id.tv_sz));
		click(a, R.id.rl_zf);
		// The click starts the screen at once, so no waiting is needed here.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangePayPassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getExtras().getInt("flag"));
		c.pause().stop().destroy();
	}

	@Test
	public void unboundWalletRefusesWithdrawalAndSetsPayPassword() {
		Store.User u = user("13914010002");
		ActivityController<QianBaoActivity> c = wallet();
		QianBaoActivity a = c.get();
		assertEquals(View.VISIBLE, visibility(a, R.id.tv_swbd));
		assertEquals(View.VISIBLE, visibility(a, R.id.tv_bank_swbd));
		assertEquals("(未设置)", text(a, R.id.tv_sz));
		// Without any bound account the refusal is a toast shown at once, and no screen starts.
		click(a, R.id.tixian);
		assertEquals("未绑定支付宝或银行卡", TestUtil.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// the set screen reads its flag; from the wallet it only closes again
		click(a, R.id.rl_zf);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PayPassWordActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<PayPassWordActivity> p = Robolectric.buildActivity(PayPassWordActivity.class, next).setup();
		type(p.get(), R.id.et_mm, "654321");
		type(p.get(), R.id.et_mm2, "654321");
		click(p.get(), R.id.tv_dl);
		// Setting the password finishes the screen; the store's record changes with it.
		TestUtil.waitFor("pay password set", () -> p.get().isFinishing());
		assertEquals("654321", u.paypwd);
		assertNull(shadowOf(p.get()).getNextStartedActivity());
		p.pause().stop().destroy();
		// Pausing and resuming the wallet is what shows the new setting here; the test waits for
		// the text to change.
		c.pause().resume();
		TestUtil.waitFor("wallet reloaded", () -> text(a, R.id.tv_sz).equals("(已设置)"));
		c.pause().stop().destroy();
	}

	@Test
	public void bindAlipayThenShownInWallet() {
		Store.User u = user("13914010003");
		ActivityController<ZfbBdActivity> c = Robolectric.buildActivity(ZfbBdActivity.class).setup();
		// An empty account is refused on the screen, with no request sent.
		click(c.get(), R.id.tv_dl);
		assertEquals("不允许空！", error(c.get(), R.id.et_dlm));
		type(c.get(), R.id.et_dlm, "travel@qq.com");
		click(c.get(), R.id.tv_dl);
		TestUtil.waitToast("绑定成功");
		assertTrue(c.get().isFinishing());
		assertEquals("travel@qq.com", u.alipay);
		c.pause().stop().destroy();
		ActivityController<QianBaoActivity> w = wallet();
		// An e-mail address keeps three characters before the @ and the whole domain.
		assertEquals("tra****@qq.com", text(w.get(), R.id.tv_ljbd));
		assertEquals(View.GONE, visibility(w.get(), R.id.tv_swbd));
		assertEquals(View.VISIBLE, visibility(w.get(), R.id.tv_bank_swbd));
		w.pause().stop().destroy();
	}

	@Test
	public void bindBankCardThenShownInWallet() {
		Store.User u = user("13914010004");
		ActivityController<BankBindActivity> c = Robolectric.buildActivity(BankBindActivity.class).setup();
		BankBindActivity a = c.get();
		ListAdapter banks = ((AutoCompleteTextView) a.findViewById(R.id.et_bank)).getAdapter();
		// The bank suggestions are exactly the entries of the bank array resource, in the same
		// order.
		assertEquals(a.getResources().getStringArray(R.array.bank).length, banks.getCount());
		assertEquals("中国工商银行", banks.getItem(0));
		click(a, R.id.tv_dl);
		// One empty submit marks all three fields at once.
		assertEquals("不允许空", error(a, R.id.et_bank));
		assertEquals("不允许空", error(a, R.id.et_card));
		assertEquals("不允许空", error(a, R.id.et_name));
		type(a, R.id.et_bank, "招商银行");
		type(a, R.id.et_card, "6222");
		type(a, R.id.et_name, "张三");
		click(a, R.id.tv_dl);
		// A four-digit card passes the screen's empty check but is refused with a toast, and the
		// screen stays open.
		TestUtil.waitToast("银行卡信息不对");
		assertFalse(a.isFinishing());
		type(a, R.id.et_card, "6222020200005678");
		click(a, R.id.tv_dl);
		TestUtil.waitToast("绑定成功");
		assertTrue(a.isFinishing());
		assertEquals("招商银行", u.bank);
		assertEquals("张三", u.bank_uname);
		c.pause().stop().destroy();
		ActivityController<QianBaoActivity> w = wallet();
		assertEquals("**** **** **** 5678", text(w.get(), R.id.tv_bank_ljbd));
		assertEquals(View.GONE, visibility(w.get(), R.id.tv_bank_swbd));
		w.pause().stop().destroy();
	}

	@Test
	public void billsByKindPagedFromTheFirstPage() {
		Store.User u = user("13914010005");
		// One income and twelve expenses, so the expense list needs two pages, 10 and 2 rows.
		bill(u, 30, "订单收入：古镇门票");
		for (int i = 1; i <= 12; i++) {
			bill(u, -i, "订单支付" + i);
		}
		Intent in = new Intent().putExtra("flag", 1);
		// Flag 1 opens the expense bills, flag 0 the income bills.
		ActivityController<BillActivity> c = Robolectric.buildActivity(BillActivity.class, in).setup();
		BillActivity a = c.get();
		ListView l = list(a);
		TestUtil.waitFor("first page", () -> l.getAdapter().getCount() == 10);
		assertEquals("支出账单", text(a, R.id.tv_title));
		// The last bill made comes first, so row 0 is the twelfth expense.
		assertEquals("订单支付12", row(l, 0, R.id.tv_title));
		assertEquals("-12.00", row(l, 0, R.id.tv_money));
		// a bill made meanwhile does not shift the next page
		bill(u, -99, "订单支付新");
		pullUp(a);
		TestUtil.waitFor("second page", () -> l.getAdapter().getCount() == 12);
		// Row 11 is the first expense, so the second page continues where the first ended and the
		// -99 bill does not enter it.
		assertEquals("订单支付1", row(l, 11, R.id.tv_title));
		// Gives the layout a second of looper time before the next pull, as before the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pullUp(a);
		// A third pull finds nothing more: a toast, and the list keeps its 12 rows.
		TestUtil.waitToast("没有更多了!");
		assertEquals(12, l.getAdapter().getCount());
		c.pause().stop().destroy();

		c = Robolectric.buildActivity(BillActivity.class, new Intent().putExtra("flag", 0)).setup();
		ListView li = list(c.get());
		TestUtil.waitFor("income", () -> li.getAdapter().getCount() == 1);
		assertEquals("收入账单", text(c.get(), R.id.tv_title));
		// Income amounts carry a plus sign and two decimals.
		assertEquals("+30.00", row(li, 0, R.id.tv_money));
		c.pause().stop().destroy();

		// no bills at all: the list is hidden
		user("13914010006");
		ActivityController<BillActivity> e = Robolectric.buildActivity(BillActivity.class, new Intent().putExtra("flag", 0)).setup();
		// With no bills the whole pull layout is hidden rather than showing an empty list.
		TestUtil.waitFor("empty", () -> visibility(e.get(), R.id.refresh_view) == View.GONE);
		e.pause().stop().destroy();
	}

	@Test
	public void withdrawToTheOnlyBoundAccount() {
		Store.User u = user("13914010007");
		u.balance = 500;
		u.alipay = "13812345678";
		u.paypwd = "123456";
		ActivityController<QianBaoActivity> w = wallet();
		click(w.get(), R.id.tixian);
		Intent next = shadowOf(w.get()).getNextStartedActivity();
		ActivityController<TiXianActivity> t = Robolectric.buildActivity(TiXianActivity.class, next).setup();
		// Only Alipay is bound, so only its row shows and the bank row is gone.
		assertEquals(View.VISIBLE, visibility(t.get(), R.id.rlyt));
		assertEquals(View.GONE, visibility(t.get(), R.id.rlyt2));
		click(t.get(), R.id.rlyt);
		next = shadowOf(t.get()).getNextStartedActivity();
		assertEquals("alipay", next.getStringExtra("account"));
		// Choosing the account hands "alipay" on to the amount screen and closes the choice
		// screen.
		assertTrue(t.get().isFinishing());
		ActivityController<TiXianMoneyActivity> m = Robolectric.buildActivity(TiXianMoneyActivity.class, next).setup();
		type(m.get(), R.id.et_money, "200");
		type(m.get(), R.id.et_mm, "123456");
		click(m.get(), R.id.tv_dl);
		TestUtil.waitToast("提现申请已提交");
		assertTrue(m.get().isFinishing());
		// 500 less the 200 withdrawn leaves 300 in the store.
		assertEquals(300, u.balance, 0.001);
		ActivityController<BillActivity> b = Robolectric.buildActivity(BillActivity.class, new Intent().putExtra("flag", 1)).setup();
		ListView l = list(b.get());
		TestUtil.waitFor("bill", () -> l.getAdapter().getCount() == 1);
		// The withdrawal itself leaves an expense bill with this title and amount.
		assertEquals("提现到支付宝", row(l, 0, R.id.tv_title));
		assertEquals("-200.00", row(l, 0, R.id.tv_money));
		b.pause().stop().destroy();
		m.pause().stop().destroy();
		t.pause().stop().destroy();
		w.pause().stop().destroy();
	}

	@Test
	public void withdrawalRefusedByScreenAndBackend() {
		Store.User u = user("13914010008");
		u.balance = 150;
		u.bank = "中国银行";
		u.bank_code = "6217000000001111";
		u.paypwd = "123456";
		ActivityController<TiXianMoneyActivity> c = Robolectric.buildActivity(TiXianMoneyActivity.class,
				new Intent().putExtra("account", "bank")).setup();
		TiXianMoneyActivity a = c.get();
		type(a, R.id.et_money, "50");
		type(a, R.id.et_mm, "123");
		// One click checks both fields: under 100 and a password not of the expected format.
		click(a, R.id.tv_dl);
		assertEquals("提现金额不能小于100！", error(a, R.id.et_money));
		assertEquals("格式不对！", error(a, R.id.et_mm));
		type(a, R.id.et_money, "120");
		type(a, R.id.et_mm, "000000");
		// 120 passes the screen; the wrong pay password is refused by the backend with a toast.
		click(a, R.id.tv_dl);
		TestUtil.waitToast("支付密码错误");
		type(a, R.id.et_money, "200");
		type(a, R.id.et_mm, "123456");
		// 200 is more than the balance of 150, so the backend refuses it and the balance stays
		// unchanged.
		click(a, R.id.tv_dl);
		TestUtil.waitToast("余额不足");
		assertFalse(a.isFinishing());
		assertEquals(150, u.balance, 0.001);
		c.pause().stop().destroy();
		// an account that is not bound is refused too
		c = Robolectric.buildActivity(TiXianMoneyActivity.class, new Intent().putExtra("account", "alipay")).setup();
		type(c.get(), R.id.et_money, "120");
		type(c.get(), R.id.et_mm, "123456");
		click(c.get(), R.id.tv_dl);
		TestUtil.waitToast("未绑定支付宝");
		assertEquals(150, u.balance, 0.001);
		c.pause().stop().destroy();
	}

	@Test
	public void topUpByAlipayStaysUnpaid() {
		Store.User u = user("13914010009");
		u.balance = 50;
		ActivityController<ChongZhiActivity> c = Robolectric.buildActivity(ChongZhiActivity.class).setup();
		ChongZhiActivity a = c.get();
		GridView g = (GridView) a.findViewById(R.id.grid_view);
		assertEquals(9, grid(a).getCount());
		// Grid item 1 writes 300 into the amount field.
		g.performItemClick(grid(a).getView(1, null, g), 1, 1);
		assertEquals("300", text(a, R.id.et_czed));
		// Picks Alipay; the started screen below confirms it.
		click(a, R.id.image_circle2);
		click(a, R.id.tv_qrcz);
		Intent next = TestUtil.waitStarted(a);
		assertEquals(AliPayActivity.class.getName(), next.getComponent().getClassName());
		// Confirming hands the order to the Alipay screen and closes the top-up screen.
		assertTrue(a.isFinishing());
		String info = ((ZhiFuBaoDate) next.getExtras().getSerializable("date")).getOrderInfo();
		assertTrue(info, info.contains("total_fee=\"300.00\""));
		ActivityController<AliPayActivity> p = Robolectric.buildActivity(AliPayActivity.class, next).setup();
		TestUtil.waitToast("支付失败!");
		Intent result = shadowOf(p.get()).getNextStartedActivity();
		assertEquals(PaySucessActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getExtras().getBoolean("success"));
		Store.Pay pay = null;
		for (Store.Pay x : Backend.db().pays) {
			// Keeps overwriting, so it ends with the user's last payment order.
			pay = x.uid.equals(u.uid) ? x : pay;
		}
		assertEquals("alipay", pay.kind);
		assertEquals("300.00", pay.money);
		// The order stays in state "0" and the balance of 50 is not raised.
		assertEquals("0", pay.state);
		assertEquals(50, u.balance, 0.001);
		p.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void topUpChecksAmountAndMethod() {
		Store.User u = user("13914010010");
		ActivityController<ChongZhiActivity> c = Robolectric.buildActivity(ChongZhiActivity.class).setup();
		ChongZhiActivity a = c.get();
		GridView g = (GridView) a.findViewById(R.id.grid_view);
		// The colour marking the picked grid item.
		int green = a.getResources().getColor(R.color.my_green);
		g.performItemClick(grid(a).getView(2, null, g), 2, 2);
		assertEquals(green, gridColor(a, 2));
		// an entered amount replaces the picked one
		type(a, R.id.et_czed, "150");
		assertFalse(green == gridColor(a, 2));
		click(a, R.id.tv_qrcz);
		// A valid amount with no payment method is refused first.
		assertEquals("选择支付方式！", TestUtil.toast());
		type(a, R.id.et_czed, "");
		click(a, R.id.tv_qrcz);
		assertEquals("充值不允许空！", TestUtil.toast());
		// Both "0" and "." are refused as a zero price.
		for (String bad : new String[] { "0", "." }) {
			type(a, R.id.et_czed, bad);
			click(a, R.id.tv_qrcz);
			assertEquals("充值价格不允许为0！", TestUtil.toast());
		}
		// WeChat is not installed: no order is made
		type(a, R.id.et_czed, "150");
		click(a, R.id.image_circle);
		click(a, R.id.tv_qrcz);
		assertEquals("请安装微信客户端", TestUtil.toast());
		// Runs the main looper once, so anything posted after the click has run before the store
		// is checked.
		TestUtil.waitFor("idle", () -> true);
		assertFalse(a.isFinishing());
		assertEquals(0, pays(u.uid));
		c.pause().stop().destroy();
	}

	@Test
	public void stringUtilMasksAccountsAndChecksMobiles() {
		assertEquals("138****5678", StringUtil.hiddenPhoneNum("13812345678"));
		assertEquals("abc****@qq.com", StringUtil.hiddenPhoneNum("abcdef@qq.com"));
		assertEquals("a****@qq.com", StringUtil.hiddenPhoneNum("a@qq.com"));
		// Text with no @ keeps its first character.
		assertEquals("z****", StringUtil.hiddenPhoneNum("zhang"));
		// A card keeps its last 4 digits; "123" is too short and is returned unchanged.
		assertEquals("**** **** **** 1234", StringUtil.hiddenSevralNum("6222 0202 0000 1234"));
		assertEquals("123", StringUtil.hiddenSevralNum("123"));
		assertTrue(StringUtil.isMobileNumber("13914010001"));
		assertTrue(StringUtil.isMobileNumber("19912345678"));
		// Eleven digits are needed, and a second digit of 2 is refused where 3 and 9 pass; null is
		// refused too.
		assertFalse(StringUtil.isMobileNumber("12912345678"));
		assertFalse(StringUtil.isMobileNumber("1391401000"));
		assertFalse(StringUtil.isMobileNumber("139140100012"));
		assertFalse(StringUtil.isMobileNumber("1391401000a"));
		assertFalse(StringUtil.isMobileNumber(null));
	}
}
