/*
 * Covers the mine tab, settings with its cache size and clearing, help and feedback, the about
 * screen, the share sheet and the picture picker, each driven under Robolectric against the test
 * backend. Each test gets a fresh backend and a logged-out Constant from setUp, and then builds
 * its own activity controllers, destroying them before it ends. The tap helpers click a view and
 * check which single activity the click started, which keeps the navigation checks to one line
 * each. Files for the cache and picker tests are written as zero-filled bytes of a chosen size.
 */
package com.obrilin.ziwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.obrilin.ziwo.activity.AboutActivity;
import com.obrilin.ziwo.activity.AllOrderActivity;
import com.obrilin.ziwo.activity.ChangYongActivity;
import com.obrilin.ziwo.activity.EditUserInfoActivity;
import com.obrilin.ziwo.activity.FanKuiActivity;
import com.obrilin.ziwo.activity.HelpActivity;
import com.obrilin.ziwo.activity.HelpFeedBackActivity;
import com.obrilin.ziwo.activity.IdChoiceActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.MyScActivity;
import com.obrilin.ziwo.activity.PhotoActivity;
import com.obrilin.ziwo.activity.QianBaoActivity;
import com.obrilin.ziwo.activity.SetingActivity;
import com.obrilin.ziwo.activity.ShareActivity;
import com.obrilin.ziwo.activity.ShenHeActivity;
import com.obrilin.ziwo.activity.ShenHeFailActivity;
import com.obrilin.ziwo.activity.ShowImageActivity;
import com.obrilin.ziwo.activity.TalkDetailActivity;
import com.obrilin.ziwo.activity.YouHuiQuanActivity;
import com.obrilin.ziwo.adpater.PhotoAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.ui.store.MyStoreActivity;

