package com.obrilin.ziwo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.Store;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;

/** Shared helpers of the tests: the backend stand-in, waiting for its replies, what the user sees. */
public final class TestUtil {

	private TestUtil() {
	}

	/** Starts the backend stand-in once per JVM; each test gets a request queue of its own, so no reply left undelivered holds its requests. */
	public static void backend() {
		Backend.start();
		VolleyUtil.getRequestQueue().stop();
		ReflectionHelpers.setStaticField(VolleyUtil.class, "mRequestQueue", null);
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

	/** Runs this with the phone's network down: every request of the app's queue fails with no connection. */
	public static void offline(Runnable r) {
		RequestQueue up = VolleyUtil.getRequestQueue();
		RequestQueue down = new RequestQueue(new NoCache(), req -> {
			throw new NoConnectionError();
		});
		down.start();
		ReflectionHelpers.setStaticField(VolleyUtil.class, "mRequestQueue", down);
		try {
			r.run();
		} finally {
			ReflectionHelpers.setStaticField(VolleyUtil.class, "mRequestQueue", up);
			down.stop();
		}
	}

	/** The device without network (true) or with it again (false): every network reports it. */
	public static void noNetwork(boolean down) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			shadowOf(n).setConnectionStatus(down ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
		}
	}

	/** Runs the steps, then waits until this many requests whose URL holds this text have finished. */
	public static void replies(String url, int count, Runnable steps) {
		AtomicInteger done = new AtomicInteger();
		RequestQueue.RequestFinishedListener<Object> l = r -> {
			if (r.getUrl().contains(url)) {
				done.incrementAndGet();
			}
		};
		VolleyUtil.getRequestQueue().addRequestFinishedListener(l);
		try {
			steps.run();
			waitFor(count + " replies", () -> done.get() == count);
		} finally {
			VolleyUtil.getRequestQueue().removeRequestFinishedListener(l);
		}
	}

	/** Waits for a toast with this text, shown since the last wait matched: the shown toasts are then forgotten. */
	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
		ShadowToast.reset();
	}

	/** Waits for the next activity the screen starts. */
	public static Intent waitStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next started screen, which must be of this class. */
	public static Intent next(Activity a, Class<?> cls) {
		Intent i = waitStarted(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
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

	/** The error mark of a field; null when none. */
	public static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of a view in the list's row at this position. */
	public static String row(AbsListView l, int pos, int id) {
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	/** The pull gestures of PullToRefreshLayout end in its listener; calls it as a released pull up (load more) or down (refresh) does. */
	public static void pull(View layout, boolean up) {
		PullToRefreshLayout p = (PullToRefreshLayout) layout;
		PullToRefreshLayout.OnPullListener l = ReflectionHelpers.getField(p, "mListener");
		if (up) {
			l.onLoadMore(p);
		} else {
			l.onRefresh(p);
		}
	}

	/** The popup window shown last. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the picture grid's last (add) tile, then camera or album in the popup; returns the started intent. */
	public static Intent addPicture(Activity a, int choice) {
		AdapterView<?> g = a.findViewById(R.id.gridview);
		int last = g.getAdapter().getCount() - 1;
		g.performItemClick(g.getAdapter().getView(last, null, g), last, last);
		popup().getContentView().findViewById(choice).performClick();
		return waitStarted(a);
	}

	/** A real w×h JPEG picture in this file. */
	public static File jpeg(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The camera of this capture intent writes a w×h shot to the file the screen handed it; returns the file. */
	public static File camera(Activity a, Intent capture, int w, int h) throws IOException {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File f = jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		return f;
	}

	/** External storage mounted, as the picture screens check. */
	public static void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Mounted storage and the device's media store, its gallery empty. */
	public static void media() {
		mounted();
		Media.images.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store: the gallery's pictures (rows by _ID, in the order asked for), and the scan the platform asks
	 * for when an old app hands the camera a file:// output (it keeps the file's Uri).
	 */
	public static class Media extends ContentProvider {
		/** The gallery's picture paths, oldest first. */
		public static final List<String> images = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			boolean desc = o != null && o.toLowerCase().endsWith("desc");
			for (int i = 0; i < images.size(); i++) {
				int id = desc ? images.size() - i : i + 1;
				Object[] row = new Object[p.length];
				for (int k = 0; k < p.length; k++) {
					row[k] = p[k].equals(MediaStore.Images.Media.DATA) ? images.get(id - 1) : id;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			images.add(v.getAsString(MediaStore.Images.Media.DATA));
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
