/*
 * Robolectric tests that drive the merchant and guide applications screen by screen and then read
 * the backend Store to see what was saved. A test logs in a fresh phone number, reaches the
 * identity choice either through a new main screen's mine tab (mineShop) or directly, and passes
 * through the agreement to a form (choose). It fills the form with typed text, a place and
 * industries picked on their own screens (pick), and pictures fed back as camera files or gallery
 * Uris. After submitting, it checks the started screen, the user's shop_state and the stored Shop
 * with its JPEG documents. Main screens go into mMains and are destroyed only in tearDown, after
 * every other step of the test.
 */
package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.click;
import static com.obrilin.ziwo.TestUtil.error;
import static com.obrilin.ziwo.TestUtil.text;
import static com.obrilin.ziwo.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.Store;

import com.obrilin.ziwo.activity.ApplyForActivity;
import com.obrilin.ziwo.activity.ApplyForLeaderActivity;
import com.obrilin.ziwo.activity.HangYeActivity;
import com.obrilin.ziwo.activity.IdChoiceActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.SelectPlaceActivity;
import com.obrilin.ziwo.activity.ShenHeActivity;
import com.obrilin.ziwo.activity.ShenHeFailActivity;
import com.obrilin.ziwo.activity.ShiLiTuActivity;
import com.obrilin.ziwo.activity.XieYiActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.ui.store.MyStoreActivity;