/** The mine tab, settings and cache, help and feedback, about, sharing, the picture picker. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() {
		// Resets the backend and the static login fields so that a login from an earlier test does
		// not decide which mine tab is shown.
		TestUtil.backend();
		Constant.isLogin = false;
		Constant.mUser = null;
	}

	private static ActivityController<MainActivity> mineTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Selects the mine tab, then lets pending work run before the started intents are cleared.
		TestUtil.click(c.get(), R.id.image_five);
		TestUtil.waitFor("idle", () -> true);
		// the home tab asks for a city first
		while (shadowOf(c.get()).getNextStartedActivity() != null) {
		}
		return c;
	}

	/** Taps a view and returns the class of the screen it opens, null when none. */
	private static String tap(Activity a, int id) {
		// Pops one intent and asserts the queue is then empty, so a click that starts two screens
		// fails the test.
		TestUtil.click(a, id);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNull(shadowOf(a).getNextStartedActivity());
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String tap(Activity a, int id, String extra, Object value) {
		TestUtil.click(a, id);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The extra is compared with equals, so the boxed type must match: 0 passes only for an
		// int extra and "1" only for a string extra.
		assertEquals(value, next.getExtras().get(extra));
		return next.getComponent().getClassName();
	}

	private static File file(File dir, String name, int bytes) throws IOException {
		// mkdirs creates any missing parents and does nothing if the directory already exists.
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes the given number of zero bytes, so the file's length equals bytes and its
			// content does not matter.
			out.write(new byte[bytes]);
		}
		return f;
	}

	@Test
	public void loggedOutMineSendsToLoginButSettingsAndHelp() {
		ActivityController<MainActivity> c = mineTab();
		MainActivity m = c.get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.image_dlzc).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.rlyt_xinxi).getVisibility());
		// While logged out, each of these entries must lead to LoginActivity. Settings and help
		// open their own screens.
		for (int id : new int[] { R.id.rlyt1, R.id.rlyt2, R.id.rlyt3, R.id.rlyt5, R.id.rlyt_qb, R.id.rlyt_pl, R.id.rlyt_sc, R.id.image_dlzc }) {
			assertEquals(LoginActivity.class.getName(), tap(m, id));
		}
		assertEquals(SetingActivity.class.getName(), tap(m, R.id.rlyt6));
		assertEquals(HelpFeedBackActivity.class.getName(), tap(m, R.id.rlyt7));
		c.pause().stop().destroy();
	}

	@Test
	public void loggedInMineShowsUserOpensEntriesAndRefreshesOnReturn() {
		// The profile fields are set on the store's user object before login, so the login and the
		// common-info screen read these values.
		Store.User u = TestUtil.newUser("13919000001", "123456");
		u.realname = "王十九";
		u.email = "t19@mail.example";
		u.addr = "北京东城";
		TestUtil.login("13919000001", "123456");
		ActivityController<MainActivity> c = mineTab();
		MainActivity m = c.get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.rlyt_xinxi).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.image_dlzc).getVisibility());
		assertEquals("用户0001", TestUtil.text(m, R.id.tv_user_name));
		assertEquals("13919000001", TestUtil.text(m, R.id.tv_phone));
		assertEquals("申请成为商家或导游", TestUtil.text(m, R.id.tv5));
		assertEquals(YouHuiQuanActivity.class.getName(), tap(m, R.id.rlyt1));
		assertEquals(QianBaoActivity.class.getName(), tap(m, R.id.rlyt2));
		assertEquals(EditUserInfoActivity.class.getName(), tap(m, R.id.rlyt_xinxi));
		assertEquals(AllOrderActivity.class.getName(), tap(m, R.id.rlyt_qb, "flag", 0));
		assertEquals(MyScActivity.class.getName(), tap(m, R.id.rlyt_pl, "type", "1"));
		assertEquals(MyScActivity.class.getName(), tap(m, R.id.rlyt_sc, "type", "0"));
		assertEquals(IdChoiceActivity.class.getName(), tap(m, R.id.rlyt5));
		assertEquals(SetingActivity.class.getName(), tap(m, R.id.rlyt6));
		assertEquals(HelpFeedBackActivity.class.getName(), tap(m, R.id.rlyt7));
		TestUtil.click(m, R.id.rlyt3);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ChangYongActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ChangYongActivity> cy = Robolectric.buildActivity(ChangYongActivity.class, next).setup();
		assertEquals("王十九", TestUtil.text(cy.get(), R.id.tv_name));
		assertEquals("13919000001", TestUtil.text(cy.get(), R.id.tv_phone));
		assertEquals("t19@mail.example", TestUtil.text(cy.get(), R.id.tv_email));
		assertEquals("北京东城", TestUtil.text(cy.get(), R.id.tv_addr));
		cy.pause().stop().destroy();

		// the profile screen changed the nickname: coming back shows it
		Constant.mUser.setNikename("新昵称");
		c.pause().stop().restart().resume();
		assertEquals("新昵称", TestUtil.text(m, R.id.tv_user_name));
		c.pause().stop().destroy();
	}

	// The shop entry and its line follow the user type and the state of the application.
	@Test
	public void shopEntryFollowsShopState() {
		// Each row holds user type, shop state, the expected entry text, the screen the entry
		// opens and the badge drawable.
		Object[][] cases = { { "0", "0", "审核中", ShenHeActivity.class.getName(), R.drawable.ic_vip_logo },
				{ "0", "-1", "审核失败", ShenHeFailActivity.class.getName(), R.drawable.ic_vip_logo },
				{ "1", "1", "我的店铺(商家)", MyStoreActivity.class.getName(), R.drawable.ic_dianpu_logo },
				{ "2", "1", "我的店铺(导游)", MyStoreActivity.class.getName(), R.drawable.ic_daoyou_logo } };
		// The counter starts at 2 so the four phone numbers (ending 2 to 5) differ from each other
		// and from the one used by the other logged-in test.
		int n = 2;
		for (Object[] k : cases) {
			String mobile = "1391900000" + n++;
			Store.User u = TestUtil.newUser(mobile, "123456");
			u.utype = (String) k[0];
			u.shop_state = (String) k[1];
			TestUtil.login(mobile, "123456");
			ActivityController<MainActivity> c = mineTab();
			assertEquals(k[2], TestUtil.text(c.get(), R.id.tv5));
			assertEquals(k[3], tap(c.get(), R.id.rlyt5));
			ImageView badge = c.get().findViewById(R.id.img_logo);
			assertEquals(k[4], shadowOf(badge.getDrawable()).getCreatedFromResId());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void settingsShowsCacheSizeAndClearsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TestUtil.mounted();
		// The internal cache holds 1 MB and the external cache 512 KB, both counted while external
		// storage is mounted: 1048576 + 524288 = 1572864 bytes, shown as 1.50MB.
		File inner = file(new File(app.getCacheDir(), "img/a"), "x.jpg", 1024 * 1024);
		File outer = file(app.getExternalCacheDir(), "y.jpg", 512 * 1024);
		ActivityController<SetingActivity> c = Robolectric.buildActivity(SetingActivity.class).setup();
		assertEquals("清除缓存(1.50MB)", TestUtil.text(c.get(), R.id.tv_qc));
		TestUtil.click(c.get(), R.id.tv_qc);
		// Clearing removes the files but keeps the cache directory itself, and the label drops to
		// 0K.
		assertEquals("清除缓存(0K)", TestUtil.text(c.get(), R.id.tv_qc));
		assertFalse(inner.exists());
		assertFalse(outer.exists());
		assertTrue(app.getCacheDir().isDirectory());
		c.pause().stop().destroy();

		// under a megabyte in kilobytes; the external cache counts only while mounted
		file(app.getCacheDir(), "z.dat", 3 * 1024 + 512);
		file(app.getExternalCacheDir(), "w.dat", 4096);
		// The external file is not counted once storage is removed, so only the internal 3 × 1024
		// + 512 = 3584 bytes count, shown as 3.50KB.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		c = Robolectric.buildActivity(SetingActivity.class).setup();
		assertEquals("清除缓存(3.50KB)", TestUtil.text(c.get(), R.id.tv_qc));
		TestUtil.click(c.get(), R.id.image_back);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void helpFeedbackAndAbout() {
		ActivityController<HelpFeedBackActivity> c = Robolectric.buildActivity(HelpFeedBackActivity.class).setup();
		assertEquals(HelpActivity.class.getName(), tap(c.get(), R.id.rl1));
		assertEquals(FanKuiActivity.class.getName(), tap(c.get(), R.id.rl2));
		TestUtil.click(c.get(), R.id.rl3);
		// The about screen is built from the intent the rl3 click started and shows the version
		// text.
		Intent about = shadowOf(c.get()).getNextStartedActivity();
		ActivityController<AboutActivity> a = Robolectric.buildActivity(AboutActivity.class, about).setup();
		assertEquals("v1.0", TestUtil.text(a.get(), R.id.tv_bb));
		a.pause().stop().destroy();
		Robolectric.buildActivity(HelpActivity.class).setup().pause().stop().destroy();
		c.pause().stop().destroy();

		// feedback: an empty opinion is marked, typing clears the mark
		ActivityController<FanKuiActivity> f = Robolectric.buildActivity(FanKuiActivity.class).setup();
		EditText yj = f.get().findViewById(R.id.et_pl);
		TestUtil.click(f.get(), R.id.tv_tj);
		// getError returns a CharSequence, so it is turned into a String before comparing.
		assertEquals("意见不能为空！", String.valueOf(yj.getError()));
		yj.setText("很好用");
		// Typing into the field removes the error mark.
		assertNull(yj.getError());
		f.pause().stop().destroy();
	}

	@Test
	public void shareFromPostPageSaysAppsNotInstalled() {
		ActivityController<TalkDetailActivity> t = Robolectric.buildActivity(TalkDetailActivity.class,
				new Intent().putExtra("id", "701")).setup();
		TestUtil.click(t.get(), R.id.img_fenxiang);
		Intent next = shadowOf(t.get()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		// Opening the share sheet sets share_in as the pending enter animation.
		assertEquals(R.anim.share_in, shadowOf(t.get()).getPendingTransitionEnterAnimationResourceId());
		t.pause().stop().destroy();

		// WeChat moments and friends: not installed; the sheet closes with its animation
		for (int id : new int[] { R.id.tv_pyq, R.id.tv_wxhy }) {
			// Toasts are reset before each round so the toast check sees only this round's toast.
			ShadowToast.reset();
			// Each round builds a new ShareActivity from the same intent, because the previous
			// sheet finished.
			ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, next).setup();
			TestUtil.click(s.get(), id);
			assertEquals("未安装微信客户端", TestUtil.toast());
			assertTrue(s.get().isFinishing());
			// The sheet closes with share_out as its exit animation.
			assertEquals(R.anim.share_out, shadowOf(s.get()).getPendingTransitionExitAnimationResourceId());
			s.pause().stop().destroy();
		}
		// QQ and Qzone: the share is cancelled
		for (int id : new int[] { R.id.tv_qqpyq, R.id.tv_qqkj }) {
			ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, next).setup();
			TestUtil.click(s.get(), id);
			// For these two buttons the toast arrives asynchronously, so it is waited for instead
			// of read at once.
			TestUtil.waitToast("分享取消！");
			assertTrue(s.get().isFinishing());
			s.pause().stop().destroy();
		}
		// a tap beside the sheet closes it, sharing nothing
		ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, next).setup();
		TestUtil.click(s.get(), R.id.parent);
		TestUtil.waitFor("idle", () -> true);
		assertTrue(s.get().isFinishing());
		// A tap on the area outside the sheet finishes it with no toast.
		assertNull(TestUtil.toast());
		s.pause().stop().destroy();
	}

	// The gallery's pictures, newest first; no more than the caller's limit, even after a refused pick.
	@Test
	public void pickPicturesUpToLimit() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		// The three files are registered in the media store under the DATA column, so the picker's
		// query finds them.
		TestUtil.media();
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			paths[i] = file(dir, "p" + i + ".jpg", 100).getPath();
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, paths[i]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("count", 2)).setup();
		PhotoActivity p = c.get();
		GridView grid = p.findViewById(R.id.gridView);
		// The three pictures appear with p2, the last one inserted, first. The count extra caps
		// the selection at 2.
		TestUtil.waitFor("rows", () -> grid.getChildCount() == 3);
		assertEquals("0/2完成", TestUtil.text(p, R.id.mtv));
		assertEquals(paths[2], ((PhotoAdapter) grid.getAdapter()).getItem(0));
		box(grid, 0).performClick();
		box(grid, 1).performClick();
		assertEquals("2/2完成", TestUtil.text(p, R.id.mtv));
		// A third pick is refused: a toast is shown, the box stays unchecked and the counter stays
		// at 2/2.
		box(grid, 2).performClick();
		assertEquals("图片已满！", ShadowToast.getTextOfLatestToast());
		assertFalse(box(grid, 2).isChecked());
		assertEquals("2/2完成", TestUtil.text(p, R.id.mtv));
		ShadowToast.reset();
		// Unchecking frees a slot without a toast, so the box that was refused can then be picked.
		box(grid, 0).performClick();
		assertEquals("1/2完成", TestUtil.text(p, R.id.mtv));
		assertNull(ShadowToast.getTextOfLatestToast());
		box(grid, 2).performClick();
		assertEquals("2/2完成", TestUtil.text(p, R.id.mtv));

		// a picture opens the viewer at it
		grid.getChildAt(1).findViewById(R.id.image_view).performClick();
		Intent show = shadowOf(p).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		// The viewer is opened with type 2 and positioned on the tapped picture, the second of
		// three.
		assertEquals(2, show.getIntExtra("type", 0));
		ActivityController<ShowImageActivity> v = Robolectric.buildActivity(ShowImageActivity.class, show).setup();
		assertEquals("2/3", TestUtil.text(v.get(), R.id.tv_num));
		v.pause().stop().destroy();

		TestUtil.click(p, R.id.mtv);
		assertTrue(p.isFinishing());
		// The result code is the activity's GET_PHOTO constant, not RESULT_OK. The path list holds
		// p1 then p0, the two pictures ticked at the end.
		assertEquals(PhotoActivity.GET_PHOTO, shadowOf(p).getResultCode());
		ArrayList<String> back = shadowOf(p).getResultIntent().getStringArrayListExtra("bitmapPath");
		assertEquals(Arrays.asList(paths[1], paths[0]), back);
		c.pause().stop().destroy();
	}

	private static CheckBox box(GridView grid, int i) {
		// Reads the check box from the grid's child view at index i, so i counts visible children,
		// not adapter positions.
		return grid.getChildAt(i).findViewById(R.id.check_view);
	}
}
