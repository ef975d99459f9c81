/*
 * A form screen for adding an item to the shop whose cid arrives in the launching intent. The user
 * picks up to four photos from the album or the camera; both routes keep a decoded bitmap in
 * myBitmap for the grid and add a file path to the static MyBitmap.path list. The finish button
 * checks the nine text fields, requires at least one photo and posts the fields and files as one
 * multipart request. The static MyBitmap fields hold state across the activity, the album and
 * camera screens and the preview; onDestroy clears them, and setView checks for that.
 */
package com.obrilin.ziwo.ui.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.activity.PhotoActivity;
import com.obrilin.ziwo.activity.ShowImageActivity;
import com.obrilin.ziwo.adpater.GridAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.util.ImageUtil;
import com.obrilin.ziwo.util.MyBitmap;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 商铺商品添加
 */
public class DpItemAddShopActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected String TAG = "DpItemAddJdActivity";
	private View parentView;
	private ImageView mImageBack;
	private TextView mTvWc;

	private NonScrollGridView mGridView;
	private GridAdapter mAdapter;
	private MyBitmap myBitmap;

	public static final int PHOTO = 0;// 相册
	public static final int CARMEAR = 1;// 相机
	private String save;
	private PopupWindow pop;
	private ArrayList<String> bitmapPath;

	private EditText mEtMs, mEtMc, mEtYj, mEtXj, mEtYxq, mEtSysj, mEtSygz,
			mEtFw, mEtSl;// 商品描述、商品名称、原价、现价、有效期、使用时间、使用规则、使用范围、数量
	/**
	 * Copies of the field texts, filled when the finish button is pressed, so that submit and
	 * doPostSp work on the same values.
	 */
	private String mMs, mMc, mYj, mXj, mYxq, mSysj, mSygz, mFw, mSl;

	/**
	 * Read from the launching intent's extras in onCreate and sent as the "cid" form field.
	 */
	private String cid;// 商铺cid
	private String[] peizhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_dp_item_add_one, null);
		setContentView(parentView);
		// Must come before setView and initPopWindow, because the click handlers and doPostSp
		// depend on the views and cid set up here.
		cid = getIntent().getExtras().getString("cid");
		initView();
		setView(savedInstanceState);
		initPopWindow();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mGridView = (NonScrollGridView) findViewById(R.id.gridview);
		mTvWc = (TextView) findViewById(R.id.tv_wc);

		mEtMs = (EditText) findViewById(R.id.et_spms);
		mEtMc = (EditText) findViewById(R.id.et_spmc);
		mEtYj = (EditText) findViewById(R.id.et_spjg);
		mEtXj = (EditText) findViewById(R.id.et_spkc);
		mEtYxq = (EditText) findViewById(R.id.et_yxq);
		mEtSysj = (EditText) findViewById(R.id.et_sysj);
		mEtSygz = (EditText) findViewById(R.id.et_sygz);
		mEtFw = (EditText) findViewById(R.id.et_syfw);
		mEtSl = (EditText) findViewById(R.id.et_sl);

		setWatch(mEtMs);
		setWatch(mEtMc);
		setWatch(mEtYj);
		setWatch(mEtXj);
		setWatch(mEtYxq);
		setWatch(mEtSysj);
		setWatch(mEtSygz);
	}

	private void setView(Bundle savedInstanceState) {
		mTvWc.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		// A fresh MyBitmap is built with a limit of 4, also after recreation once onDestroy has
		// cleared MyBitmap's static lists; otherwise the saved one is restored.
		if (savedInstanceState == null || MyBitmap.path == null) {
			myBitmap = new MyBitmap(DpItemAddShopActivity.this, 4);
		} else {
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
		}
		mAdapter = new GridAdapter(DpItemAddShopActivity.this, myBitmap);
		// The grid shows the images in reverse order of MyBitmap.path, so grid position pos
		// matches path index size - 1 - pos. For example, with three paths, removing tile 0 drops
		// path 2.
		mAdapter.setListener(new GridAdapter.GridAdapterClickListener() {
			@Override
			public void onGridClickListener(int pos) {
				myBitmap.removeBitmap(pos);
				MyBitmap.path.remove(MyBitmap.path.size() - 1 - pos);
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(DpItemAddShopActivity.this);
	}

	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows,
				null);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The empty bitmap background, together with setOutsideTouchable, lets a touch outside the
		// popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		TextView btnTakePhoto = (TextView) view
				.findViewById(R.id.item_popupwindows_camera);
		TextView btnAblum = (TextView) view
				.findViewById(R.id.item_popupwindows_Photo);
		TextView btnCancle = (TextView) view
				.findViewById(R.id.item_popupwindows_cancel);

		// The parent view fills the popup's layout, so tapping its empty area closes the popup,
		// just as cancel does.
		parent.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnAblum.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键关闭当前页
		case R.id.image_back:
			finish();
			break;
		// 提交资料
		case R.id.tv_wc:
			// The texts are copied here because submit and doPostSp read the copies, not the
			// EditTexts.
			mMs = mEtMs.getText().toString();
			mMc = mEtMc.getText().toString();
			mXj = mEtXj.getText().toString();
			mYj = mEtYj.getText().toString();
			mYxq = mEtYxq.getText().toString();
			mSysj = mEtSysj.getText().toString();
			mSygz = mEtSygz.getText().toString();
			mFw = mEtFw.getText().toString();
			mSl = mEtSl.getText().toString();
			if (submit()) {
				if (MyBitmap.path.size() > 0) {
					showProgressDialog("上传中...");
					// Stops a second tap from sending a duplicate request. Both the failure
					// response and the error listener in doPostSp turn the button back on.
					mTvWc.setEnabled(false);
					doPostSp("http://shop.example/json/user_shop_goods.php?");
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
			takePicture();
			pop.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			getPicture();
			pop.dismiss();
			break;
		}
	}

	/**
	 * Checks every field instead of stopping at the first empty one, so each empty field shows its
	 * error mark at the same time. The result is true only when none of the nine fields is empty.
	 */
	private boolean submit() {
		boolean isOk=true;
		if (mMs.length() == 0) {
			isOk=false;
			mEtMs.setError("不允许空！");
		}
		if (mMc.length() == 0) {
			isOk=false;
			mEtMc.setError("不允许空！");
		}
		if (mXj.length() == 0) {
			isOk=false;
			mEtXj.setError("不允许空！");
		}
		if (mYj.length() == 0) {
			isOk=false;
			mEtYj.setError("不允许空！");
		}
		if (mYxq.length() == 0) {
			isOk=false;
			mEtYxq.setError("不允许空！");
		}
		if (mSysj.length() == 0) {
			isOk=false;
			mEtSysj.setError("不允许空！");
		}
		if (mSygz.length() == 0) {
			isOk=false;
			mEtSygz.setError("不允许空！");
		}
		if (mFw.length() == 0) {
			isOk=false;
			mEtFw.setError("不允许空！");
		}
		if (mSl.length() == 0) {
			isOk=false;
			mEtSl.setError("不允许空！");
		}
		return isOk;
	}

	/**
	 * Nothing happens when external storage is not mounted. Each capture gets its own file,
	 * created empty so the camera writes into it. If creation fails, the
	 * camera is not started.
	 */
	private void takePicture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The photo directory is built under external storage and created on first use.
			save = Environment.getExternalStorageDirectory() + "/ziwoyou/"
					+ "canying";
			File direr = new File(save);
			if (!direr.exists()) {
				direr.mkdirs();
			}
			// A name based on the current time keeps earlier captures from being overwritten. The
			// delete and createNewFile calls leave an empty file for the camera to write into.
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
			intent.putExtra("autofocus", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(MyBitmap.file));
			startActivityForResult(intent, CARMEAR);
		}
	}

	private void getPicture() {
		Intent intent = new Intent(this, PhotoActivity.class);
		// Caps the album selection so the total stays at four. For example, if getCount() returns
		// 1, the album may return 3 more.
		intent.putExtra("count", 4 - myBitmap.getCount());
		startActivityForResult(intent, PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that setView can restore the chosen images after the screen is re-created, as
		// long as the static lists are still there.
		outState.putSerializable("myBitmap", myBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tile whose bitmap is the very same object as MyBitmap.bitmap opens the photo-source
		// popup. Any other tile opens the full-screen preview at that position.
		if (MyBitmap.bitmapList.get(position) == MyBitmap.bitmap) {
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		} else {
			Intent intent = new Intent(this, ShowImageActivity.class);
			intent.putExtra("myBitmap", myBitmap);
			intent.putExtra("type", 1);
			intent.putExtra("pos", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO:
			// A null intent means the album screen returned nothing, so the grid is left
			// unchanged.
			if (data != null) {
				bitmapPath = data.getStringArrayListExtra("bitmapPath");
				ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
				for (String path : bitmapPath) {
					Bitmap bitmap = ImageUtil.getimage(path);
					// Bitmaps that fail to decode are skipped and get no path, so only decoded
					// images add entries to MyBitmap.path and to the list given to myBitmap.
					if (bitmap != null) {
						bitmapList.add(bitmap);
						// A compressed copy in the cache is what doPostSp uploads; the album's
						// own file stays as it is.
						File file = new File(getCacheDir(), "item" + System.currentTimeMillis() + "_" + bitmapList.size() + ".jpg");
						ImageUtil.compressBmpToFile(bitmap, file, 500);
						MyBitmap.path.add(file.getPath());
					}
				}
				myBitmap.addBitmap(bitmapList);
				mAdapter.refresh(myBitmap);
			}
			break;
		case CARMEAR:
			// The file is gone when the screen was re-created meanwhile, and a shot that cannot be
			// read is skipped.
			if (resultCode == RESULT_OK && MyBitmap.file != null) {
				Bitmap bitmap = ImageUtil
						.getimage(MyBitmap.file.getPath());
				if (bitmap != null) {
					myBitmap.addBitmap(bitmap);
					// The captured shot is compressed back into its own file, so that file's path
					// is what the upload sends.
					ImageUtil.compressBmpToFile(bitmap, new File(MyBitmap.file.getPath()), 500);
					MyBitmap.path.add(MyBitmap.file.getPath());
					mAdapter.refresh(myBitmap);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static fields means the next instance starts empty, and setView treats a
		// null path list as a signal to build a new MyBitmap.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		super.onDestroy();
	}

	
	/**
	 * Each path in MyBitmap.path becomes a file part. The form fields come from the values copied
	 * in onClick, the current user's uid, the shop cid and the fixed key "add".
	 */
	private void doPostSp(String url) {
		ArrayList<File> list = new ArrayList<File>();
		for (String str : MyBitmap.path) {
			list.add(new File(str));
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("title", mMc);
		map.put("cid", cid);
		map.put("key", "add");
		map.put("old_price", mYj);
		map.put("price", mXj);
		map.put("contents", mMs);
		map.put("use_scope", mFw);
		map.put("valid_date", mYxq);
		map.put("use_date", mSysj);
		map.put("use_rule", mSygz);
		map.put("nums", mSl);

		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doPostSp()", url, map.toString());

		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(
				url, "", list, map, peizhi, type, null,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						// The string "1" counts as success: the server's message is shown and the
						// screen closes. Any other value shows the message and lets the user
						// submit again.
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							finish();
						} else {
							makeToast(result.getMsg());
							mTvWc.setEnabled(true);
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doPostSp()", error.toString());
						mTvWc.setEnabled(true);
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
