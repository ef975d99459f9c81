/*
 * Robolectric tests drive the community screens against the in-process Backend and check both what
 * the screens show and what lands in Backend.db(). The screens covered are MainActivity's
 * community fragment, the post detail page, the category chooser, the posting screen with its
 * picture grid, and my posts. Posts are seeded through the backend's own HTTP posting call and
 * then read back from the store. Helpers reach the ListView inside each PullToRefreshLayout and
 * feed raw MotionEvent sequences for pulls and swipes. setUp runs before every test and leaves it
 * logged out with a fresh backend, so each test makes its own users. The WebView shadow records
 * what the detail screen posts, because the test must fetch that page itself.
 */
package com.obrilin.ziwo;

import static com.obrilin.ziwo.TestUtil.addPicture;
import static com.obrilin.ziwo.TestUtil.error;
import static com.obrilin.ziwo.TestUtil.popup;
import static com.obrilin.ziwo.TestUtil.pull;
import static com.obrilin.ziwo.TestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;
import backend.Store;

import com.obrilin.ziwo.activity.FabuFenleiActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.MyFaTieActivity;
import com.obrilin.ziwo.activity.PhotoActivity;
import com.obrilin.ziwo.activity.PostMessageActivity;
import com.obrilin.ziwo.activity.TalkDetailActivity;
import com.obrilin.ziwo.fragment.FragmnetTalk;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