/** Merchant and guide applications: the forms, their pictures and checks, the review state on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	/**
	 * Each main screen built by mineShop stays here, stopped but not destroyed, until tearDown;
	 * destroying one earlier would log the user out between steps of a test.
	 */
	private final List<ActivityController<MainActivity>> mMains = new ArrayList<>();

	@Before
	public void setUp() {
		// Both run before every test; each test then logs in its own phone number, so shopOf(uid)
		// finds only that test's application.
		TestUtil.backend();
		TestUtil.media();
	}

	/** The main screen last: its end logs the user out. */
	@After
	public void tearDown() {
		// Destroyed only after the test body, so every assertion that relies on the logged-in user
		// has already run.
		for (ActivityController<MainActivity> c : mMains) {
			c.destroy();
		}
	}

	private static String name(Intent i) {
		// Only explicit intents carry a component; a null intent makes the test fail here with an
		// exception.
		return i.getComponent().getClassName();
	}

	/** The mine tab of a new main screen: asserts its shop line, taps the shop entry, returns what it starts. */
	private Intent mineShop(String shopLine) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		mMains.add(c);
		// image_five opens the mine tab, whose line tv5 shows the application state: no
		// application, under review, refused, or the approved store.
		click(c.get(), R.id.image_five);
		// The condition is already true, so this call only gives the tab whatever TestUtil.waitFor
		// runs before its first check.
		TestUtil.waitFor("mine tab", () -> true);
		assertEquals(shopLine, text(c.get(), R.id.tv5));
		// Cleared so that the next started intent is the one from tapping rlyt5 and not one
		// started earlier by the main screen.
		shadowOf(c.get()).clearNextStartedActivities();
		click(c.get(), R.id.rlyt5);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Only paused and stopped: the controller stays in mMains for tearDown to destroy.
		c.pause().stop();
		return next;
	}

	/** IdChoice → agreement → the form of identity 0 (merchant) or 1 (guide). */
	private static Intent choose(Intent idChoice, int circle) {
		// circle is the id of the view tapped: image_circle leads to ApplyForActivity and
		// image_circle2 to ApplyForLeaderActivity, as the tests below assert.
		ActivityController<IdChoiceActivity> c = Robolectric.buildActivity(IdChoiceActivity.class, idChoice).setup();
		// Tapping confirm before choosing an identity must raise the toast and start nothing, so
		// the next started intent comes from the second tap.
		click(c.get(), R.id.tv_ty);
		assertEquals("请选择身份！", TestUtil.toast());
		click(c.get(), circle);
		click(c.get(), R.id.tv_ty);
		Intent xy = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop().destroy();
		ActivityController<XieYiActivity> x = Robolectric.buildActivity(XieYiActivity.class, xy).setup();
		// Accepting the agreement starts the form; its intent is returned and the agreement screen
		// is destroyed.
		click(x.get(), R.id.tv_ty);
		Intent form = shadowOf(x.get()).getNextStartedActivity();
		x.destroy();
		return form;
	}

	/** Taps a view that opens a screen for its result, works that screen and hands its result back. */
	private static <T extends Activity> void pick(Activity a, int view, Class<T> screen, Consumer<T> work) {
		click(a, view);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), name(i));
		ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
		work.accept(c.get());
		// The screen must have finished itself before its result code and data are handed back to
		// the caller.
		assertTrue(c.get().isFinishing());
		// receiveResult calls the caller's onActivityResult with the request of this intent, so
		// the form fills the field that started the pick.
		shadowOf(a).receiveResult(i, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		c.pause().stop().destroy();
	}

	/** The place at the stand-in's position: the nearest named place of the geocoder. */
	private static void place(Activity a) {
		pick(a, R.id.et_sjwz, SelectPlaceActivity.class, p -> {
			// Waits until the screen shows its hint text, which appears once a location has been
			// found; the back key then returns that place.
			TestUtil.waitFor("location", () -> text(p, R.id.text).contains("按返回键"));
			p.onBackPressed();
		});
	}

	/** Checks the industry rows at these positions in HangYeActivity and confirms. */
	private static void industries(Activity a, int... rows) {
		pick(a, R.id.et_hy, HangYeActivity.class, h -> {
			ListView l = (ListView) h.findViewById(R.id.list);
			// Rows are built asynchronously, so the loop waits for the first child views.
			TestUtil.waitFor("industries", () -> l.getChildCount() > 0);
			for (int r : rows) {
				// r is an adapter position, but getChildAt counts only visible rows, so the list
				// scrolls 40 pixels at a time until row r is laid out.
				while (r > l.getLastVisiblePosition()) {// swiped down: rows leave and come back recycled
					l.scrollListBy(40);
				}
				// The child index is relative to the first visible row: for row 10 with rows 7 to
				// 12 visible, child 3 is tapped.
				l.getChildAt(r - l.getFirstVisiblePosition()).findViewById(R.id.check_view).performClick();
			}
			// tv_zc confirms the checked rows and finishes the screen; pick then asserts that it
			// is finishing.
			click(h, R.id.tv_zc);
		});
	}

	/** Taps a picture, then camera or album in the popup; returns the started intent. */
	private static Intent popup(Activity a, int photo, int choice) {
		click(a, photo);
		PopupWindow p = TestUtil.popup();
		assertTrue(p.isShowing());
		p.getContentView().findViewById(choice).performClick();
		// Choosing an item must dismiss the popup before the next screen starts.
		assertFalse(p.isShowing());
		// This is null when nothing was started, as when the camera is refused for lack of
		// storage.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The camera writes its shot to the file the screen handed it, in the app's own folder. */
	private static void camera(Activity a, int photo) throws IOException {
		// TestUtil.camera writes a 64 by 48 picture to the file the screen handed to the camera
		// and returns that file.
		File f = TestUtil.camera(a, popup(a, photo, R.id.item_popupwindows_camera), 64, 48);
		// The trailing slash requires the file to sit inside the app's external files folder, not
		// in a sibling folder whose name merely starts the same.
		assertTrue(f.getPath(), f.getPath().startsWith(a.getExternalFilesDir(null).getPath() + "/"));
		// The form shows the picture as a bitmap once the result is handled.
		assertTrue(((ImageView) a.findViewById(photo)).getDrawable() instanceof BitmapDrawable);
	}

	/** The gallery hands back a picture's Uri. */
	private static void gallery(Activity a, int photo) throws IOException {
		Intent i = popup(a, photo, R.id.item_popupwindows_Photo);
		assertEquals(Intent.ACTION_PICK, i.getAction());
		// The file name contains the view id, so each picture of a form is a distinct file.
		File f = TestUtil.jpeg(new File(a.getCacheDir(), "gallery" + photo + ".jpg"), 64, 48);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertTrue(((ImageView) a.findViewById(photo)).getDrawable() instanceof BitmapDrawable);
	}

	private static void fillShop(Activity a) throws IOException {
		type(a, R.id.et_sj, "长安茶馆");
		type(a, R.id.et_yyzz, "91110000123456");
		type(a, R.id.et_sqr, "王五");
		type(a, R.id.et_lxdh, "010-12345678");
		type(a, R.id.et_lxsj, "13917019999");
		type(a, R.id.et_ms, "老北京茶馆");
		// Rows 1 and 2 are the industries with ids 2 and 3; they show as the two names asserted
		// after fillShop in the first test.
		industries(a, 1, 2);
		place(a);
		camera(a, R.id.img_add_id);
		gallery(a, R.id.img_add_idback);
		// Three pictures in all, the count assertDocs expects for a merchant.
		camera(a, R.id.img_add_zz);
	}

	private static void fillGuide(Activity a) throws IOException {
		type(a, R.id.et_nicheng, "李导");
		type(a, R.id.et_ms, "十年导游");
		// The guide form has five pictures: the logo is stored apart as sh.img, and the other four
		// count as documents.
		type(a, R.id.et_yyzz, "110101199001011234");
		type(a, R.id.et_dyz, "D-1101-000123");
		type(a, R.id.et_sr, "35");
		type(a, R.id.et_lxsj, "13917018888");
		((RadioButton) a.findViewById(R.id.rb_gril)).setChecked(true);
		place(a);
		camera(a, R.id.image_user_logo);
		gallery(a, R.id.img_add_id);
		camera(a, R.id.img_add_idback);
		gallery(a, R.id.img_dy_id);
		gallery(a, R.id.img_dy_back);
	}

	/** Every uploaded document of the application is a stored JPEG. */
	private static void assertDocs(Store.Shop sh, int n) {
		// Each doc is a key into Backend.db().files; a missing key gives null, and the test then
		// fails with an exception.
		assertEquals(n, sh.docs.size());
		for (String d : sh.docs) {
			byte[] b = Backend.db().files.get(d);
			// A JPEG starts with bytes FF D8; the mask turns the signed byte -1 into 255 so it
			// compares equal to 0xFF. The key d is the failure message.
			assertTrue(d, b.length > 100 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8);
		}
	}

	@Test
	public void merchantAppliesFromTheMineTab() throws IOException {
		String uid = TestUtil.newLogin("13917010001");
		// This line on the mine tab is the one shown when the user has no application.
		Intent idChoice = mineShop("申请成为商家或导游");
		assertEquals(IdChoiceActivity.class.getName(), name(idChoice));
		Intent form = choose(idChoice, R.id.image_circle);
		assertEquals(ApplyForActivity.class.getName(), name(form));
		ActivityController<ApplyForActivity> c = Robolectric.buildActivity(ApplyForActivity.class, form).setup();
		ApplyForActivity a = c.get();
		fillShop(a);
		assertEquals("景点,酒店", text(a, R.id.et_hy));
		assertEquals("北京", text(a, R.id.et_city));
		assertEquals("北京市东城区王府井大街王府井步行街", text(a, R.id.et_xxdz));
		// tv_slt opens the sample picture screen, and tapping its image closes it.
		click(a, R.id.tv_slt);
		ActivityController<ShiLiTuActivity> slt = Robolectric.buildActivity(ShiLiTuActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		click(slt.get(), R.id.image);
		assertTrue(slt.get().isFinishing());
		slt.destroy();

		click(a, R.id.tv_tjsq);
		assertEquals(ShenHeActivity.class.getName(), name(TestUtil.waitStarted(a)));
		assertEquals("提交成功，请等待审核", TestUtil.toast());
		assertTrue(a.isFinishing());
		// shop_state "0" means under review, both on the logged-in user and on the stored shop.
		assertEquals("0", Constant.mUser.getShop_state());
		Store.Shop sh = Backend.db().shopOf(uid);
		assertEquals("0", sh.state);
		// type "1" is a merchant and "2" a guide, as the guide test checks.
		assertEquals("1", sh.type);
		assertEquals("长安茶馆", sh.title);
		// Compared as sets, because the order of the stored ids is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("2", "3")), new HashSet<>(Arrays.asList(sh.cid.split(","))));
		assertEquals("13917019999", sh.mobile);
		assertEquals("39.915", sh.zb_x);
		assertDocs(sh, 3);
		c.pause().stop().destroy();

		// back on the identity choice: the application is in, the screen closes
		ActivityController<IdChoiceActivity> idc = Robolectric.buildActivity(IdChoiceActivity.class, idChoice).setup();
		// Restarting the identity choice after the application was submitted makes it finish
		// itself.
		idc.pause().stop().restart();
		assertTrue(idc.get().isFinishing());
		idc.destroy();
	}

	@Test
	public void guideAppliesWithFivePictures() throws IOException {
		String uid = TestUtil.newLogin("13917010002");
		// Started without the mine tab: the identity choice works from a bare intent.
		Intent form = choose(new Intent(RuntimeEnvironment.getApplication(), IdChoiceActivity.class), R.id.image_circle2);
		assertEquals(ApplyForLeaderActivity.class.getName(), name(form));
		ActivityController<ApplyForLeaderActivity> c = Robolectric.buildActivity(ApplyForLeaderActivity.class, form).setup();
		fillGuide(c.get());
		click(c.get(), R.id.tv_tjsq);
		assertEquals(ShenHeActivity.class.getName(), name(TestUtil.waitStarted(c.get())));
		assertEquals("0", Constant.mUser.getShop_state());
		Store.Shop sh = Backend.db().shopOf(uid);
		assertEquals("2", sh.type);
		assertEquals("李导", sh.realname);
		// The stored gender comes from the rb_gril button that fillGuide checked.
		assertEquals("女", sh.gender);
		assertEquals("35", sh.age);
		assertEquals("D-1101-000123", sh.guide_number);
		assertTrue(Backend.db().files.get(sh.img).length > 0);
		assertDocs(sh, 4);
		c.pause().stop().destroy();
	}

	/** An application under review, as submitting leaves it. */
	private static void applied(String uid) {
		Store db = Backend.db();
		// Locked on the Store, as the other code in this document does when it changes Store
		// contents, since the backend may read it from other threads.
		synchronized (db) {
			Store.Shop sh = new Store.Shop();
			sh.id = "17" + uid;
			sh.uid = uid;
			sh.title = "申请中的店";
			db.shops.add(sh);
			// Setting shop_state on the user makes the next login report the application as under
			// review.
			db.user(uid).shop_state = "0";
		}
	}

	@Test
	public void reviewStateOnTheMineTab() {
		String uid = TestUtil.newUser("13917010003", "123456").uid;
		applied(uid);
		// The login comes after applied so that it reports the application's state.
		TestUtil.login("13917010003", "123456");
		Intent shenHe = mineShop("审核中");
		assertEquals(ShenHeActivity.class.getName(), name(shenHe));
		ActivityController<ShenHeActivity> sh = Robolectric.buildActivity(ShenHeActivity.class, shenHe).setup();
		click(sh.get(), R.id.image_back);
		assertTrue(sh.get().isFinishing());
		sh.destroy();

		// A refusal with a cause; logging in again refreshes the state the mine tab reads.
		Backend.review(uid, false, "营业执照照片不清晰");
		TestUtil.login("13917010003", "123456");
		Intent fail = mineShop("审核失败");
		assertEquals(ShenHeFailActivity.class.getName(), name(fail));
		ActivityController<ShenHeFailActivity> f = Robolectric.buildActivity(ShenHeFailActivity.class, fail).setup();
		assertEquals("营业执照照片不清晰", text(f.get(), R.id.tv_cause));
		click(f.get(), R.id.tv_ty);
		assertEquals(IdChoiceActivity.class.getName(), name(shadowOf(f.get()).getNextStartedActivity()));
		assertTrue(f.get().isFinishing());
		f.destroy();

		// After approval the shop entry opens the user's store.
		Backend.review(uid, true, null);
		TestUtil.login("13917010003", "123456");
		assertEquals(MyStoreActivity.class.getName(), name(mineShop("我的店铺(商家)")));
	}

	@Test
	public void formsRefuseMissingFieldsAndPictures() throws IOException {
		String uid = TestUtil.newLogin("13917010004");
		// Built with no intent, unlike the forms reached through choose.
		ActivityController<ApplyForActivity> c = Robolectric.buildActivity(ApplyForActivity.class).setup();
		ApplyForActivity a = c.get();
		click(a, R.id.tv_tjsq);
		assertEquals("输入有误，请检查！", TestUtil.toast());
		assertEquals("不允许空！", error(a, R.id.et_sj));
		assertEquals("不允许空！", error(a, R.id.et_hy));
		assertEquals("手机格式不对！", error(a, R.id.et_lxsj));
		// every field right but a bad mobile, then no pictures: still refused, nothing sent
		type(a, R.id.et_sj, "茶馆");
		assertNull(error(a, R.id.et_sj));
		// Every other field gets filler text so that only the mobile number and the pictures
		// decide the outcome.
		for (int id : new int[] { R.id.et_yyzz, R.id.et_sf, R.id.et_city, R.id.et_xxdz, R.id.et_sqr, R.id.et_hy, R.id.et_sjwz, R.id.et_ms }) {
			type(a, id, "有");
		}
		// Seven digits are not a valid mobile number, so that field alone is marked.
		type(a, R.id.et_lxsj, "1391701");
		click(a, R.id.tv_tjsq);
		assertEquals("手机格式不对！", error(a, R.id.et_lxsj));
		type(a, R.id.et_lxsj, "13917010004");
		// Only two of the three pictures are given: the licence picture img_add_zz is left out.
		camera(a, R.id.img_add_id);
		gallery(a, R.id.img_add_idback);
		// Cleared so that the null check below fails if submitting starts any screen.
		shadowOf(a).clearNextStartedActivities();
		click(a, R.id.tv_tjsq);
		assertEquals("输入有误，请检查！", TestUtil.toast());
		assertNull(error(a, R.id.et_lxsj));
		TestUtil.waitFor("idle", () -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The submit button stays enabled after a refusal made on the device, and no shop is
		// stored.
		assertTrue(a.findViewById(R.id.tv_tjsq).isEnabled());
		assertNull(Backend.db().shopOf(uid));
		c.pause().stop().destroy();

		// the guide form: everything but the gender and the guide card pictures
		ActivityController<ApplyForLeaderActivity> g = Robolectric.buildActivity(ApplyForLeaderActivity.class).setup();
		// The gender is left unchecked and the two guide card pictures are not given.
		for (int id : new int[] { R.id.et_nicheng, R.id.et_ms, R.id.et_yyzz, R.id.et_dyz, R.id.et_sr, R.id.et_lxsj, R.id.et_sf,
				R.id.et_city, R.id.et_xxdz }) {
			type(g.get(), id, "有");
		}
		camera(g.get(), R.id.image_user_logo);
		camera(g.get(), R.id.img_add_id);
		camera(g.get(), R.id.img_add_idback);
		click(g.get(), R.id.tv_tjsq);
		assertEquals("输入有误，请检查输入数据！", TestUtil.toast());
		assertTrue(g.get().findViewById(R.id.tv_tjsq).isEnabled());
		assertNull(Backend.db().shopOf(uid));
		g.pause().stop().destroy();
	}

	@Test
	public void guideFormWithoutStorageRefusesCameraAndSubmit() {
		TestUtil.newLogin("13917010007");
		// With external storage unmounted, the camera choice only raises a toast and starts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<ApplyForLeaderActivity> g = Robolectric.buildActivity(ApplyForLeaderActivity.class).setup();
		assertNull(popup(g.get(), R.id.img_add_id, R.id.item_popupwindows_camera));
		assertEquals("没有存储卡，无法拍照", TestUtil.toast());
		click(g.get(), R.id.tv_tjsq);
		assertEquals("输入有误，请检查输入数据！", TestUtil.toast());
		g.pause().stop().destroy();
	}

	@Test
	public void refusedApplicationCanBeSentAgain() throws IOException {
		String uid = TestUtil.newLogin("13917010005");
		// An application is already under review, so the backend refuses this submission.
		applied(uid);
		ActivityController<ApplyForActivity> c = Robolectric.buildActivity(ApplyForActivity.class).setup();
		ApplyForActivity a = c.get();
		fillShop(a);
		click(a, R.id.tv_tjsq);
		// The button is disabled while the request is on its way and enabled again once the
		// refusal toast appears.
		assertFalse(a.findViewById(R.id.tv_tjsq).isEnabled());
		TestUtil.waitToast("您的申请正在审核中");
		assertTrue(a.findViewById(R.id.tv_tjsq).isEnabled());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// rejected meanwhile: the same form is sent anew
		Backend.review(uid, false, "资料不全");
		// After the refusal the same filled form is sent again; the stored shop goes back to "0"
		// and its cause is emptied.
		click(a, R.id.tv_tjsq);
		assertEquals(ShenHeActivity.class.getName(), name(TestUtil.waitStarted(a)));
		Store.Shop sh = Backend.db().shopOf(uid);
		assertEquals("0", sh.state);
		assertEquals("", sh.cause);
		assertEquals("长安茶馆", sh.title);
		assertDocs(sh, 3);
		c.pause().stop().destroy();

		// a guide form refused by the backend can be sent again too
		Backend.review(uid, true, null);
		// The user is now approved, so the backend refuses the guide application as well, and the
		// button is enabled again.
		ActivityController<ApplyForLeaderActivity> g = Robolectric.buildActivity(ApplyForLeaderActivity.class).setup();
		fillGuide(g.get());
		click(g.get(), R.id.tv_tjsq);
		TestUtil.waitToast("您已入驻，不能重复申请");
		assertTrue(g.get().findViewById(R.id.tv_tjsq).isEnabled());
		g.pause().stop().destroy();
	}

	@Test
	public void industriesFarDownTheListArePickedRight() {
		TestUtil.newLogin("13917010006");
		ActivityController<ApplyForActivity> c = Robolectric.buildActivity(ApplyForActivity.class).setup();
		// Row 10 lies below the first screenful, so industries has to scroll before it can check
		// that row.
		industries(c.get(), 0, 10);
		assertEquals("自我游,休闲", text(c.get(), R.id.et_hy));
		c.pause().stop().destroy();
	}
}
