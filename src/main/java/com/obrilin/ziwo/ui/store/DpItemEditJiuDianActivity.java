/*
 * Loads one existing item by the intent's "id", fills a form and an image grid from the server
 * reply, and posts the edited item back as a multipart request. onCreate binds the views, then
 * setView fetches the detail; its callback fills the text fields, the five spinners and MyBitmap's
 * static lists. GridImageAdapter reads those lists too, and onItemClick, onActivityResult and the
 * adapter's remove callback all change them. The finish button runs submit() and then doPostJd,
 * which uploads only the newly added images and lists removed server images in old_photo.
 * onDestroy nulls MyBitmap's static state so the next instance starts empty.
 */
package com.obrilin.ziwo.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.activity.PhotoActivity;
import com.obrilin.ziwo.adpater.GridImageAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.JiuDianItem;
import com.obrilin.ziwo.net.result.ShopEdit;
import com.obrilin.ziwo.util.MyBitmap;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One onClick handles the back button, the finish button and the three popup entries by switching
 * on view id, and onItemClick handles grid taps.
 */
public class DpItemEditJiuDianActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (PHOTO) from a camera
	 * capture (CARMEAR).
	 */
	public static final int PHOTO = 0;
	public static final int CARMEAR = 1;

	protected String TAG = "DpItemAddJdActivity";
	private ImageView mImageBack;
	private NonScrollGridView mGridView;
	private ArrayList<String> bitmapPath;
	private EditText mEtMc, mEtYj, mEtXj, mEtSl, mEtKz, mEtMs, mEtYdtx, mEtTkgz, mEtSygz;
	/**
	 * Index i of mSp matches index i of peizhi, so the five spinners and the five config strings
	 * must stay in the same order.
	 */
	private Spinner[] mSp = new Spinner[5];
	/**
	 * Server image paths the user removed from the grid; they are passed to MultiPartRequest when
	 * the edit is saved.
	 */
	private ArrayList<String> old_photo;
	private String mc, yj, xj, sl, kz, ms, ydtx, tkgz, sygz;
	/**
	 * Replaced by the split server string when loading, and overwritten with the spinner texts
	 * just before submitting.
	 */
	private String[] peizhi = new String[5];
	private View parentView;
	private PopupWindow pop;
	private GridImageAdapter mAdapter;
	private MyBitmap myBitmap;
	private TextView mTvWc;
	private int pos;
	/**
	 * Directory on external storage where camera captures are written.
	 */
	private String save;
	private String id;
	protected JiuDianItem jd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_dp_item_add_jd, null);
		setContentView(parentView);
		// The launching intent must carry an "id" extra, which identifies the item both in the
		// detail request and in the edit request.
		id = getIntent().getExtras().getString("id");
		initView();
		setView(savedInstanceState);
		initPopWindow();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mGridView = (NonScrollGridView) findViewById(R.id.gridview);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		mEtMc = (EditText) findViewById(R.id.et_spmc);
		mEtYj = (EditText) findViewById(R.id.et_yj);
		mEtXj = (EditText) findViewById(R.id.et_sysj);
		mEtSl = (EditText) findViewById(R.id.et_sl);
		mEtKz = (EditText) findViewById(R.id.et_kz);
		mEtMs = (EditText) findViewById(R.id.et_spms);
		mSp[0] = (Spinner) findViewById(R.id.sp_ch);
		mSp[1] = (Spinner) findViewById(R.id.sp_sw);
		mSp[2] = (Spinner) findViewById(R.id.sp_wy);
		mSp[3] = (Spinner) findViewById(R.id.sp_zc);
		mSp[4] = (Spinner) findViewById(R.id.sp_cx);
		mEtYdtx = (EditText) findViewById(R.id.et_ydtx);
		mEtTkgz = (EditText) findViewById(R.id.et_tkgz);
		mEtSygz = (EditText) findViewById(R.id.et_sygz);
		// These six watched fields are the same six that submit() requires to be non-empty.
		setWatch(mEtMc);
		setWatch(mEtYj);
		setWatch(mEtXj);
		setWatch(mEtSl);
		setWatch(mEtKz);
		setWatch(mEtMs);
	}

	private void setView(Bundle savedInstanceState) {
		mTvWc.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		// onDestroy cleared MyBitmap's static lists, so a re-created screen starts them again
		if (savedInstanceState == null || MyBitmap.path == null) {
			// The limit of 4 matches the "count" math in getPicture and the "add" tile check after
			// loading.
			myBitmap = new MyBitmap(this, 4);
		} else {
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
		}
		mAdapter = new GridImageAdapter(this, myBitmap);
		// old_photo is rebuilt empty on every create and is not part of the saved state.
		old_photo = new ArrayList<>();
		mAdapter.setListener(new GridImageAdapter.GridImageAdapterClickListener() {
			@Override
			public void onGridClickListener(int pos) {
				// images already on the server are remembered so the edit can report them as removed
				if (MyBitmap.path.get(pos).contains("data/upfiles")) {
					old_photo.add(MyBitmap.path.get(pos));
					MyBitmap.path1.remove(MyBitmap.path.get(pos));
				}
				// The grid is refreshed after each removal so the adapter shows the changed path
				// list.
				myBitmap.removePath(pos);
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		// Without a connection the detail is never requested and the form stays blank.
		if (validateInternet()) {
			showProgressDialog(null);
			getJiuDianDetail("https://myshop.example/json/user_shop_goods_edit.php?");
		}
	}

	@SuppressWarnings("deprecation")
	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// With a background set, setOutsideTouchable lets a tap outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		TextView btnTakePhoto = (TextView) view.findViewById(R.id.item_popupwindows_camera);
		TextView btnAblum = (TextView) view.findViewById(R.id.item_popupwindows_Photo);
		TextView btnCancle = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the dimmed parent area closes the popup the same way Cancel does.
		parent.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnAblum.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_wc:
			// The texts are copied into fields because submit() and doPostJd read the fields, not
			// the views.
			mc = mEtMc.getText().toString();
			yj = mEtYj.getText().toString();
			xj = mEtXj.getText().toString();
			sl = mEtSl.getText().toString();
			kz = mEtKz.getText().toString();
			ms = mEtMs.getText().toString();
			ydtx = mEtYdtx.getText().toString();
			tkgz = mEtTkgz.getText().toString();
			sygz = mEtSygz.getText().toString();
			// Each spinner must have a selected item here; the selected texts become the config
			// values sent to the server.
			peizhi[0] = mSp[0].getSelectedItem().toString();
			peizhi[1] = mSp[1].getSelectedItem().toString();
			peizhi[2] = mSp[2].getSelectedItem().toString();
			peizhi[3] = mSp[3].getSelectedItem().toString();
			peizhi[4] = mSp[4].getSelectedItem().toString();
			// Fields are checked first, then the image count; the finish button stays disabled
			// until doPostJd's callback re-enables it on failure.
			if (submit()) {
				if (myBitmap.getPathCount() > 0) {
					showProgressDialog("上传中...");
					mTvWc.setEnabled(false);
					doPostJd("https://myshop.example/json/user_shop_goods.php?");
				} else {
					makeToast("至少上传一张图片");
				}
			} else {
				makeToast("请检查输入！");
			}
			break;
		case R.id.parent:
			pop.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			// The popup closes even when takePicture starts nothing because external storage is
			// not mounted.
			takePicture();
			pop.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			getPicture();
			pop.dismiss();
			break;
		}
	}

	private boolean submit() {
		// Every required field is checked, not only the first empty one, so each empty field shows
		// its own error; ydtx, tkgz and sygz may be left empty.
		boolean isOk = true;
		if (mc.length() == 0) {
			isOk = false;
			mEtMc.setError("不允许空！");
		}
		if (yj.length() == 0) {
			isOk = false;
			mEtYj.setError("不允许空！");
		}
		if (xj.length() == 0) {
			isOk = false;
			mEtXj.setError("不允许空！");
		}
		if (sl.length() == 0) {
			isOk = false;
			mEtSl.setError("不允许空！");
		}
		if (kz.length() == 0) {
			isOk = false;
			mEtKz.setError("不允许空！");
		}
		if (ms.length() == 0) {
			isOk = false;
			mEtMs.setError("不允许空！");
		}
		return isOk;
	}

	@SuppressWarnings("deprecation")
	private void takePicture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			save = Environment.getExternalStorageDirectory() + "/myshop/jiudian";
			File direr = new File(save);
			if (!direr.exists()) {
				direr.mkdirs();
			}
			// Each capture gets its own file, created empty for the camera to write into; if
			// creation fails the camera is not started.
			MyBitmap.file = new File(save, System.currentTimeMillis() + ".jpg");
			MyBitmap.file.delete();
			if (!MyBitmap.file.exists()) {
				try {
					MyBitmap.file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the image to MyBitmap.file through EXTRA_OUTPUT, so
			// onActivityResult reads the image from that file and not from the returned data.
			intent.putExtra("autofocus", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyBitmap.file));
			startActivityForResult(intent, CARMEAR);
		}
	}

	private void getPicture() {
		Intent intent = new Intent(this, PhotoActivity.class);
		// Asks the picker only for the free slots: if getPathCount() returns 1, the picker gets a
		// count of 3.
		intent.putExtra("count", 4 - myBitmap.getPathCount());
		startActivityForResult(intent, PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// setView restores this object only while MyBitmap.path is still non-null.
		outState.putSerializable("myBitmap", myBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pos = position;
		// Only the "add" tile opens the picture popup; images are removed through the adapter's
		// callback instead.
		if (MyBitmap.path.get(position).equals("add")) {
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO:
			// Picker results are taken whenever data is present, whatever the resultCode.
			if (data != null) {
				bitmapPath = data.getStringArrayListExtra("bitmapPath");
				ArrayList<Bitmap> bitmapList = new ArrayList<>();
				for (String path : bitmapPath) {
					myBitmap.addPath(path);
				}
				myBitmap.addBitmap(bitmapList);
				mAdapter.refresh(myBitmap);
			}
			break;
		case CARMEAR:
			if (resultCode == Activity.RESULT_OK && MyBitmap.file != null) {
				// The captured image is added only on RESULT_OK. A cancelled capture leaves the
				// list unchanged, and so does one whose file was cleared by a re-creation.
				myBitmap.addPath(MyBitmap.file.getPath());
				mAdapter.refresh(myBitmap);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing these statics is what makes setView build a fresh MyBitmap for the next screen.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		MyBitmap.path1 = null;
		super.onDestroy();
	}

	private void doPostJd(String url) {
		// only images added after the ones loaded from the server are uploaded as files
		ArrayList<File> list = new ArrayList<>();
		// addPath puts new images in front: with two server images left in path1 and three
		// paths counted, only the entry at index 0 becomes an upload file.
		for (int i = 0; i < myBitmap.getPathCount() - MyBitmap.path1.size(); i++) {
			list.add(new File(MyBitmap.path.get(i)));
		}
		HashMap<String, String> map = new HashMap<>();
		// "key" set to "edit" and "id" tell the server which item to change, while the other keys
		// carry the form texts.
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("title", mc);
		map.put("key", "edit");
		map.put("old_price", yj);
		map.put("price", xj);
		map.put("contents", ms);
		map.put("nums", sl);
		map.put("number", kz);
		map.put("ydtixing", ydtx);
		map.put("tkguize", tkgz);
		map.put("syguize", sygz);
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doPostJd()", url, map.toString());
		// The request carries the new image files, the text map, the five config strings and the
		// removed server images.
		MultiPartRequest<BaseResult> request = new MultiPartRequest<>(url, "", list, map, peizhi, type, old_photo,
				new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						// Only result "1" closes the screen; any other result shows the server
						// message and re-enables the finish button.
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							finish();
						} else {
							makeToast(result.getMsg());
							mTvWc.setEnabled(true);
						}
						// The progress dialog is closed on both outcomes, and the error callback
						// also closes it.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doPostJd()", error.toString());
						mTvWc.setEnabled(true);
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void getJiuDianDetail(String url) {
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		Type type = new TypeToken<BaseResult<ShopEdit<JiuDianItem>>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getJiuDianDetail()", url, map.toString());
		PostJsonRequest<BaseResult<ShopEdit<JiuDianItem>>> request = new PostJsonRequest<BaseResult<ShopEdit<JiuDianItem>>>(
				url, type, map, new Response.Listener<BaseResult<ShopEdit<JiuDianItem>>>() {

					@Override
					public void onResponse(BaseResult<ShopEdit<JiuDianItem>> result) {
						if (result.getResult().equals("1")) {
							jd = result.getD().getGoodsEdit();
							// The server string is split on commas and indexes 0 to 4 are read
							// below, so it must have at least five parts.
							peizhi = jd.getPeizhi().split(",");
							mEtMc.setText(jd.getTitle());
							mEtYj.setText(jd.getOld_price());
							mEtXj.setText(jd.getPrice());
							mEtSl.setText(jd.getNums());
							mEtKz.setText(jd.getNumber());
							mEtMs.setText(jd.getContents());
							// A match selects position 1 and anything else selects position 2; for
							// example, a first part equal to "有窗" selects 1.
							mSp[0].setSelection(peizhi[0].equals("有窗") ? 1 : 2);
							mSp[1].setSelection(peizhi[1].contains("免费") ? 1 : 2);
							mSp[2].setSelection(peizhi[2].equals("独卫") ? 1 : 2);
							// Each known breakfast text maps to a fixed spinner position, for
							// example "含早" to 1, and any other text falls back to position 0.
							switch (peizhi[3]) {
							case "含双早":
								mSp[3].setSelection(3);
								break;
							case "含早":
								mSp[3].setSelection(1);
								break;
							case "不含早":
								mSp[3].setSelection(2);
								break;
							default:
								mSp[3].setSelection(0);
								break;
							}
							// The six known bed sizes map to positions 1 to 6, and an unknown size
							// selects 0.
							switch (peizhi[4]) {
							case "90cm*190cm":
								mSp[4].setSelection(1);
								break;
							case "150cm*190cm":
								mSp[4].setSelection(2);
								break;
							case "120cm*180cm":
								mSp[4].setSelection(3);
								break;
							case "150cm*200cm":
								mSp[4].setSelection(4);
								break;
							case "180cm*200cm":
								mSp[4].setSelection(5);
								break;
							case "200cm*220cm":
								mSp[4].setSelection(6);
								break;
							default:
								mSp[4].setSelection(0);
								break;
							}
							mEtYdtx.setText(jd.getYdtixing());
							mEtTkgz.setText(jd.getTkguize());
							mEtSygz.setText(jd.getSyguize());
							myBitmap.addPath(jd.getImages());
							// doPostJd treats the last path1.size() entries of path as images
							// already on the server. These must be in place before any picked or
							// captured image is added.
							MyBitmap.path.addAll(MyBitmap.path1);
							// The "add" tile is appended only below four entries, so four server
							// images leave no tile for adding more.
							if (MyBitmap.path.size() < 4) {
								MyBitmap.path.add("add");
							}
							mAdapter.refresh(myBitmap);
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getJiuDianDetail()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