/** Community: the tab, the post page with comments and replies, posting with pictures, my posts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityTest.PostingWebView.class)
public class CommunityTest {

	/** Keeps what the screen posts to the WebView (Robolectric's WebView drops postUrl). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * The last URL handed to postUrl; it stays null until the screen posts.
		 */
		String postUrl;
		/**
		 * The raw form body of that post, which tests decode as UTF-8 to compare with the expected
		 * id and uid.
		 */
		byte[] postData;

		/**
		 * Replaces WebView.postUrl for every WebView under this test's config; it only records and
		 * loads nothing, so the page's content is checked with http(DETAIL, body) instead.
		 */
		@Implementation
		protected void postUrl(String url, byte[] data) {
			postUrl = url;
			postData = data;
		}
	}

	/**
	 * The exact request URL the detail screen must post to, trailing "?" included, since it is
	 * compared with equals.
	 */
	private static final String DETAIL = "http://app.example/json/shequ_detail.php?";

	/**
	 * Login state lives in static fields of Constant, so it survives from one test to the next
	 * unless it is cleared here.
	 */
	@Before
	public void setUp() {
		TestUtil.backend();
		Constant.isLogin = false;
		Constant.mUser = null;
		TestUtil.media();
	}

	/** The intent as the system hands it to the started screen: a copy. */
	private static Intent copy(Intent i) {
		// The intent is written into a Parcel and read back, giving the receiving screen an object
		// not shared with the one the sender started.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The read position must be rewound to 0 after writing, or createFromParcel would read
		// from the end of the data.
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return c;
	}

	/** A form POST to the backend stand-in, as the app's requests are; the reply's text. */
	private static String http(String url, String body) throws Exception {
		// setDoOutput makes the request a POST. The body is written and the stream closed before
		// getInputStream, which sends the request and waits for the reply.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A post made through the backend's own posting call; returns it from the store. */
	private static Store.Post post(String uid, String cid, String title) throws Exception {
		// Title and contents are URL-encoded as UTF-8 because they are Chinese. The contents are
		// always the title plus "的内容", which the first test checks in the row's tv_mess.
		String r = http("http://api.example/json/shequ.php?", "key=add&uid=" + uid + "&cid=" + cid + "&title="
				+ URLEncoder.encode(title, "UTF-8") + "&contents=" + URLEncoder.encode(title + "的内容", "UTF-8"));
		// The reply text is the assertion message, so a refused post shows what the backend
		// answered.
		assertTrue(r, r.contains("\"result\":\"1\""));
		// find returns the first post with that title, so each test uses titles no other post
		// shares.
		return find(title);
	}

	private static Store.Post find(String title) {
		// Holds the store object's monitor while walking its posts. Returns null when no title
		// matches, which tests use to prove a post is gone.
		synchronized (Backend.db()) {
			for (Store.Post p : Backend.db().posts) {
				if (p.title.equals(title)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * The first comment whose pid is this post's id, or null when the post has none.
	 */
	private static Store.Comment comment(String pid) {
		synchronized (Backend.db()) {
			for (Store.Comment c : Backend.db().comments) {
				if (c.pid.equals(pid)) {
					return c;
				}
			}
		}
		return null;
	}

	private static ListView list(View v) {
		// The refresh layout wraps the list. getPullableView is the ListView whose adapter the
		// tests read.
		return (ListView) ((PullToRefreshLayout) v.findViewById(R.id.refresh_view)).getPullableView();
	}

	/**
	 * Counts adapter items, not on-screen rows, so it includes rows scrolled out of view.
	 */
	private static int rows(AbsListView l) {
		return l.getAdapter().getCount();
	}

	/** MainActivity on the community tab. */
	private static FragmnetTalk talk(ActivityController<MainActivity> c) {
		// Clicks the fourth bottom tab, then keeps the last FragmnetTalk among the attached
		// fragments; it returns null if none is attached.
		TestUtil.click(c.get(), R.id.image_four);
		FragmnetTalk f = null;
		for (Object o : c.get().getSupportFragmentManager().getFragments()) {
			if (o instanceof FragmnetTalk) {
				f = (FragmnetTalk) o;
			}
		}
		return f;
	}

	/** MainActivity on the community tab, its first tab loaded. */
	private static FragmnetTalk talkTab(ActivityController<MainActivity> c) {
		FragmnetTalk f = talk(c);
		ListView l = list(f.getView());
		// The tab is only usable once its first page has arrived, so this blocks until the adapter
		// holds at least one row.
		TestUtil.waitFor("community posts", () -> l.getAdapter().getCount() > 0);
		return f;
	}

	/**
	 * Finds the radio button by its label and clicks it, then waits for a non-empty list. An
	 * unknown label fails the test with AssertionError.
	 */
	private static void tab(FragmnetTalk f, String title) {
		RadioGroup g = (RadioGroup) f.getView().findViewById(R.id.radio_group);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(title)) {
				g.getChildAt(i).performClick();
				ListView l = list(f.getView());
				TestUtil.waitFor("tab " + title, () -> l.getAdapter().getCount() > 0);
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** A drag on the layout by touch, up (load more) or down (refresh), released past its bar. */
	private static void drag(View layout, boolean up) {
		// Starts at the layout's centre and moves 40 then 300 pixels, negative for up. On a
		// 600-pixel-high layout, an up drag ends at y = 300 - 300 = 0. Events go straight through
		// dispatchTouchEvent, so the test controls exactly when the gesture happens.
		int x = layout.getWidth() / 2, y = layout.getHeight() / 2, d = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + d * 40, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + d * 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + d * 300, 0));
	}

	/** A picture in the gallery; its file. */
	private static File jpeg(String name, int w, int h) throws Exception {
		// The file goes into the app's external files dir and its path into TestUtil.Media.images,
		// which is how PhotoActivity's grid lists it and how pick finds it by path.
		File f = TestUtil.jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name), w, h);
		TestUtil.Media.images.add(f.getPath());
		return f;
	}

	private static int width(String path) throws Exception {
		// Decodes the uploaded bytes stored under this path. Each fixture picture has its own
		// width, so the width tells which picture was uploaded.
		return ImageIO.read(new ByteArrayInputStream(Backend.db().files.get(path))).getWidth();
	}

	private static PostingWebView web(Activity a) {
		return Shadow.extract(a.findViewById(R.id.web));
	}

	/** The page's script navigating to a link, as the WebView hands it to the screen. */
	private static void link(Activity a, String url) {
		WebView w = (WebView) a.findViewById(R.id.web);
		// Calls the client's shouldOverrideUrlLoading directly. This is the path the page's links
		// take into the screen: reply_count=, reply_id=, recommend_id= and vote.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	// Job 1: the tabs from the backend, each tab's posts with their rows, a post opening its page.
	@Test
	public void communityTabShowsCategoriesAndPosts() throws Exception {
		Store.User u = TestUtil.newUser("13915000001", "123456");
		Store.Post p = post(u.uid, "3", "豫园小笼包排队攻略");
		// The stored object is edited directly: best "1" must show the recommend badge. Two images
		// show image2 and hide image3.
		p.best = "1";
		p.images.addAll(Arrays.asList("data/upfiles/seed/post_702_1.jpg", "data/upfiles/seed/post_701_1.jpg"));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talkTab(c);
		RadioGroup g = (RadioGroup) f.getView().findViewById(R.id.radio_group);
		// One radio button per entry in forumCats, the first being 全部.
		assertEquals(Backend.db().forumCats.size(), g.getChildCount());
		assertEquals("全部", ((RadioButton) g.getChildAt(0)).getText().toString());
		ListView l = list(f.getView());
		assertEquals("豫园小笼包排队攻略", row(l, 0, R.id.tv_title));

		tab(f, "美食分享");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(l); i++) {
			titles.add(row(l, i, R.id.tv_title));
		}
		assertEquals("豫园小笼包排队攻略", titles.get(0));
		assertTrue(titles.contains("上海必吃小吃推荐"));
		assertFalse(titles.contains("北京三日游攻略"));
		// A null convertView makes the adapter build a fresh row, so its views reflect this
		// position only.
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("豫园小笼包排队攻略的内容", ((TextView) r.findViewById(R.id.tv_mess)).getText().toString());
		assertEquals(u.nikename, ((TextView) r.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.image_tuijian).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.image2).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.image3).getVisibility());
		assertEquals(View.GONE, l.getAdapter().getView(titles.indexOf("上海必吃小吃推荐"), null, l).findViewById(R.id.image_tuijian).getVisibility());

		// Position 0 is the seeded post, so the started detail screen must carry its id.
		l.performItemClick(r, 0, 0);
		Intent next = TestUtil.waitStarted(c.get());
		assertEquals(TalkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(p.id, next.getStringExtra("id"));
		c.pause().stop().destroy();
	}

	// Paging: a new tab starts without the previous tab's anchor; later pages keep the tab's anchor; the end; pull down reloads.
	@Test
	public void tabPagingByPositionAndMaxid() throws Exception {
		Store.User u = TestUtil.newUser("13915000002", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talkTab(c);
		// Eleven posts are made after the tab's first load, so the 问答 tab must load them fresh.
		for (int i = 1; i <= 11; i++) {
			post(u.uid, "5", "问答分页第" + i + "帖");
		}
		ListView l = list(f.getView());
		tab(f, "问答");
		// A page holds 10 rows, newest first, so 第11帖 leads and 第1帖 is left for page two.
		assertEquals(10, rows(l));
		assertEquals("问答分页第11帖", row(l, 0, R.id.tv_title));

		// Added after the first page. Page two must still bring only 第1帖 (11 rows), proving later
		// pages keep the tab's first anchor rather than sliding to include newer posts.
		post(u.uid, "5", "问答分页后来的帖");
		View layout = f.getView().findViewById(R.id.refresh_view);
		pull(layout, true);
		TestUtil.waitFor("page 2", () -> rows(l) > 10);
		assertEquals(11, rows(l));
		assertEquals("问答分页第1帖", row(l, 10, R.id.tv_title));
		pull(layout, true);
		// A third pull finds nothing and must toast without changing the count.
		TestUtil.waitToast("没有更多了！");
		assertEquals(11, rows(l));

		pull(layout, false);
		// Pulling down starts from the top again: the newest post leads and one page of 10 rows
		// replaces the 11.
		TestUtil.waitFor("reload", () -> rows(l) > 0 && row(l, 0, R.id.tv_title).equals("问答分页后来的帖"));
		assertEquals(10, rows(l));
		c.pause().stop().destroy();
	}

	// A tab left before its posts came: its late reply is dropped, the chosen tab shows only its own posts.
	@Test
	public void lateReplyOfALeftTabIsDropped() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talkTab(c);
		RadioGroup g = (RadioGroup) f.getView().findViewById(R.id.radio_group);
		// Both clicks happen inside replies with a count of 2, so the reply for 美食分享 arrives after
		// the tab has already moved to 游记.
		TestUtil.replies("shequ.php", 2, () -> {
			g.getChildAt(2).performClick(); // 美食分享
			g.getChildAt(3).performClick(); // 游记
		});
		ListView l = list(f.getView());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(l); i++) {
			titles.add(row(l, i, R.id.tv_title));
		}
		// Only 游记 posts may remain; a 美食分享 title would mean the late reply was applied.
		assertTrue(titles.contains("外滩夜景太美了"));
		assertFalse(titles.contains("上海必吃小吃推荐"));
		c.pause().stop().destroy();
	}

	// A tab chosen while a load-more is out: the dropped reply still closes the pull, so the new tab pulls again.
	@Test
	public void tabChangeDuringLoadMoreLeavesPullWorking() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talkTab(c);
		RadioGroup g = (RadioGroup) f.getView().findViewById(R.id.radio_group);
		View layout = f.getView().findViewById(R.id.refresh_view);
		ListView l = list(f.getView());
		// The list must show its last row, or the upward drag would not count as a load-more.
		l.setSelection(rows(l) - 1);
		TestUtil.waitFor("last row shown", () -> l.getLastVisiblePosition() == rows(l) - 1);
		TestUtil.replies("shequ.php", 2, () -> {
			drag(layout, true);
			g.getChildAt(2).performClick(); // 美食分享
		});
		// Lets the pull layout's release animation run before the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		l.setSelection(0);
		TestUtil.waitFor("first row shown", () -> l.getFirstVisiblePosition() == 0);
		// Expects exactly one reply for the pull down, which only comes if the earlier pull was
		// closed.
		TestUtil.replies("shequ.php", 1, () -> drag(layout, false));
		c.pause().stop().destroy();
	}

	// The tab opened offline has no categories; with the network back a pull down loads posts instead of crashing.
	@Test
	public void pullAfterOpeningTheTabOffline() {
		// Offline while the tab opens, so the category request fails and the radio group stays
		// empty.
		TestUtil.noNetwork(true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talk(c);
		TestUtil.noNetwork(false);
		assertEquals(0, ((RadioGroup) f.getView().findViewById(R.id.radio_group)).getChildCount());
		ListView l = list(f.getView());
		pull(f.getView().findViewById(R.id.refresh_view), false);
		TestUtil.waitFor("posts", () -> rows(l) > 0);
		c.pause().stop().destroy();
	}

	// Job 2: the post page posted with id and uid, a comment and a reply sent and handed to the page's script, the page's links.
	@Test
	public void postPageCommentAndReply() throws Exception {
		Store.User a = TestUtil.newUser("13915000003", "123456");
		Store.Post p = post(a.uid, "2", "西湖一日游路线");
		// newLogin returns the uid of the logged-in user, which the screen must send with the post
		// id.
		String uid = TestUtil.newLogin("13915000004");
		ActivityController<TalkDetailActivity> c = Robolectric.buildActivity(TalkDetailActivity.class,
				new Intent().putExtra("id", p.id)).setup();
		TalkDetailActivity t = c.get();
		assertEquals(DETAIL, web(t).postUrl);
		String body = "id=" + p.id + "&uid=" + uid;
		assertEquals(body, new String(web(t).postData, StandardCharsets.UTF_8));
		// The shadow loads nothing, so the page is fetched here with the same body, to check it
		// holds the post and the script function the app calls.
		String page = http(DETAIL, body);
		assertTrue(page.contains("西湖一日游路线") && page.contains("function insert_first_comment("));
		WebView w = (WebView) t.findViewById(R.id.web);
		// Finishing the page must make the screen ask the script for the comment count.
		shadowOf(w).getWebViewClient().onPageFinished(w, DETAIL);
		assertEquals("javascript:get_comment_count_android()", shadowOf(w).getLastLoadedUrl());
		// A count of 0 shows 暂无评论 on tv_send.
		link(t, "http://app.example/reply_count=0");
		assertEquals("暂无评论", TestUtil.text(t, R.id.tv_send));

		TestUtil.click(t, R.id.tv_input);
		assertEquals(View.VISIBLE, t.findViewById(R.id.rl).getVisibility());
		assertEquals("13915000004", TestUtil.text(t, R.id.tv_user_name));
		TestUtil.type(t, R.id.et_sent, "路线很清楚");
		TestUtil.click(t, R.id.tv_fabu);
		TestUtil.waitToast("评论成功");
		Store.Comment cm = comment(p.id);
		assertEquals("路线很清楚", cm.contents);
		assertEquals(uid, cm.uid);
		String nick = Constant.mUser.getNikename();
		// The new comment is handed to the script with the default avatar, the nickname, the text,
		// Constant.CITY, the comment id and the uid, in this order.
		assertEquals("javascript:insert_first_comment('images/nouser.png','" + nick + "','路线很清楚','" + Constant.CITY + "','"
				+ cm.id + "','" + uid + "')", shadowOf(w).getLastLoadedUrl());
		assertEquals(View.GONE, t.findViewById(R.id.rl).getVisibility());
		// After success the input panel closes and the text box is emptied.
		assertEquals("", TestUtil.text(t, R.id.et_sent));
		link(t, "http://app.example/reply_count=1");
		// A count of 1 shows as "1评论".
		assertEquals("1评论", TestUtil.text(t, R.id.tv_send));

		// A reply_id link opens the same input, now aimed at that comment.
		link(t, "http://app.example/reply_id=" + cm.id);
		assertEquals(View.VISIBLE, t.findViewById(R.id.rl).getVisibility());
		TestUtil.type(t, R.id.et_sent, "谢谢分享");
		TestUtil.click(t, R.id.tv_fabu);
		TestUtil.waitToast("回复成功");
		// cm is the store's own object, so the reply appears in its list without another lookup.
		assertEquals("谢谢分享", cm.replies.get(0).contents);
		assertEquals("javascript:insert_first_comment_reply('" + cm.id + "','" + nick + "','谢谢分享')", shadowOf(w).getLastLoadedUrl());
		page = http(DETAIL, body);
		assertTrue(page.contains("路线很清楚") && page.contains("谢谢分享"));

		// A recommended post's link opens another detail screen carrying that id.
		link(t, "http://app.example/recommend_id=701");
		Intent next = TestUtil.waitStarted(t);
		assertEquals(TalkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("701", next.getStringExtra("id"));
		// Logged in, the vote link starts nothing; the empty waitFor only lets queued work run
		// first.
		link(t, "http://app.example/vote");
		TestUtil.waitFor("idle", () -> true);
		assertNull(shadowOf(t).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	// Logged out: no uid posted, the input and the vote link open the login screen; an empty comment and a reply to a gone comment.
	@Test
	public void postPageLoggedOutEmptyAndGoneComment() throws Exception {
		Store.User a = TestUtil.newUser("13915000005", "123456");
		Store.Post p = post(a.uid, "4", "乌镇夜景游记");
		ActivityController<TalkDetailActivity> c = Robolectric.buildActivity(TalkDetailActivity.class,
				new Intent().putExtra("id", p.id)).setup();
		TalkDetailActivity t = c.get();
		// Logged out, the body still carries "uid=" with an empty value.
		assertEquals("id=" + p.id + "&uid=", new String(web(t).postData, StandardCharsets.UTF_8));
		TestUtil.click(t, R.id.tv_input);
		assertEquals(LoginActivity.class.getName(), TestUtil.waitStarted(t).getComponent().getClassName());
		// The login screen opens instead and the input panel stays hidden.
		assertEquals(View.GONE, t.findViewById(R.id.rl).getVisibility());
		link(t, "http://app.example/vote");
		assertEquals(LoginActivity.class.getName(), TestUtil.waitStarted(t).getComponent().getClassName());

		TestUtil.newLogin("13915000006");
		TestUtil.click(t, R.id.tv_input);
		// Sending with an empty box is refused by toast; nothing is stored and the panel stays
		// open.
		TestUtil.click(t, R.id.tv_fabu);
		TestUtil.waitToast("评论不允许空！");
		assertNull(comment(p.id));
		assertEquals(View.VISIBLE, t.findViewById(R.id.rl).getVisibility());

		// A reply to a comment id the store does not hold is refused, and the typed text is kept.
		link(t, "http://app.example/reply_id=99999999");
		TestUtil.type(t, R.id.et_sent, "还在吗");
		TestUtil.click(t, R.id.tv_fabu);
		TestUtil.waitToast("评论不存在");
		assertEquals("还在吗", TestUtil.text(t, R.id.et_sent));
		c.pause().stop().destroy();
	}

	/** Picks these gallery pictures in PhotoActivity, started from the post screen's album entry; hands the result back. */
	private static void pick(ActivityController<PostMessageActivity> c, String... paths) {
		PostMessageActivity a = c.get();
		// addPicture opens the picture popup and clicks its album entry; the returned intent must
		// start PhotoActivity.
		Intent i = addPicture(a, R.id.item_popupwindows_Photo);
		assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<PhotoActivity> pc = Robolectric.buildActivity(PhotoActivity.class, i).setup();
		GridView pg = (GridView) pc.get().findViewById(R.id.gridView);
		List<String> all = new ArrayList<>();
		// Grid items are paths, so each requested path is found by its index in this list.
		for (int k = 0; k < pg.getAdapter().getCount(); k++) {
			all.add((String) pg.getAdapter().getItem(k));
		}
		for (String p : paths) {
			((CheckBox) pg.getAdapter().getView(all.indexOf(p), null, pg).findViewById(R.id.check_view)).setChecked(true);
		}
		TestUtil.click(pc.get(), R.id.mtv);
		// The picker's result code and intent are handed back to the posting screen, as the system
		// would deliver them.
		shadowOf(a).receiveResult(i, shadowOf(pc.get()).getResultCode(), shadowOf(pc.get()).getResultIntent());
		pc.destroy();
	}

	/** A camera shot of this width, taken from the post screen's camera entry; returns the file the camera wrote. */
	private static File shoot(PostMessageActivity a, int w) throws Exception {
		// Each shot is 30 pixels high; only its width matters to the tests.
		return TestUtil.camera(a, addPicture(a, R.id.item_popupwindows_camera), w, 30);
	}

	// Job 3: from the tab's menu to the category, title, text and a gallery picture in one upload; then in its category and in my posts.
	@Test
	public void postFromTabWithGalleryPicture() throws Exception {
		String uid = TestUtil.newLogin("13915000007");
		File pic = jpeg("gallery_a.jpg", 64, 48);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		FragmnetTalk f = talkTab(mc);
		// The tab's image button opens a popup whose text2 entry starts the category chooser.
		f.getView().findViewById(R.id.image).performClick();
		popup().getContentView().findViewById(R.id.text2).performClick();
		Intent i = TestUtil.waitStarted(mc.get());
		ActivityController<FabuFenleiActivity> fc = Robolectric.buildActivity(FabuFenleiActivity.class, copy(i)).setup();
		ListView cats = (ListView) fc.get().findViewById(R.id.list_view);
		// The chooser offers two fewer categories than the tab bar.
		assertEquals(Backend.db().forumCats.size() - 2, rows(cats));
		assertEquals("旅游攻略", row(cats, 0, R.id.tv_title));
		// Position 2 maps to cid "4", and the chooser finishes once it has started the posting
		// screen.
		cats.performItemClick(null, 2, 0);
		i = TestUtil.waitStarted(fc.get());
		assertEquals("4", i.getStringExtra("cid"));
		assertTrue(fc.get().isFinishing());

		ActivityController<PostMessageActivity> pc = Robolectric.buildActivity(PostMessageActivity.class, i).setup();
		PostMessageActivity a = pc.get();
		TestUtil.type(a, R.id.et_dlm, "张家界三天两夜");
		TestUtil.type(a, R.id.et_spms, "天门山和玻璃栈道都值得去。");
		pick(pc, pic.getPath());
		// Two tiles: the picked picture plus one more tile.
		assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		TestUtil.click(a, R.id.tv_tjsq);
		TestUtil.waitToast("发布成功");
		// A successful post opens my posts.
		assertEquals(MyFaTieActivity.class.getName(), TestUtil.waitStarted(a).getComponent().getClassName());
		Store.Post p = find("张家界三天两夜");
		assertEquals(uid, p.uid);
		assertEquals("4", p.cid);
		assertEquals("天门山和玻璃栈道都值得去。", p.content);
		assertEquals(1, p.images.size());
		// 64 is gallery_a's width, so the upload is the picked picture.
		assertEquals(64, width(p.images.get(0)));

		ActivityController<MyFaTieActivity> my = Robolectric.buildActivity(MyFaTieActivity.class).setup();
		ListView ml = (ListView) list(my.get().getWindow().getDecorView());
		TestUtil.waitFor("my posts", () -> rows(ml) > 0);
		assertEquals("张家界三天两夜", row(ml, 0, R.id.tv_title));
		tab(f, "游记");
		// The new post leads both my posts and its category tab.
		assertEquals("张家界三天两夜", row(list(f.getView()), 0, R.id.tv_title));
		my.pause().stop().destroy();
		pc.pause().stop().destroy();
		fc.destroy();
		mc.pause().stop().destroy();
	}

	// Refused title and text; the grid's pictures are the uploaded ones: a removed one is not sent, each camera shot its own file,
	// no more than the free slots picked, the gallery original untouched.
	@Test
	public void postChecksAndPictures() throws Exception {
		TestUtil.newLogin("13915000008");
		File x = jpeg("gallery_x.jpg", 40, 30), y = jpeg("gallery_y.jpg", 60, 30), z = jpeg("gallery_z.jpg", 120, 30);
		byte[] xb = Files.readAllBytes(x.toPath());
		int before = Backend.db().posts.size();
		ActivityController<PostMessageActivity> pc = Robolectric.buildActivity(PostMessageActivity.class,
				new Intent().putExtra("cid", "2")).setup();
		PostMessageActivity a = pc.get();
		TestUtil.type(a, R.id.et_dlm, "黄山");
		TestUtil.click(a, R.id.tv_tjsq);
		// The four-character rule on the title is broken by "黄山", and the text is empty; both
		// fields get errors and no request is made.
		assertEquals("不允许空长度不允许小于4！", error(a, R.id.et_dlm));
		assertEquals("不允许空！", error(a, R.id.et_spms));
		TestUtil.waitFor("idle", () -> true);
		assertEquals(before, Backend.db().posts.size());
		assertNull(shadowOf(a).getNextStartedActivity());

		TestUtil.type(a, R.id.et_dlm, "黄山看日出");
		TestUtil.type(a, R.id.et_spms, "光明顶看日出最好。");
		pick(pc, x.getPath(), y.getPath());
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// the grid shows the latest picked first: remove the tile of y, then after two shots the tile of x
		g.getAdapter().getView(0, null, g).findViewById(R.id.image_delete).performClick();
		assertEquals(2, g.getAdapter().getCount());
		// Two shots, 80 and 100 wide, give s2, s1, x, add. Removing tile 2 drops x, leaving s2,
		// s1, add.
		File s1 = shoot(a, 80), s2 = shoot(a, 100);
		assertNotEquals(s1, s2);
		g.getAdapter().getView(2, null, g).findViewById(R.id.image_delete).performClick();
		// one slot left: the later pictures are refused
		pick(pc, y.getPath(), z.getPath(), x.getPath());
		assertEquals("图片已满！", TestUtil.toast());
		// Three tiles are now y, s2, s1, with no extra tile once the grid is full.
		assertEquals(3, g.getAdapter().getCount());
		TestUtil.click(a, R.id.tv_tjsq);
		TestUtil.waitToast("发布成功");
		Store.Post p = find("黄山看日出");
		List<Integer> w = new ArrayList<>();
		for (String i : p.images) {
			w.add(width(i));
		}
		w.sort(null);
		// Sorted widths 60, 80, 100 prove the removed x was never sent.
		assertEquals(Arrays.asList(60, 80, 100), w);
		// x's gallery file must keep its bytes, so removing its tile does not change the file.
		assertTrue(Arrays.equals(xb, Files.readAllBytes(x.toPath())));
		pc.pause().stop().destroy();
	}

	// The post screen recreated (turned) while the camera is out: its grid starts again and takes the shot, which is posted.
	@Test
	public void postScreenRecreatedDuringShot() throws Exception {
		TestUtil.newLogin("13915000009");
		ActivityController<PostMessageActivity> pc = Robolectric.buildActivity(PostMessageActivity.class,
				new Intent().putExtra("cid", "2")).setup();
		// The capture intent carries the output Uri the camera must write, kept across the
		// recreate.
		Intent capture = addPicture(pc.get(), R.id.item_popupwindows_camera);
		// The activity instance is replaced while the shot is pending, so the result reaches a new
		// screen.
		pc.recreate();
		PostMessageActivity a = pc.get();
		// The shot is written where the old screen asked, then the result is delivered with no
		// intent data.
		TestUtil.jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 70, 30);
		shadowOf(a).callOnActivityResult(PostMessageActivity.CARMEAR, Activity.RESULT_OK, null);
		// The shot plus one more tile, so the new grid took the picture.
		assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		TestUtil.type(a, R.id.et_dlm, "雨中的西湖");
		TestUtil.type(a, R.id.et_spms, "断桥边的雨景。");
		TestUtil.click(a, R.id.tv_tjsq);
		TestUtil.waitToast("发布成功");
		Store.Post p = find("雨中的西湖");
		assertEquals(1, p.images.size());
		assertEquals(70, width(p.images.get(0)));
		pc.pause().stop().destroy();
	}

	// Job 4: my posts paged, a swipe shows the row's delete button, which deletes the post on the backend; none at all hides the list.
	@Test
	public void myPostsPagedAndSwipeDeleted() throws Exception {
		String uid = TestUtil.newLogin("13915000009");
		for (int i = 1; i <= 11; i++) {
			post(uid, "2", "我的第" + i + "帖");
		}
		ActivityController<MyFaTieActivity> c = Robolectric.buildActivity(MyFaTieActivity.class).setup();
		MyFaTieActivity a = c.get();
		View layout = a.findViewById(R.id.refresh_view);
		ListView l = list(layout.getRootView());
		TestUtil.waitFor("my posts", () -> rows(l) > 0);
		// Eleven posts give a first page of 10 rows and then one more.
		assertEquals(10, rows(l));
		pull(layout, true);
		TestUtil.waitFor("page 2", () -> rows(l) == 11);
		pull(layout, true);
		TestUtil.waitToast("没有更多了！");

		l.setSelection(0);
		TestUtil.waitFor("laid out", () -> l.getChildCount() > 0);
		ViewGroup r = (ViewGroup) l.getChildAt(0);
		// A right-to-left drag across the first row, from 10 pixels inside the right edge to 200.
		int y = r.getHeight() / 2, w = l.getWidth();
		long t = android.os.SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w - 100, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w - 200, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w - 200, y, 0));
		View delete = ((ViewGroup) r.getChildAt(1)).getChildAt(0);
		// The row scrolls by exactly its delete button's width, so the button is fully shown.
		assertEquals(delete.getWidth(), r.getScrollX());
		assertTrue(delete.getWidth() > 0);
		assertNotNull(find("我的第11帖"));
		delete.performClick();
		TestUtil.waitFor("deleted", () -> rows(l) == 10);
		// The newest post is gone from the store and the list now starts at 第10帖.
		assertNull(find("我的第11帖"));
		assertEquals("我的第10帖", row(l, 0, R.id.tv_title));

		l.performItemClick(null, 0, 0);
		Intent next = TestUtil.waitStarted(a);
		assertEquals(TalkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(find("我的第10帖").id, next.getStringExtra("id"));
		c.pause().stop().destroy();

		// A user with no posts: the refresh layout must end up hidden.
		TestUtil.newLogin("13915000010");
		c = Robolectric.buildActivity(MyFaTieActivity.class).setup();
		View none = c.get().findViewById(R.id.refresh_view);
		TestUtil.waitFor("empty list hidden", () -> none.getVisibility() == View.GONE);
		c.pause().stop().destroy();
	}
}
