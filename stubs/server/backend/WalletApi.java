// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Bill;
import backend.Store.Pay;
import backend.Store.User;

/** The wallet: balance, bound Alipay and bank accounts, bills, withdrawals, top-ups (third-party orders stay unpaid). */
class WalletApi {
	static final String WX_APPID = "YOUR_WECHAT_APP_ID";

	static void register() {
		Backend.on("user_account.php", WalletApi::account);
		Backend.on("user_finance.php", WalletApi::bills);
		Backend.on("user_withdraw.php", WalletApi::withdraw);
		Backend.on("user_alipay.php", WalletApi::bindAlipay);
		Backend.on("user_bank.php", WalletApi::bindBank);
		Backend.on("alipay_unifieorder.php", (s, r) -> topUp(s, r, true));
		Backend.on("wxpay_unifieorder.php", (s, r) -> topUp(s, r, false));
	}

	/** alipay and bank are "0" when not bound; shouru / zhichu count the income and expense bills. */
	static Object account(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		int in = 0, out = 0;
		for (Bill b : s.bills) {
			if (b.uid.equals(u.uid)) {
				in += b.money > 0 ? 1 : 0;
				out += b.money < 0 ? 1 : 0;
			}
		}
		return ok("", m("account", m("balance", Store.money(u.balance), "alipay", u.alipay.isEmpty() ? "0" : u.alipay, "bank",
				u.bank_code.isEmpty() ? "0" : u.bank_code, "shouru", String.valueOf(in), "zhichu", String.valueOf(out), "paypwd",
				u.paypwd.isEmpty() ? "0" : "1")));
	}

	/** money 1: income bills, -1: expense bills; newest first. */
	static Object bills(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		boolean income = !r.p("money").equals("-1");
		List<Bill> l = new ArrayList<>();
		for (int i = s.bills.size() - 1; i >= 0; i--) {
			Bill b = s.bills.get(i);
			if (b.uid.equals(u.uid) && (income ? b.money > 0 : b.money < 0)) {
				l.add(b);
			}
		}
		String[] maxid = new String[1];
		List<Object> rows = new ArrayList<>();
		for (Bill b : Store.page(l, r, b -> b.id, maxid)) {
			rows.add(m("id", b.id, "maxid", maxid[0], "title", b.title, "money", (b.money > 0 ? "+" : "") + Store.money(b.money),
					"regdate", b.regdate));
		}
		return ok("", m("userFinancial", rows));
	}

	static Object withdraw(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		String acc = r.p("account");
		if (acc.equals("alipay") ? u.alipay.isEmpty() : acc.equals("bank") ? u.bank_code.isEmpty() : true) {
			return fail(acc.equals("bank") ? "未绑定银行卡" : "未绑定支付宝");
		}
		double money = r.d("money");
		if (Double.isNaN(money) || money < 100) {
			return fail("提现金额不能小于100");
		}
		if (u.paypwd.isEmpty()) {
			return fail("请先设置支付密码");
		}
		if (!u.paypwd.equals(r.p("paypwd"))) {
			return fail("支付密码错误");
		}
		if (u.balance < money) {
			return fail("余额不足");
		}
		u.balance -= money;
		String to = acc.equals("bank") ? u.bank + " " + u.bank_code : u.alipay;
		s.bill(u.uid, -money, "提现到" + (acc.equals("bank") ? "银行卡" : "支付宝"));
		Pay p = pay(s, u.uid, "withdraw", "", Store.money(money));
		p.account = to;
		return ok("提现申请已提交", null);
	}

	static Object bindAlipay(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (r.p("alipay").isEmpty()) {
			return fail("支付宝账号不允许空");
		}
		u.alipay = r.p("alipay");
		return ok("绑定成功", null);
	}

	/** bank: the bank's name, code: the card number, uname: the holder. */
	static Object bindBank(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (r.p("bank").isEmpty() || r.p("uname").isEmpty() || !r.p("code").matches("[0-9 ]{8,}")) {
			return fail("银行卡信息不对");
		}
		u.bank = r.p("bank");
		u.bank_code = r.p("code").replace(" ", "");
		u.bank_uname = r.p("uname");
		return ok("绑定成功", null);
	}

	static Object topUp(Store s, Req r, boolean ali) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		double money = r.d("money");
		if (Double.isNaN(money) || money <= 0) {
			return fail("充值金额不对");
		}
		String amount = Store.money(money);
		return ok("", m("unifieDorder", ali ? alipay(s, u.uid, "", amount, "账户充值") : wechat(s, u.uid, "", amount)));
	}

	static Pay pay(Store s, String uid, String kind, String oid, String money) {
		Pay p = new Pay();
		p.id = s.next();
		p.uid = uid;
		p.kind = kind;
		p.oid = oid;
		p.money = money;
		p.regdate = Store.now();
		s.pays.add(p);
		return p;
	}

	/** An Alipay order string for the payment (oid "" for a top-up); it stays unpaid, nothing notifies. */
	static Map<String, Object> alipay(Store s, String uid, String oid, String money, String subject) {
		Pay p = pay(s, uid, "alipay", oid, money);
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\"&out_trade_no=\"" + p.id + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + money
				+ "\"&notify_url=\"https://app.example/json/alipay_notify.php\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The sign is a SHA-1 hex digest of the order string, although sign_type says RSA; Alipay
		// expects an RSA signature made with the merchant's private key.
		return m("orderInfo", info + "&sign=\"" + digest("SHA-1", info) + "\"&sign_type=\"RSA\"");
	}

	/** WeChat prepay parameters for the payment; it stays unpaid. */
	static Map<String, Object> wechat(Store s, String uid, String oid, String money) {
		Pay p = pay(s, uid, "wechat", oid, money);
		String nonce = digest("MD5", p.id + System.nanoTime()).substring(0, 16), ts = String.valueOf(System.currentTimeMillis() / 1000);
		// The prepay id is made up locally rather than returned by a WeChat Pay unified order
		// call. The sign is an uppercase MD5 over these fields with no merchant API key appended,
		// whereas WeChat Pay appends that key before hashing.
		String prepay = "wx" + p.id, sign = digest("MD5", "appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
				+ prepay + "&timestamp=" + ts).toUpperCase();
		return m("appid", WX_APPID, "partnerid", "1900000109", "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "sign", sign);
	}

	static String digest(String alg, String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
