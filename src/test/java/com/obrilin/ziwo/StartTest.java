package com.obrilin.ziwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obrilin.ziwo.activity.GuideActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.WelcomeActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.widget.CustomViewPager;

/** The start: splash, first-run guide, saved credentials, the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestUtil.backend();
		// Constant's fields are static and outlive a single test, so they are reset here;
		// otherwise the login from savedCredentialsLogIn would still hold in the tests that follow
		// it.
		Constant.isLogin = false;
		Constant.mUser = null;
	}

	private Intent splash() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Polls for at most 50 rounds. Each round moves the main looper 100 ms forward in virtual
		// time and sleeps 20 ms of real time, so both the splash's delayed start and a background
		// reply get a chance to run. If nothing is started, the loop ends after about 5 s of
		// virtual time and next is null.
		for (int i = 0; i < 50 && shadowOf(c.get()).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestUtil.waitFor("idle", () -> true);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// get, unlike the peek in the loop condition, takes the intent off the queue; the peek had
		// to leave it in place for the condition to see it.
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Ending this splash's lifecycle lets one test call splash() twice, as
		// refusedOrFailedLoginGoesOnLoggedOut does, without the first splash still running.
		c.pause().stop().destroy();
		return next;
	}

	private void saved(String name, String password) {
		// commit() writes synchronously, so the values are in place before the splash is built.
		// first=false keeps the splash away from the guide, which leaves the saved credentials to
		// decide the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putBoolean("first", false).putString("username", name).putString("password", password).commit();
	}

	@Test
	public void firstRunShowsGuideThenMain() {
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<GuideActivity> g = Robolectric.buildActivity(GuideActivity.class, next).setup();
		// Tapping the start button both opens MainActivity and stores first=false. The check reads
		// that key with a default of true, so a missing key fails the test.
		TestUtil.click(g.get(), R.id.tv_start);
		assertEquals(MainActivity.class.getName(), shadowOf(g.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("first", true));
		g.destroy();
	}

	@Test
	public void savedCredentialsLogIn() {
		TestUtil.newUser("13800000001", "123456").paypwd = "123456";
		saved("13800000001", "123456");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Constant.isLogin);
		assertEquals("13800000001", Constant.mUser.getUsername());
	}

	@Test
	public void refusedOrFailedLoginGoesOnLoggedOut() {
		TestUtil.newUser("13800000002", "123456");
		// The saved password differs from the registered one. The backend refuses the login, yet
		// the splash still goes on to MainActivity, with no user in Constant.
		saved("13800000002", "wrong1");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Constant.isLogin);
		assertNull(Constant.mUser);
		// the network down: the login fails and the splash goes on too
		saved("13800000002", "123456");
		// A one-element array lets the lambda hand the splash's intent back out, because a lambda
		// can only capture effectively final locals.
		Intent[] down = new Intent[1];
		TestUtil.offline(() -> down[0] = splash());
		assertNotNull("the splash went on", down[0]);
		assertEquals(MainActivity.class.getName(), down[0].getComponent().getClassName());
		assertFalse(Constant.isLogin);
	}

	/** The drawables the main screen's five tabs show. */
	private static List<Integer> tabs(Activity a) {
		// Each tab's ImageView reports, through its shadow drawable, the resource id the drawable
		// was created from; the ids are collected in tab order from one to five.
		List<Integer> shown = new ArrayList<>();
		for (int id : new int[] { R.id.image_one, R.id.image_two, R.id.image_three, R.id.image_four, R.id.image_five }) {
			shown.add(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
		}
		return shown;
	}

	/** The main screen marks its selected tab with the tab's own coloured drawable, the others with their plain one. */
	@Test
	public void mainScreenMarksTheSelectedTab() {
		// On a fresh MainActivity the first tab is the selected one, so it alone shows its
		// coloured drawable.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(List.of(R.drawable.ic_shouyeclor, R.drawable.ic_around, R.drawable.ic_map, R.drawable.ic_debet, R.drawable.ic_me),
				tabs(c.get()));
		// Tapping the third image selects view pager page 2, counted from 0. The first tab goes
		// back to its plain drawable and the third takes its coloured one.
		TestUtil.click(c.get(), R.id.image_three);
		assertEquals(2, ((CustomViewPager) c.get().findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(List.of(R.drawable.ic_shouye, R.drawable.ic_around, R.drawable.ic_mapcolor, R.drawable.ic_debet, R.drawable.ic_me),
				tabs(c.get()));
		c.pause().stop().destroy();
	}
}
