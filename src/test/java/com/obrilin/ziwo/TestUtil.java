package com.obrilin.ziwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Store;

import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.model.Constant;

/** Shared helpers of the tests: the backend stand-in, waiting for its replies, what the user sees. */
public final class TestUtil {

	private TestUtil() {
	}

	/** Starts the backend stand-in once per JVM. */
	public static void backend() {
		Backend.start();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of the latest toast, the app's own toast view included; null when none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		if (v != null && v.findViewById(R.id.text) != null) {
			return ((TextView) v.findViewById(R.id.text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** Waits for the next activity the screen starts. */
	public static Intent waitStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A new user in the backend stand-in with this mobile number and password, created as registering does. */
	public static Store.User newUser(String mobile, String password) {
		Store db = Backend.db();
		synchronized (db) {
			Store.User u = new Store.User();
			u.uid = String.valueOf(900000 + db.users.size());
			u.username = mobile;
			u.mobile = mobile;
			u.password = password;
			u.nikename = "用户" + mobile.substring(7);
			db.users.add(u);
			return u;
		}
	}

	/** Logs in on the real login screen, as the user does; returns the logged-in user's uid. */
	public static String login(String name, String password) {
		Constant.isLogin = false;
		Constant.mUser = null;
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		type(c.get(), R.id.et_dlm, name);
		type(c.get(), R.id.et_mm, password);
		click(c.get(), R.id.tv_dl);
		waitFor("login", () -> Constant.isLogin);
		c.pause().stop().destroy();
		return Constant.mUser.getUid();
	}

	/** A new user, logged in. */
	public static String newLogin(String mobile) {
		newUser(mobile, "123456");
		return login(mobile, "123456");
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
