/*
 * Collects the fields of a new item, its pictures and an optional location, checks them, then
 * uploads everything as one multipart request. The pictures live in MyBitmap's static state, which
 * is shared with the grid adapter. In that state, path holds the files to upload, bitmapList what
 * the grid shows, and file the pending camera shot. They are filled in onActivityResult, trimmed
 * by the grid's remove callback, read by doPostLy and cleared in onDestroy. Tapping the finish
 * button copies every EditText into the string fields and runs submit; only then does doPostLy
 * post. The location fields are filled from SelectPlaceActivity through request code 8.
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
import android.view.ViewGroup.LayoutParams;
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
import com.obrilin.ziwo.activity.SelectPlaceActivity;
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
 *添加商品（非酒店、餐饮类）
 *
 */
public class DpItemAddJinDinActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mImageBack;
	private NonScrollGridView mGridView;
	private GridAdapter mAdapter;
	private TextView mTvWc;
	private MyBitmap myBitmap;
	/**
	 * Request codes for album picking and camera capture, matched in onActivityResult.
	 */
	public static final int PHOTO = 0;
	public static final int CARMEAR = 1;
	private ArrayList<String> bitmapPath;
	/**
	 * Directory for camera shots, set in takePicture.
	 */
	private String save;
	private PopupWindow pop;
	private View parentView;
	private EditText mEtMs;
	private EditText mEtMc;
	private EditText mEtYj;
	private EditText mEtXj;
	private EditText mEtMan;
	private EditText mEtJian;
	private EditText mEtYyfs;
	private EditText mEtFybh;
	private EditText mEtZytz;
	private EditText mEtWxtx;
	private String mMc;
	private String mMs;
	private String mYj;
	private String mXj;
	private String mMan;
	private String mJian;
	private String mYyfs;
	private String mFybh;
	private String mZytz;
	private String mWxtx;
	private EditText mEtSl;
	private String mSl;
	private EditText mEtDt;
	private String mdd;
	private EditText mEtSf;
	private EditText mEtCity;
	private EditText mEtPlace;
	private String mSf;
	private String mCity;
	private String mPlace;
	private String mEtj;
	private EditText mEtEtj;
	private String cid;
	/**
	 * Coordinates from the place picker; they stay 0.0 when no place was picked.
	 */
	private double mX;
	private double mY;
	private String TAG = "DpItemAddJinDinActivity";
	private String[] peizhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_dp_item_add_jin_din, null);
		setContentView(parentView);
		// getExtras() must not be null here, because the screen expects the cid extra that
		// DpAddItemActivity puts in.
		cid = getIntent().getExtras().getString("cid");
		initView();
		setView(savedInstanceState);
		initPopWindow();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mGridView = (NonScrollGridView) findViewById(R.id.gridview);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		mEtEtj = (EditText) findViewById(R.id.et_etp);
		mEtMs = (EditText) findViewById(R.id.et_spms);
		mEtMc = (EditText) findViewById(R.id.et_spmc);
		mEtYj = (EditText) findViewById(R.id.et_spjg);
		mEtXj = (EditText) findViewById(R.id.et_spkc);
		mEtMan = (EditText) findViewById(R.id.et_man);
		mEtJian = (EditText) findViewById(R.id.et_jian);
		mEtYyfs = (EditText) findViewById(R.id.et_yyfs);
		mEtFybh = (EditText) findViewById(R.id.et_fybh);
		mEtZytz = (EditText) findViewById(R.id.et_zytz);
		mEtWxtx = (EditText) findViewById(R.id.et_wxtx);
		mEtSl = (EditText) findViewById(R.id.et_ps);
		mEtSf = (EditText) findViewById(R.id.et_sf);
		mEtCity = (EditText) findViewById(R.id.et_city);
		mEtDt = (EditText) findViewById(R.id.et_sjwz);
		mEtPlace = (EditText) findViewById(R.id.et_xxdz);
		// Only these ten fields get setWatch; the stock, extra price and location fields do not.
		setWatch(mEtMs);
		setWatch(mEtMc);
		setWatch(mEtYj);
		setWatch(mEtXj);
		setWatch(mEtMan);
		setWatch(mEtJian);
		setWatch(mEtYyfs);
		setWatch(mEtFybh);
		setWatch(mEtZytz);
		setWatch(mEtWxtx);
	}

	private void setView(Bundle savedInstanceState) {
		mTvWc.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		// onDestroy cleared MyBitmap's static lists, so a re-created screen starts them again too;
		// the state saved in onSaveInstanceState is used only while they are still there.
		if (savedInstanceState == null || MyBitmap.path == null) {
			// The same 4 appears in getPicture, where the number of pictures still free is 4 minus
			// getCount().
			myBitmap = new MyBitmap(this, 4);
		} else
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
		mAdapter = new GridAdapter(this, myBitmap);
		mAdapter.setListener(new GridAdapter.GridAdapterClickListener() {

			@Override
			public void onGridClickListener(int pos) {
				myBitmap.removeBitmap(pos);
				// path is kept in the reverse order of the grid: with three paths, grid position 0
				// removes index 2 and position 2 removes index 0.
				MyBitmap.path.remove(MyBitmap.path.size() - 1 - pos);
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mEtDt.setOnClickListener(this);
	}

	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		TextView btnTakePhoto = (TextView) view.findViewById(R.id.item_popupwindows_camera);
		TextView btnAblum = (TextView) view.findViewById(R.id.item_popupwindows_Photo);
		TextView btnCancle = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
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
		case R.id.et_sjwz:
			// Reuses the intent that opened this screen, so its extras, such as cid, go along to
			// SelectPlaceActivity; the answer comes back under request code 8.
			startActivityForResult(getIntent().setClass(this, SelectPlaceActivity.class), 8);
			break;
		case R.id.tv_wc:
			mMc = mEtMc.getText().toString();
			mXj = mEtXj.getText().toString();
			mYj = mEtYj.getText().toString();
			mEtj = mEtEtj.getText().toString();
			mMs = mEtMs.getText().toString();
			mMan = mEtMan.getText().toString();
			mJian = mEtJian.getText().toString();
			mYyfs = mEtYyfs.getText().toString();
			mFybh = mEtFybh.getText().toString();
			mZytz = mEtZytz.getText().toString();
			mWxtx = mEtWxtx.getText().toString();
			mSl = mEtSl.getText().toString();
			mdd = mEtDt.getText().toString();
			mSf = mEtSf.getText().toString();
			mCity = mEtCity.getText().toString();
			mPlace = mEtPlace.getText().toString();
			// submit checks only the copied strings, and pictures are checked separately. The
			// finish button stays disabled until an upload listener enables it again, so a second
			// tap cannot send the item twice.
			if (submit()) {
				if (MyBitmap.path.size() > 0) {
					showProgressDialog("上传中...");
					mTvWc.setEnabled(false);
					doPostLy("http://shop.example/json/user_shop_goods.php?");
				} else
					makeToast("至少上传一张图片");
			} else
				makeToast("请检查输入！");
			break;
		// A tap on the popup's own background closes it, like cancel.
		case R.id.parent:
			pop.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			break;
		// The popup closes right after the camera or album is launched; takePicture starts nothing
		// when external storage is not mounted.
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
	 * Every rule runs even after an earlier one fails, so all empty fields get their error mark at
	 * once; the result is false if any rule failed.
	 */
	private boolean submit() {
		boolean isOk = true;
		if (mMc.length() == 0) {
			isOk = false;
			mEtMc.setError("不允许空！");
		}
		if (mXj.length() == 0) {
			isOk = false;
			mEtXj.setError("不允许空！");
		}
		if (mYj.length() == 0) {
			isOk = false;
			mEtYj.setError("不允许空！");
		}
		if (mMs.length() == 0) {
			isOk = false;
			mEtMs.setError("不允许空！");
		}
		// Full price and cut go together: both empty passes, and either one alone fails. With both
		// given, the full price must not be below the cut, e.g. 100 and 20 passes, 100 and 120
		// fails.
		if (mMan.length() > 0) {
			if (mJian.length() > 0) {
				try {
					if (Double.parseDouble(mMan) < Double.parseDouble(mJian)) {
						isOk = false;
						makeToast("满减金额必须小于消费金额");
					}
				} catch (NumberFormatException e) {
					// a lone "." or other text that is no amount
					isOk = false;
					makeToast("满减金额格式不对");
				}
			} else {
				isOk = false;
				mEtJian.setError("不允许空！");
			}

		}
		if (mJian.length() > 0) {
			if (mMan.length() == 0) {
				isOk = false;
				mEtMan.setError("不允许空！");
			}

		}
		if (mYyfs.length() == 0) {
			isOk = false;
			mEtYyfs.setError("不允许空！");
		}
		if (mFybh.length() == 0) {
			isOk = false;
			mEtFybh.setError("不允许空！");
		}
		if (mZytz.length() == 0) {
			isOk = false;
			mEtZytz.setError("不允许空！");
		}
		if (mWxtx.length() == 0) {
			isOk = false;
			mEtWxtx.setError("不允许空！");
		}
		if (mSl.length() == 0) {
			isOk = false;
			mEtSl.setError("不允许空！");
		}

		// Location is all or nothing: once any of the four location fields has text, all four
		// must, so a province alone fails with a toast.
		if (mdd.length() != 0 || mSf.length() != 0 || mCity.length() != 0 || mPlace.length() != 0) {
			if (mdd.length() > 0 && mSf.length() > 0 && mCity.length() > 0 && mPlace.length() > 0) {

			} else {
				isOk = false;
				makeToast("如需上传位置，请填写完整！");
			}
		}
		return isOk;
	}

	private void takePicture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			save = Environment.getExternalStorageDirectory() + "/shopapp/lvyou";
			File direr = new File(save);
			if (!direr.exists())
				direr.mkdirs();
			// Each capture gets its own file, created empty first, so the camera writes into it.
			MyBitmap.file = new File(save, System.currentTimeMillis() + ".jpg");
			// Deleting and then creating leaves an empty file at the path handed to the camera; if
			// creation fails, no capture starts.
			MyBitmap.file.delete();
			if (!MyBitmap.file.exists())
				try {
					MyBitmap.file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("autofocus", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyBitmap.file));
			startActivityForResult(intent, CARMEAR);
		}
	}

	private void getPicture() {
		Intent intent = new Intent(this, PhotoActivity.class);
		// Passes how many more pictures may be chosen; e.g. with getCount() giving 1,
		// PhotoActivity may pick 3.
		intent.putExtra("count", 4 - myBitmap.getCount());
		startActivityForResult(intent, PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in setView, but only while MyBitmap.path is still set.
		outState.putSerializable("myBitmap", myBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tile that is the same object as MyBitmap.bitmap opens the camera/album popup; any
		// other tile opens ShowImageActivity at that position with type 1.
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
		Bitmap bitmap = null;
		switch (requestCode) {
		case PHOTO:
			if (data != null) {
				bitmapPath = data.getStringArrayListExtra("bitmapPath");
				ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
				// Paths that fail to decode are skipped, so they are neither shown nor uploaded.
				// Each decoded picture is compressed into a copy in the cache, which is queued for
				// upload; the album's own file stays as it is.
				for (String path : bitmapPath) {
					bitmap = ImageUtil.getimage(path);
					if (bitmap != null) {
						bitmapList.add(bitmap);
						// The running count follows the timestamp, so pictures decoded within the
						// same millisecond still get different names, ending in _1, _2 and so on.
						File file = new File(getCacheDir(), "item" + System.currentTimeMillis() + "_" + bitmapList.size() + ".jpg");
						ImageUtil.compressBmpToFile(bitmap, file, 500);
						MyBitmap.path.add(file.getPath());
					}
				}
				// All decoded pictures reach the grid in one call after the loop.
				myBitmap.addBitmap(bitmapList);
				mAdapter.refresh(myBitmap);
			}
			break;
		case CARMEAR:
			// A cancelled capture adds nothing. The file is gone when the screen was re-created
			// meanwhile, and a shot that cannot be read is skipped.
			if (resultCode == RESULT_OK && MyBitmap.file != null) {
				bitmap = ImageUtil.getimage(MyBitmap.file.getPath());
				if (bitmap != null) {
					myBitmap.addBitmap(bitmap);
					// The shot is compressed back into its own file, so the uploaded file is the
					// compressed one.
					ImageUtil.compressBmpToFile(bitmap, new File(MyBitmap.file.getPath()), 500);
					MyBitmap.path.add(MyBitmap.file.getPath());
					mAdapter.refresh(myBitmap);
				}
			}
			break;
		case 8:
			// The full address goes into mEtDt before the 省 and 市 characters are stripped. A
			// province of 广东省 is therefore shown whole there, but it is stored, shown in mEtSf and
			// sent as 广东.
			if (resultCode == RESULT_OK && data != null) {
				mX = data.getDoubleExtra("x", 0);
				mY = data.getDoubleExtra("y", 0);
				mSf = data.getStringExtra("provice");
				mCity = data.getStringExtra("city");
				mPlace = data.getStringExtra("place");
				mEtDt.setText(mSf + mCity + mPlace);
				mSf = mSf.replace("省", "");
				mCity = mCity.replace("市", "");
				mEtSf.setText(mSf);
				mEtCity.setText(mCity);
				mEtPlace.setText(mPlace);

			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static picture state makes the next launch start empty; setView tests
		// MyBitmap.path for exactly this.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		super.onDestroy();
	}

	/**
	 * Uploads every file in MyBitmap.path in list order, together with the text fields; key is
	 * always "add" here.
	 */
	private void doPostLy(String url) {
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
		map.put("child_price", mEtj);
		map.put("contents", mMs);
		map.put("full_price", mMan);
		map.put("cut_price", mJian);
		map.put("yyfangshi", mYyfs);
		map.put("fybaohan", mFybh);
		map.put("zytongzhi", mZytz);
		map.put("wxtishi", mWxtx);
		map.put("nums", mSl);
		// Coordinates go out as plain double text, e.g. "0.0" when no place was picked.
		map.put("zb_x", mX + "");
		map.put("zb_y", mY + "");
		map.put("addr", mPlace);
		map.put("city", mCity);
		map.put("province", mSf);
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doPostLy()", url, map.toString());
		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(url, "", list, map, peizhi, type, null, new Response.Listener<BaseResult>() {

			@Override
			public void onResponse(BaseResult result) {
				// On success the screen closes after showing the server message; otherwise it
				// stays open so the user can try again. Both listeners enable the finish button
				// again and close the dialog.
				if (result.getResult().equals("1")) {
					makeToast(result.getMsg());
					finish();
				} else
					makeToast(result.getMsg());
				mTvWc.setEnabled(true);
				dismissProgressDialog();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "doPostLy()", error.toString());
				mTvWc.setEnabled(true);
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
}
