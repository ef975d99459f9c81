/*
 * Robolectric tests that drive the account screens end to end. Each test sets up accounts through
 * TestUtil and Backend, opens activities with real intents, and types and taps. It then checks
 * field errors, toasts, started intents, shared preferences, the static login state in Constant
 * and the records in Backend.db(). Screens that hand results back are joined by feeding one
 * activity's result into its caller with receiveResult. setUp clears the login state first, so no
 * test starts logged in from an earlier one.
 */
package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.click;
import static com.obrilin.ziwo.TestUtil.error;
import static com.obrilin.ziwo.TestUtil.text;
import static com.obrilin.ziwo.TestUtil.type;
import static com.obrilin.ziwo.TestUtil.waitStarted;
import static com.obrilin.ziwo.TestUtil.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import backend.Store;

import com.obrilin.ziwo.activity.ChangePassActivity;
import com.obrilin.ziwo.activity.ChangePayPassActivity;
import com.obrilin.ziwo.activity.CzPassActivity;
import com.obrilin.ziwo.activity.EditUserInfoActivity;
import com.obrilin.ziwo.activity.FindPassActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.PayPassWordActivity;
import com.obrilin.ziwo.activity.SetPayPassActivity;
import com.obrilin.ziwo.activity.XieYiActivity;
import com.obrilin.ziwo.activity.YanZhenActivity;
import com.obrilin.ziwo.activity.ZhuCheActivity;
import com.obrilin.ziwo.model.Constant;

