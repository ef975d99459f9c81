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

import backend.Backend;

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
