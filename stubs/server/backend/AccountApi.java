// Part of the backend stand-in (stubs/server): a small working replacement of the app's server, which can't be had here.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import backend.Backend.Req;
import backend.Store.User;

/** Accounts: codes sent to a mobile or mail box, register, login, passwords, pay password, profile, avatar. */
class AccountApi {
	static final Random RND = new Random();

	static void register() {
		Backend.on("login.php", AccountApi::login);
		Backend.on("reg.php", AccountApi::reg);
		Backend.on("send_mobile_code.php", AccountApi::mobileCode);
		Backend.on("send_email_code.php", AccountApi::emailCode);
		Backend.on("bind_mobile.php", (s, r) -> bind(s, r, r.p("mobile"), r.p("mcode"), true));
		Backend.on("bind_email.php", (s, r) -> bind(s, r, r.p("email"), r.p("ecode"), false));
		Backend.on("email_findpass_code.php", AccountApi::findPassCode);
		Backend.on("email_findpass.php", AccountApi::findPass);
		Backend.on("user_pass_edit.php", AccountApi::passEdit);
		Backend.on("user_paypwd.php", AccountApi::payPwd);
		Backend.on("user_info.php", AccountApi::info);
		Backend.on("user_img_upload.php", AccountApi::avatar);
	}

	/** The user as the app keeps it (Constant.mUser); paypwd "1" when a pay password is set. */
	static Map<String, Object> view(User u) {
		return m("uid", u.uid, "username", u.username, "realname", u.realname, "birthday", u.birthday, "nikename", u.nikename,
				"mobile", u.mobile, "email", u.email, "addr", u.addr, "gender", u.gender, "img", u.img, "utype", u.utype,
				"shop_state", u.shop_state, "cause", u.cause, "paypwd", u.paypwd.isEmpty() ? "0" : "1");
	}

	static Object login(Store s, Req r) {
		if (r.p("username").isEmpty() || r.p("password").isEmpty()) {
			return fail("用户名或密码不允许空");
		}
		User u = s.account(r.p("username"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(r.p("password"))) {
			return fail("密码错误");
		}
		return ok("登录成功", m("login", view(u)));
	}

	static boolean mobileOk(String m) {
		return m.matches("1[0-9]{10}");
	}

	static String send(Store s, String to) {
		String code = String.format(Locale.ROOT, "%06d", RND.nextInt(1000000));
		s.codes.put(to, code);
		return code;
	}

	/** A code is good once: the last one sent to that number or address. */
	static boolean use(Store s, String to, String code) {
		if (code.isEmpty() || !code.equals(s.codes.get(to))) {
			return false;
		}
		s.codes.remove(to);
		return true;
	}

	/** key reg: for a number not yet registered; key bind: for a number no other user has. */
	static Object mobileCode(Store s, Req r) {
		String mobile = r.p("mobile");
		if (!mobileOk(mobile)) {
			return fail("手机号格式不对");
		}
		User u = s.account(mobile);
		if (u != null && r.p("key").equals("reg")) {
			return fail("该手机号已注册");
		}
		if (u != null && r.p("key").equals("bind")) {
			return fail("该手机号已被绑定");
		}
		send(s, mobile);
		return ok("验证码已发送", null);
	}

	static Object emailCode(Store s, Req r) {
		String email = r.p("email");
		if (!email.contains("@")) {
			return fail("邮箱格式不对");
		}
		if (s.account(email) != null) {
			return fail("该邮箱已被绑定");
		}
		send(s, email);
		return ok("验证码已发送", null);
	}

	static Object reg(Store s, Req r) {
		String mobile = r.p("mobile"), pass = r.p("password");
		if (!mobileOk(mobile)) {
			return fail("手机号格式不对");
		}
		if (s.account(mobile) != null) {
			return fail("用户已存在");
		}
		if (pass.length() < 6) {
			return fail("密码长度不能小于6位");
		}
		if (!use(s, mobile, r.p("mcode"))) {
			return fail("验证码错误");
		}
		User u = new User();
		u.uid = s.next();
		u.username = mobile;
		u.mobile = mobile;
		u.password = pass;
		u.nikename = "用户" + mobile.substring(7);
		u.regdate = Store.now();
		s.users.add(u);
		return ok("注册成功", m("reg", view(u)));
	}

	static Object bind(Store s, Req r, String to, String code, boolean mobile) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (mobile ? !mobileOk(to) : !to.contains("@")) {
			return fail(mobile ? "手机号格式不对" : "邮箱格式不对");
		}
		User other = s.account(to);
		if (other != null && other != u) {
			return fail(mobile ? "该手机号已被绑定" : "该邮箱已被绑定");
		}
		if (!use(s, to, code)) {
			return fail("验证码错误");
		}
		if (mobile) {
			u.mobile = to;
		} else {
			u.email = to;
		}
		return ok("绑定成功", null);
	}

	/** The account may be a mail address, a mobile number or the user name; the code goes to the user's mail box. */
	static Object findPassCode(Store s, Req r) {
		User u = s.account(r.p("email"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.email.isEmpty()) {
			return fail("该账号未绑定邮箱");
		}
		send(s, u.email);
		return ok("验证码已发送到邮箱", null);
	}

	static Object findPass(Store s, Req r) {
		String a = r.p("email");
		User u = s.account(a);
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.p("new_password").length() < 6) {
			return fail("密码长度不够");
		}
		if (!use(s, u.email, r.p("ecode"))) {
			return fail("验证码错误");
		}
		u.password = r.p("new_password");
		return ok("密码重置成功", null);
	}

	static Object passEdit(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!u.password.equals(r.p("old_password"))) {
			return fail("原密码错误");
		}
		if (r.p("new_password").length() < 6) {
			return fail("密码长度不够");
		}
		u.password = r.p("new_password");
		return ok("修改成功", null);
	}

	/** key check_paypwd checks the pay password (and allows setting a new one); key paypwd sets it. */
	static Object payPwd(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (r.p("key").equals("check_paypwd")) {
			if (u.paypwd.isEmpty()) {
				return fail("未设置支付密码");
			}
			if (!u.paypwd.equals(r.p("old_paypwd"))) {
				return fail("支付密码错误");
			}
			u.payChecked = true;
			return ok("验证成功", null);
		}
		if (r.p("key").equals("paypwd")) {
			if (!r.p("new_paypwd").matches("[0-9]{6}")) {
				return fail("支付密码必须是6位数字");
			}
			if (!u.paypwd.isEmpty() && !u.payChecked) {
				return fail("请先验证原支付密码");
			}
			u.paypwd = r.p("new_paypwd");
			u.payChecked = false;
			return ok("设置成功", null);
		}
		return fail("参数错误");
	}

	/** Saves the profile fields; user name, mobile, mail, type and avatar change only through their own calls. */
	static Object info(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!r.p("gender").isEmpty() && !r.p("gender").equals("男") && !r.p("gender").equals("女")) {
			return fail("性别不对");
		}
		u.realname = r.p("realname");
		u.nikename = r.p("nikename");
		u.birthday = r.p("birthday");
		u.gender = r.p("gender");
		u.addr = r.p("addr");
		return ok("保存成功", m("login", view(u)));
	}

	static Object avatar(Store s, Req r) {
		User u = s.user(r.p("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (r.files.isEmpty()) {
			return fail("没有图片");
		}
		u.img = s.save(r.files.get(0), "user");
		return ok("上传成功", m("userImg", m("img", u.img)));
	}
}