/** Account jobs: login, register, password recovery and change, pay password, profile and avatar, bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * TestUtil.backend() runs before every test; Constant.isLogin and Constant.mUser are static,
	 * so they are reset here, or a login from one test would carry into the next.
	 */
	@Before
	public void setUp() {
		TestUtil.backend();
		Constant.isLogin = false;
		Constant.mUser = null;
	}

	/**
	 * setup() takes the activity through create, start, resume and visible; the intent may be null
	 * for screens opened without extras.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup();
	}

	/**
	 * Builds an explicit intent to the given screen with one int extra; it is used for the "flag"
	 * and "num" modes.
	 */
	private static Intent flag(Class<?> cls, String key, int v) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, v);
	}

	/**
	 * The preference file from which the assertions read the remembered username, password and
	 * check box.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Taps the view and waits for the toast the reply brings. */
	private static void send(Activity a, int id, String toast) {
		click(a, id);
		waitToast(toast);
	}

	private static void touch(View v, int action) {
		// A single event at (1, 1) with equal down and event times; dispatchTouchEvent routes it
		// through any touch listener on the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static void assertStarted(Class<?> cls, Intent it) {
		// Compares class names taken from the component, so the intent must be explicit; one
		// without a component throws NullPointerException here.
		assertEquals(cls.getName(), it.getComponent().getClassName());
	}

	private static Store.User user(String mobile) {
		// Reads the stored account by mobile; registerRules expects null when no account exists.
		return Backend.db().account(mobile);
	}

	// ---- 1. log in

	@Test
	public void logInRemembered() {
		TestUtil.newUser("13910010001", "123456");
		ActivityController<LoginActivity> c = open(LoginActivity.class, null);
		LoginActivity a = c.get();
		type(a, R.id.et_dlm, "13910010001");
		type(a, R.id.et_mm, "123456");
		EditText pass = a.findViewById(R.id.et_mm);
		// Holding the eye icon shows the password as plain text, and releasing it masks the
		// password again.
		touch(a.findViewById(R.id.image_yan), MotionEvent.ACTION_DOWN);
		assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		touch(a.findViewById(R.id.image_yan), MotionEvent.ACTION_UP);
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		// With the box ticked, a successful login is expected to finish the screen and remember
		// both credentials.
		send(a, R.id.tv_dl, "登录成功");
		assertTrue(Constant.isLogin);
		assertEquals(user("13910010001").uid, Constant.mUser.getUid());
		assertTrue(a.isFinishing());
		c.destroy();
		// the next login screen is filled from what was remembered
		c = open(LoginActivity.class, null);
		assertEquals("13910010001", text(c.get(), R.id.et_dlm));
		assertEquals("123456", text(c.get(), R.id.et_mm));
		assertTrue(((CheckBox) c.get().findViewById(R.id.check)).isChecked());
		c.destroy();
	}

	@Test
	public void logInRefusedOrNotRemembered() {
		TestUtil.newUser("13910010002", "123456");
		ActivityController<LoginActivity> c = open(LoginActivity.class, null);
		LoginActivity a = c.get();
		// An empty form is refused on the spot, with the same error on both fields.
		click(a, R.id.tv_dl);
		assertEquals("不允许空！", error(a, R.id.et_dlm));
		assertEquals("不允许空！", error(a, R.id.et_mm));
		type(a, R.id.et_dlm, "13910010002");
		type(a, R.id.et_mm, "654321");
		// A wrong password leaves the user logged out and the screen open.
		send(a, R.id.tv_dl, "密码错误");
		assertFalse(Constant.isLogin);
		assertFalse(a.isFinishing());
		type(a, R.id.et_mm, "123456");
		send(a, R.id.tv_dl, "登录成功");
		assertTrue(Constant.isLogin);
		// With the box left unticked, the username is still stored, but the password is saved
		// empty and check is saved false.
		assertEquals("13910010002", prefs().getString("username", null));
		assertEquals("", prefs().getString("password", null));
		assertFalse(prefs().getBoolean("check", true));
		c.destroy();
	}

	// ---- 2. register

	@Test
	public void registerFromLogin() throws Exception {
		String mobile = "13910020001";
		ActivityController<LoginActivity> lc = open(LoginActivity.class, null);
		click(lc.get(), R.id.tv_zc);
		IntentForResult toReg = shadowOf(lc.get()).getNextStartedActivityForResult();
		// The same launch is also recorded in the plain started-activity queue; popping it here
		// leaves that queue empty.
		shadowOf(lc.get()).getNextStartedActivity();
		assertStarted(ZhuCheActivity.class, toReg.intent);
		ActivityController<ZhuCheActivity> c = open(ZhuCheActivity.class, toReg.intent);
		ZhuCheActivity a = c.get();
		// the agreement page shipped in the assets
		click(a, R.id.tv_yhxy);
		// Flag 2 opens the agreement screen.
		Intent toXy = waitStarted(a);
		assertEquals(2, toXy.getIntExtra("flag", -1));
		ActivityController<XieYiActivity> xc = open(XieYiActivity.class, toXy);
		String url = shadowOf((WebView) xc.get().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(xc.get().getAssets().open(url.substring("file:///android_asset/".length())).read() > 0);
		// Agreeing only closes the agreement screen; nothing new is started.
		click(xc.get(), R.id.tv_ty);
		assertTrue(xc.get().isFinishing());
		assertNull(shadowOf(xc.get()).getNextStartedActivity());
		xc.destroy();

		type(a, R.id.et_sjh, mobile);
		send(a, R.id.tv_hq, "验证码已发送");
		// After a code is requested, the send button is disabled, and register stays disabled
		// until a code is typed.
		assertFalse(a.findViewById(R.id.tv_hq).isEnabled());
		assertFalse(a.findViewById(R.id.tv_zhuce).isEnabled());
		type(a, R.id.et_yzm, Backend.lastCode(mobile));
		assertTrue(a.findViewById(R.id.tv_zhuce).isEnabled());
		type(a, R.id.et_mm, "abc123");
		type(a, R.id.et_mm2, "abc123");
		send(a, R.id.tv_zhuce, "注册成功");
		assertTrue(a.isFinishing());
		assertEquals("abc123", user(mobile).password);
		assertTrue(Constant.isLogin);
		assertEquals(user(mobile).uid, Constant.mUser.getUid());
		// A new account reads "0" for its pay password, and registration moves on to
		// PayPassWordActivity with flag 0.
		assertEquals("0", Constant.mUser.getPaypwd());
		Intent next = waitStarted(a);
		assertStarted(PayPassWordActivity.class, next);
		assertEquals(0, next.getExtras().getInt("flag"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		// Feeding the register result back to the login screen fills in the new credentials and
		// finishes login too.
		shadowOf(lc.get()).receiveResult(toReg.intent, Activity.RESULT_OK, back);
		assertEquals(mobile, text(lc.get(), R.id.et_dlm));
		assertEquals("abc123", text(lc.get(), R.id.et_mm));
		assertTrue(lc.get().isFinishing());
		c.destroy();
		lc.destroy();
	}

	@Test
	public void registerRules() {
		TestUtil.newUser("13910020002", "123456");
		String mobile = "13910020003";
		ActivityController<ZhuCheActivity> c = open(ZhuCheActivity.class, null);
		ZhuCheActivity a = c.get();
		type(a, R.id.et_sjh, "1391002");
		// A seven-digit number fails the format check on the form, and the button stays enabled.
		click(a, R.id.tv_hq);
		assertEquals("手机号格式不对", error(a, R.id.et_sjh));
		assertTrue(a.findViewById(R.id.tv_hq).isEnabled());
		// a taken number gets no code, and the button is free again
		type(a, R.id.et_sjh, "13910020002");
		send(a, R.id.tv_hq, "该手机号已注册");
		assertEquals("获取验证码", text(a, R.id.tv_hq));
		assertTrue(a.findViewById(R.id.tv_hq).isEnabled());
		// No code is recorded for a number that is already registered.
		assertNull(Backend.lastCode("13910020002"));

		type(a, R.id.et_sjh, mobile);
		send(a, R.id.tv_hq, "验证码已发送");
		// a four-digit code, which the form accepts, frees the button
		type(a, R.id.et_yzm, "1234");
		assertTrue(a.findViewById(R.id.tv_zhuce).isEnabled());
		String code = Backend.lastCode(mobile);
		// Changes only the first digit so the code cannot match: "58321" becomes "18321", and
		// "19999" becomes "29999".
		String wrong = code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1);
		type(a, R.id.et_yzm, wrong);
		type(a, R.id.et_mm, "abc12");
		type(a, R.id.et_mm2, "abc13");
		// One tap reports both problems: "abc12" is too short and does not match "abc13".
		click(a, R.id.tv_zhuce);
		assertEquals("密码长度需要超过6个字符！", error(a, R.id.et_mm));
		assertEquals("两次密码不一样！", error(a, R.id.et_mm2));
		type(a, R.id.et_mm, "abc123");
		type(a, R.id.et_mm2, "abc123");
		// With valid passwords, only the wrong code is left to fail: no account is created and
		// nobody is logged in.
		send(a, R.id.tv_zhuce, "验证码错误");
		assertFalse(a.isFinishing());
		assertFalse(Constant.isLogin);
		assertNull(user(mobile));
		c.destroy();
	}

	// ---- 3. recover the password

	@Test
	public void recoverPasswordByMail() {
		String mobile = "13910030001", mail = "u13910030001@mail.example";
		TestUtil.newUser(mobile, "123456").email = mail;
		ActivityController<LoginActivity> lc = open(LoginActivity.class, null);
		click(lc.get(), R.id.tv_wjmm);
		IntentForResult toFind = shadowOf(lc.get()).getNextStartedActivityForResult();
		ActivityController<FindPassActivity> c = open(FindPassActivity.class, toFind.intent);
		FindPassActivity a = c.get();
		type(a, R.id.et_sjh, mobile);
		send(a, R.id.tv_hq, "验证码已发送到邮箱");
		assertFalse(a.findViewById(R.id.tv_hq).isEnabled());
		// For an account with a bound mail box, the code goes to the mail address, not to the
		// mobile.
		assertNull(Backend.lastCode(mobile));
		type(a, R.id.et_yzm, Backend.lastCode(mail));
		type(a, R.id.et_new, "654321");
		type(a, R.id.et_again, "654321");
		send(a, R.id.tv_xyb, "密码重置成功");
		assertTrue(a.isFinishing());
		// Passes the recovery screen's result to login, which fills in the mobile and the new
		// password.
		shadowOf(lc.get()).receiveResult(toFind.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(mobile, text(lc.get(), R.id.et_dlm));
		assertEquals("654321", text(lc.get(), R.id.et_mm));
		send(lc.get(), R.id.tv_dl, "登录成功");
		assertTrue(Constant.isLogin);
		c.destroy();
		lc.destroy();
		// the old password no longer logs in
		lc = open(LoginActivity.class, null);
		// The mail address works as a login name too; only the old password is refused.
		type(lc.get(), R.id.et_dlm, mail);
		type(lc.get(), R.id.et_mm, "123456");
		send(lc.get(), R.id.tv_dl, "密码错误");
		lc.destroy();
	}

	@Test
	public void recoverPasswordRefused() {
		TestUtil.newUser("13910030002", "123456");
		Store.User withMail = TestUtil.newUser("13910030003", "123456");
		withMail.email = "u13910030003@mail.example";
		ActivityController<FindPassActivity> c = open(FindPassActivity.class, null);
		FindPassActivity a = c.get();
		type(a, R.id.et_sjh, "13910039999");
		// An unknown account leaves the send button usable.
		send(a, R.id.tv_hq, "用户不存在");
		assertTrue(a.findViewById(R.id.tv_hq).isEnabled());
		type(a, R.id.et_sjh, "13910030002");
		send(a, R.id.tv_hq, "该账号未绑定邮箱");
		// A mail address is accepted in the account field as well as a mobile number.
		type(a, R.id.et_sjh, withMail.email);
		send(a, R.id.tv_hq, "验证码已发送到邮箱");
		type(a, R.id.et_yzm, "12345");
		type(a, R.id.et_new, "65432");
		type(a, R.id.et_again, "65432");
		click(a, R.id.tv_xyb);
		// Length is checked before the match, and the match error sits on the repeat field; its
		// text ends in an ASCII "!", unlike the register screen's message.
		assertEquals("密码长度不够！", error(a, R.id.et_new));
		type(a, R.id.et_new, "654321");
		type(a, R.id.et_again, "654322");
		click(a, R.id.tv_xyb);
		assertEquals("两次密码不一样!", error(a, R.id.et_again));
		type(a, R.id.et_again, "654321");
		// With both passwords valid, "12345" is refused as the code, and the stored password stays
		// unchanged.
		send(a, R.id.tv_xyb, "验证码错误");
		assertEquals("123456", withMail.password);
		assertFalse(a.isFinishing());
		c.destroy();
	}

	// ---- 4. change the password

	@Test
	public void changePassword() {
		String mobile = "13910040001";
		TestUtil.newLogin(mobile);
		// Seeds a remembered login so the test can see the saved password follow the change.
		prefs().edit().putBoolean("check", true).putString("password", "123456").commit();
		ActivityController<ChangePassActivity> c = open(ChangePassActivity.class, null);
		ChangePassActivity a = c.get();
		type(a, R.id.et_old, "123456");
		type(a, R.id.et_new, "123456");
		type(a, R.id.et_again, "123456");
		click(a, R.id.tv_tj);
		// The same old and new password is refused on the form, with the error on the repeat
		// field.
		assertEquals("新旧密码一样!", error(a, R.id.et_again));
		type(a, R.id.et_new, "12345");
		type(a, R.id.et_again, "12345");
		click(a, R.id.tv_tj);
		assertEquals("密码长度不够！", error(a, R.id.et_new));
		type(a, R.id.et_old, "111111");
		type(a, R.id.et_new, "abcdef");
		type(a, R.id.et_again, "abcdef");
		send(a, R.id.tv_tj, "原密码错误");
		// A wrong old password leaves the stored password untouched.
		assertEquals("123456", user(mobile).password);
		type(a, R.id.et_old, "123456");
		send(a, R.id.tv_tj, "修改成功");
		assertEquals("abcdef", user(mobile).password);
		// Success updates both the store and the remembered password, then sends the user to login
		// with jump 0.
		assertEquals("abcdef", prefs().getString("password", null));
		Intent next = waitStarted(a);
		assertStarted(LoginActivity.class, next);
		assertEquals(0, next.getIntExtra("jump", -1));
		assertTrue(a.isFinishing());
		c.destroy();
	}

	// ---- 5. pay password

	@Test
	public void setPayPassword() {
		String mobile = "13910050001";
		TestUtil.newLogin(mobile);
		// Flag 0 is the setup path that follows registration and ends at MainActivity.
		ActivityController<PayPassWordActivity> c = open(PayPassWordActivity.class, flag(PayPassWordActivity.class, "flag", 0));
		PayPassWordActivity a = c.get();
		type(a, R.id.et_mm, "12345");
		type(a, R.id.et_mm2, "12345");
		click(a, R.id.tv_dl);
		// Five digits fail the pay-password format check.
		assertEquals("密码格式不对", error(a, R.id.et_mm));
		type(a, R.id.et_mm, "123456");
		type(a, R.id.et_mm2, "123465");
		click(a, R.id.tv_dl);
		assertEquals("两次密码不一样！", error(a, R.id.et_mm2));
		type(a, R.id.et_mm2, "123456");
		send(a, R.id.tv_dl, "设置成功");
		assertEquals("123456", user(mobile).paypwd);
		// The store holds the digits, while the logged-in user's paypwd reads "1".
		assertEquals("1", Constant.mUser.getPaypwd());
		assertStarted(MainActivity.class, waitStarted(a));
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void payPasswordKeptUnlessOldChecked() {
		String mobile = "13910050002";
		TestUtil.newUser(mobile, "123456").paypwd = "111111";
		TestUtil.login(mobile, "123456");
		// setting anew without the old one checked is refused, and the screen stays usable
		ActivityController<PayPassWordActivity> pc = open(PayPassWordActivity.class, flag(PayPassWordActivity.class, "flag", 1));
		type(pc.get(), R.id.et_mm, "222222");
		type(pc.get(), R.id.et_mm2, "222222");
		send(pc.get(), R.id.tv_dl, "请先验证原支付密码");
		// After the refusal, the latest dialog is no longer showing, so nothing is left covering
		// the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(pc.get().isFinishing());
		pc.destroy();
		// changing: the old one checked first, then the new one twice
		ActivityController<ChangePayPassActivity> c = open(ChangePayPassActivity.class, flag(ChangePayPassActivity.class, "flag", 0));
		ChangePayPassActivity a = c.get();
		// With flag 0, the forgot-password link is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_wjmm).getVisibility());
		type(a, R.id.et_yzm, "11111");
		click(a, R.id.tv_dl);
		// Five digits fail the format check before anything is verified.
		assertEquals("格式不对！", error(a, R.id.et_yzm));
		type(a, R.id.et_yzm, "111112");
		send(a, R.id.tv_dl, "支付密码错误");
		assertFalse(a.isFinishing());
		type(a, R.id.et_yzm, "111111");
		send(a, R.id.tv_dl, "验证成功");
		Intent next = waitStarted(a);
		assertStarted(PayPassWordActivity.class, next);
		// Verification hands over to PayPassWordActivity with flag 1, which finishes after saving
		// without starting another screen.
		assertEquals(1, next.getExtras().getInt("flag"));
		pc = open(PayPassWordActivity.class, next);
		type(pc.get(), R.id.et_mm, "222222");
		type(pc.get(), R.id.et_mm2, "222222");
		send(pc.get(), R.id.tv_dl, "设置成功");
		assertTrue(pc.get().isFinishing());
		assertNull(shadowOf(pc.get()).getNextStartedActivity());
		assertEquals("222222", user(mobile).paypwd);
		c.destroy();
		pc.destroy();
	}

	/**
	 * Types digits on the on-screen keypad by tapping the centre of each matching key.
	 */
	private static void keys(Activity a, String digits) {
		KeyboardView kv = a.findViewById(R.id.keyboardview);
		for (char ch : digits.toCharArray()) {
			Keyboard.Key key = null;
			for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
				// Compares the key's first code with the character itself, so the digit keys must
				// carry codes such as '0'; when several keys match, the last one wins.
				if (k.codes[0] == ch) {
					key = k;
				}
			}
			if (key == null) {
				fail("no key " + ch);
			}
			float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
			long t = SystemClock.uptimeMillis();
			kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Down and up events 20 ms apart, sent straight to the keyboard view's onTouchEvent.
			kv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Runs the main looper 600 ms ahead, so delayed key handling and screen updates are done
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void setPayPasswordOnKeypad() {
		String mobile = "13910050003";
		TestUtil.newLogin(mobile);
		ActivityController<SetPayPassActivity> c = open(SetPayPassActivity.class, null);
		SetPayPassActivity a = c.get();
		View done = a.findViewById(R.id.tv_wc);
		// The done button stays invisible until two matching entries have been made.
		assertEquals(View.INVISIBLE, done.getVisibility());
		keys(a, "135790");
		// After six digits, the prompt asks for a repeat and the field is cleared.
		assertEquals("请你再次填写以确认", text(a, R.id.tv_ts));
		assertEquals("", text(a, R.id.edit));
		keys(a, "135791");
		// A mismatch shows a toast and returns to the first prompt, so two fresh entries are
		// needed.
		waitToast("密码不一致\n从新输入");
		assertEquals("请设置支付密码，用于支付验证。", text(a, R.id.tv_ts));
		assertEquals(View.INVISIBLE, done.getVisibility());
		keys(a, "135790");
		keys(a, "135790");
		assertEquals(View.VISIBLE, done.getVisibility());
		assertTrue(done.isEnabled());
		send(a, R.id.tv_wc, "设置成功");
		assertEquals("135790", user(mobile).paypwd);
		assertEquals("1", Constant.mUser.getPaypwd());
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void resetPasswordFormChecksBothFields() {
		ActivityController<CzPassActivity> c = open(CzPassActivity.class, null);
		CzPassActivity a = c.get();
		type(a, R.id.et_new, "abcdef");
		type(a, R.id.et_again, "abcdeg");
		click(a, R.id.tv_tj);
		// A mismatch marks only the repeat field, while a too-short password marks both fields.
		assertNull(error(a, R.id.et_new));
		assertEquals("两次密码不一样!", error(a, R.id.et_again));
		type(a, R.id.et_new, "abc");
		type(a, R.id.et_again, "abc");
		click(a, R.id.tv_tj);
		assertEquals("密码长度不够！", error(a, R.id.et_new));
		assertEquals("密码长度不够！", error(a, R.id.et_again));
		c.destroy();
	}

	// ---- 6. profile, avatar, log out

	@Test
	public void editProfile() {
		// shown while logged out (the app restarted under it): empty, no crash
		ActivityController<EditUserInfoActivity> c = open(EditUserInfoActivity.class, null);
		assertEquals("", text(c.get(), R.id.et_nc));
		c.destroy();
		String mobile = "13910060001";
		TestUtil.newLogin(mobile);
		c = open(EditUserInfoActivity.class, null);
		EditUserInfoActivity a = c.get();
		// After login, et_nc shows the account's mobile number.
		assertEquals(mobile, text(a, R.id.et_nc));
		assertEquals("选择生日", ((android.widget.TextView) a.findViewById(R.id.et_sr)).getHint().toString());
		type(a, R.id.et_nicheng, "小游");
		type(a, R.id.et_xm, "张三");
		type(a, R.id.et_czd, "杭州市西湖区");
		((RadioButton) a.findViewById(R.id.rb_boy)).setChecked(true);
		click(a, R.id.et_sr);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 4 is the fifth month because DatePicker months start at 0, so the field
		// shows 5.
		d.updateDate(1990, 4, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's date callback run before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-5-20", text(a, R.id.et_sr));
		send(a, R.id.tv_wc, "保存成功");
		Store.User u = user(mobile);
		assertEquals("小游", u.nikename);
		assertEquals("张三", u.realname);
		// The checked boy radio button is stored as 男.
		assertEquals("男", u.gender);
		assertEquals("1990-5-20", u.birthday);
		assertEquals("杭州市西湖区", u.addr);
		c.destroy();
		// shown again from the saved profile after the next login
		TestUtil.login(mobile, "123456");
		c = open(EditUserInfoActivity.class, null);
		assertEquals("小游", text(c.get(), R.id.et_nicheng));
		assertEquals("1990-5-20", text(c.get(), R.id.et_sr));
		assertTrue(((RadioButton) c.get().findViewById(R.id.rb_boy)).isChecked());
		c.destroy();
	}

	@Test
	public void avatarFromCameraUploaded() {
		String mobile = "13910060002";
		TestUtil.newLogin(mobile);
		TestUtil.media();
		ActivityController<EditUserInfoActivity> c = open(EditUserInfoActivity.class, null);
		EditUserInfoActivity a = c.get();
		click(a, R.id.image_user_logo);
		PopupWindow pop = TestUtil.popup();
		assertTrue(pop.isShowing());
		// Choosing the camera closes the popup and starts a capture intent that names an output
		// Uri.
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		assertFalse(pop.isShowing());
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data; the screen then asks to crop the file at that same
		// Uri.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		Bitmap shot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		// The crop returns a 320 by 320 bitmap in the "data" extra, which the screen is expected
		// to save to the output file and upload.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitToast("上传成功");
		File f = new File(out.getPath());
		// The written file must be non-empty and at most 300 KB, and the stored upload must be the
		// same size.
		assertTrue(f.length() > 0 && f.length() <= 300 * 1024);
		String img = user(mobile).img;
		assertTrue(img.startsWith("data/upfiles/"));
		assertEquals(img, Constant.mUser.getImg());
		assertEquals(f.length(), Backend.db().files.get(img).length);
		// shown at once from the image host
		ImageView logo = a.findViewById(R.id.image_user_logo);
		// Waits until the logo holds a GlideDrawable, which shows the image was loaded through
		// Glide.
		TestUtil.waitFor("avatar from the image host", () -> logo.getDrawable() instanceof GlideDrawable);
		c.destroy();
	}

	@Test
	public void avatarFromGalleryAndLogOut() {
		TestUtil.newLogin("13910060003");
		TestUtil.mounted();
		ActivityController<EditUserInfoActivity> c = open(EditUserInfoActivity.class, null);
		EditUserInfoActivity a = c.get();
		type(a, R.id.et_nicheng, "小游");
		click(a, R.id.image_user_logo);
		TestUtil.popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Pausing and resuming around the result mirrors leaving for the gallery and coming back.
		c.pause();
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		c.resume();
		// back from the gallery: the nickname typed but not yet saved stays
		assertEquals("小游", text(a, R.id.et_nicheng));
		// A cancelled pick starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// A picked image starts the next step with the picked Uri as its data.
		assertEquals(picked, shadowOf(a).getNextStartedActivity().getData());

		// Seeds remembered credentials so the test can check that logging out blanks them.
		prefs().edit().putString("username", "13910060003").putString("password", "123456").commit();
		click(a, R.id.tv_tcdl);
		assertFalse(Constant.isLogin);
		assertNull(Constant.mUser);
		assertEquals("", prefs().getString("username", null));
		assertEquals("", prefs().getString("password", null));
		assertStarted(LoginActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		c.destroy();
	}

	// ---- 7. bind a mobile number or a mail box

	@Test
	public void bindMobileFromProfile() {
		String mobile = "13910070001", other = "13910070002";
		TestUtil.newUser(mobile, "123456").paypwd = "123456";
		TestUtil.login(mobile, "123456");
		ActivityController<EditUserInfoActivity> ec = open(EditUserInfoActivity.class, null);
		// Tapping the phone field first asks for the pay password with flag 1, where the forgot
		// link reads 重置安全密码.
		click(ec.get(), R.id.et_sjh);
		Intent check = waitStarted(ec.get());
		assertEquals(1, check.getExtras().getInt("flag"));
		ActivityController<ChangePayPassActivity> pc = open(ChangePayPassActivity.class, check);
		assertEquals("重置安全密码", text(pc.get(), R.id.tv_wjmm));
		type(pc.get(), R.id.et_yzm, "123456");
		send(pc.get(), R.id.tv_dl, "验证成功");
		Intent next = waitStarted(pc.get());
		assertStarted(YanZhenActivity.class, next);
		ActivityController<YanZhenActivity> c = open(YanZhenActivity.class, next);
		YanZhenActivity a = c.get();
		assertEquals("验证手机", text(a, R.id.tv_title));
		type(a, R.id.et_phone, other);
		send(a, R.id.tv_hq, "验证码已发送");
		// Sending a code to the new number does not yet change the logged-in mobile.
		assertEquals(mobile, Constant.mUser.getMobile());
		type(a, R.id.et_yzm, Backend.lastCode(other));
		send(a, R.id.tv_dl, "绑定成功");
		assertTrue(a.isFinishing());
		// Binding returns the new number to the caller and updates the store, the logged-in user
		// and the remembered username.
		assertEquals(other, shadowOf(a).getResultIntent().getStringExtra("number"));
		assertEquals(other, user(other).mobile);
		assertEquals(other, Constant.mUser.getMobile());
		assertEquals(other, prefs().getString("username", null));
		// A pause and resume makes the profile screen show the new number.
		ec.pause().resume();
		assertEquals(other, text(ec.get(), R.id.et_sjh));
		c.destroy();
		pc.destroy();
		ec.destroy();
	}

	@Test
	public void bindRefused() {
		TestUtil.newUser("13910070003", "123456");
		TestUtil.newLogin("13910070004");
		// num 0 binds a mobile number, and num 1 binds a mail box.
		ActivityController<YanZhenActivity> c = open(YanZhenActivity.class, flag(YanZhenActivity.class, "num", 0));
		YanZhenActivity a = c.get();
		type(a, R.id.et_phone, "13910070003");
		// A number held by another account is refused, and the button text is reset.
		send(a, R.id.tv_hq, "该手机号已被绑定");
		assertEquals("获取验证码", text(a, R.id.tv_hq));
		c.destroy();

		String mail = "u13910070004@mail.example";
		c = open(YanZhenActivity.class, flag(YanZhenActivity.class, "num", 1));
		a = c.get();
		assertEquals("验证邮箱", text(a, R.id.tv_title));
		// The bare name without a domain fails the mail format check.
		type(a, R.id.et_phone, "u13910070004");
		click(a, R.id.tv_hq);
		assertEquals("邮箱号格式不对!", error(a, R.id.et_phone));
		type(a, R.id.et_phone, mail);
		send(a, R.id.tv_hq, "验证码已发送");
		String code = Backend.lastCode(mail);
		assertNotNull(code);
		type(a, R.id.et_yzm, "1234");
		// Unlike the register form, a four-digit code here leaves the bind button disabled.
		assertFalse(a.findViewById(R.id.tv_dl).isEnabled());
		// Changes only the first digit so the code cannot match.
		type(a, R.id.et_yzm, code.startsWith("9") ? "8" + code.substring(1) : "9" + code.substring(1));
		send(a, R.id.tv_dl, "验证码错误");
		assertFalse(a.isFinishing());
		// A refused code leaves the email empty both for the logged-in user and in the store.
		assertEquals("", Constant.mUser.getEmail());
		assertEquals("", user("13910070004").email);
		type(a, R.id.et_yzm, code);
		send(a, R.id.tv_dl, "绑定成功");
		assertEquals(mail, Constant.mUser.getEmail());
		assertEquals(mail, user("13910070004").email);
		c.destroy();
	}
}
