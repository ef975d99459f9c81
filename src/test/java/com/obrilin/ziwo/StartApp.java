package com.obrilin.ziwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host: the backend stand-in, then the manifest's LAUNCHER activity under
 * Robolectric; lets the splash (and on a first run the guide) go on and prints the screen that
 * follows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestUtil.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Intent intent = new Intent(main).setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
		Activity shown = null;
		// each screen runs for a while; a screen that opens another hands over to it
		for (int step = 0; step < 5 && intent != null; step++) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			shown = c.get();
			System.out.println("started " + shown.getClass().getSimpleName());
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			if (shown.getClass().getSimpleName().equals("GuideActivity")) {
				// the user pages through the guide and taps its last button
				View start = shown.findViewById(R.id.tv_start);
				start.setVisibility(View.VISIBLE);
				start.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			intent = shadowOf(shown).getNextStartedActivity();
		}
		System.out.println("=== screen: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? resName(v) : "";
		String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// the drawable an image button shows, by name: its word is drawn on it
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			text = res > 0 ? "@drawable/" + v.getResources().getResourceEntryName(res) : "";
		}
		if (!id.isEmpty() || !text.isEmpty() || v instanceof AdapterView) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
					+ (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\"")
					+ (v instanceof AdapterView ? " rows=" + ((AdapterView<?>) v).getCount() : ""));
			indent = indent + "  ";
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private static String resName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
