/*
 * Edits an existing shop goods listing. On creation it fetches the item's current values by id,
 * fills the form, and shows its images in a grid; the done button validates the edits and posts
 * them, with image files, as a multipart request. Image state lives mostly in MyBitmap's static
 * lists path and path1 and its static file, which are shared by the grid adapter, the grid removal
 * callback, the camera and album flows and the upload. onDestroy nulls these statics, so setView
 * rebuilds MyBitmap when they are gone. The done button stays disabled while an upload runs and is
 * re-enabled only when the upload fails.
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
import com.obrilin.ziwo.adpater.GridImageAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.JinDianItem;
import com.obrilin.ziwo.net.result.ShopEdit;
import com.obrilin.ziwo.util.MyBitmap;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DpItemEditJinDinActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Request codes checked in onActivityResult: PHOTO for the album picker and CARMEAR for the
	 * camera; the place picker uses the literal 8.
	 */
	public static final int PHOTO = 0; 
	public static final int CARMEAR = 1;
	
	private String TAG = "DpItemAddJinDinActivity";
	
	private ImageView mImageBack;
	private NonScrollGridView mGridView;
	private TextView  mTvWc;
	private EditText  mEtMc,mEtXj,mEtYj,mEtMs,mEtMan,mEtJian,mEtYyfs,mEtFybh,mEtZytz,mEtWxtx,mEtSl,mEtSf,mEtCity,mEtDt,mEtPlace,mEtEtj;
	
	private String mMc,mXj,mYj,mMs,mEtj,mMan,mJian,mYyfs,mFybh,mZytz,mWxtx,mSl,mSf,mCity,mPlace,mdd;
	
	private GridImageAdapter mAdapter;
	
	//父view
	private View parentView;
	
	/**
	 * Coordinates returned by the place picker. They stay 0 until a place is chosen, and doPostLy
	 * treats 0 as "not chosen" and sends the fetched item's coordinates instead.
	 */
	private double mX,mY;
	
	//选择图片的路径存放的list
	private ArrayList<String> bitmapPath;
	
	// 自定义PopupWindow
	private PopupWindow pop;
	
	//保存展示的图片
	private MyBitmap myBitmap;
	
	//保存的图片的路径
	private String save;
	
	/**
	 * Set only when getJinDianDetail succeeds; doPostLy reads its coordinates when no place was
	 * picked.
	 */
	protected JinDianItem jdItem;
	private String id;
	private String[] peizhi;
	/**
	 * Paths of images already on the server that the user removed from the grid; the list is
	 * handed to MultiPartRequest on upload.
	 */
	private ArrayList<String> old_photo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parentView = getLayoutInflater().inflate(R.layout.activity_dp_item_add_jin_din, null);
		setContentView(parentView);
		// The launching intent must carry extras with "id", or getExtras() returns null and this
		// line throws.
		id = getIntent().getExtras().getString("id");
		initView();
		setView(savedInstanceState);
		initPopWindow();
		// The detail is fetched only when validateInternet passes; otherwise the form stays empty.
		if (validateInternet()) {
			showProgressDialog(null);
			getJinDianDetail("http://travel.example/json/user_shop_goods_edit.php?");
		}
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		
		mGridView = (NonScrollGridView) findViewById(R.id.gridview);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		
		mEtEtj  = (EditText) findViewById(R.id.et_etp);
		mEtMs   = (EditText) findViewById(R.id.et_spms);
		mEtMc = (EditText) findViewById(R.id.et_spmc);
		mEtYj    = (EditText) findViewById(R.id.et_spjg);
		mEtXj    = (EditText) findViewById(R.id.et_spkc);
		mEtMan  = (EditText) findViewById(R.id.et_man);
		mEtJian  = (EditText) findViewById(R.id.et_jian);
		mEtYyfs = (EditText) findViewById(R.id.et_yyfs);
		mEtFybh = (EditText) findViewById(R.id.et_fybh);
		mEtZytz= (EditText) findViewById(R.id.et_zytz);
		mEtWxtx = (EditText) findViewById(R.id.et_wxtx);
		mEtSl    = (EditText) findViewById(R.id.et_ps);
		mEtSf    = (EditText) findViewById(R.id.et_sf);
		mEtCity  = (EditText) findViewById(R.id.et_city);
		mEtDt   = (EditText) findViewById(R.id.et_sjwz);
		mEtPlace = (EditText) findViewById(R.id.et_xxdz);
		setWatch(mEtMs);setWatch(mEtMc);setWatch(mEtYj);setWatch(mEtXj);
		setWatch(mEtMan);setWatch(mEtJian);setWatch(mEtYyfs);setWatch(mEtFybh);
		setWatch(mEtZytz);setWatch(mEtWxtx);
	}
	
	private void setView(Bundle savedInstanceState) {
		mTvWc.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		
		
		// 重建时onDestroy已清空MyBitmap的静态列表，重新建立
		if(savedInstanceState==null || MyBitmap.path==null){
			// The 4 matches the image limit used by getPicture and by the "add" placeholder rule
			// in getJinDianDetail.
			myBitmap = new MyBitmap(this,4);
		}else{
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
		}
		
		mAdapter = new GridImageAdapter(this, myBitmap);
		mAdapter.setListener(new GridImageAdapter.GridImageAdapterClickListener() {
			
			@Override
			public void onGridClickListener(int pos) {
				
				// A path containing "data/upfiles" counts as an image already on the server. It is
				// recorded in old_photo and dropped from path1, because doPostLy subtracts path1's
				// size from the path count to decide how many entries become upload files.
				if(MyBitmap.path.get(pos).contains("data/upfiles")){
					old_photo.add(MyBitmap.path.get(pos));
					MyBitmap.path1.remove(MyBitmap.path.get(pos));
				}
				
				myBitmap.removePath(pos);
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		
		mEtDt.setOnClickListener(this);
		
		old_photo = new ArrayList<String>();
	}

	// 初始化PopupWindow
	@SuppressWarnings("deprecation")
	public void initPopWindow() {

		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it on older platforms.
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
		// 实时位置
		case R.id.et_sjwz:
			// This reuses the activity's own intent, with its "id" extra, and retargets it to the
			// place picker; the result comes back under code 8.
			startActivityForResult(getIntent().setClass(this, SelectPlaceActivity.class), 8);
			break;
		case R.id.tv_wc:
			// Every field is copied into a string first, because submit and doPostLy read these
			// strings, not the views.
			mMc  = mEtMc.getText().toString();
			mXj  = mEtXj.getText().toString();
			mYj  = mEtYj.getText().toString();
			mEtj = mEtEtj.getText().toString();
			mMs  = mEtMs.getText().toString();
			mMan  = mEtMan.getText().toString();
			mJian = mEtJian.getText().toString();
			mYyfs = mEtYyfs.getText().toString();
			mFybh = mEtFybh.getText().toString();
			mZytz = mEtZytz.getText().toString();
			mWxtx = mEtWxtx.getText().toString();
			mSl = mEtSl.getText().toString();
			
			mdd  = mEtDt.getText().toString();
			mSf = mEtSf.getText().toString();
			mCity  = mEtCity.getText().toString();
			mPlace  = mEtPlace.getText().toString();
			
			// Validation runs first, then the image count is checked, and only then is the button
			// disabled, so that a second tap cannot send a duplicate upload.
			if(submit()){
				if(myBitmap.getPathCount()>0){
					showProgressDialog("上传中...");
					mTvWc.setEnabled(false);
					doPostLy("http://travel.example/json/user_shop_goods.php?");
				}else{
					makeToast("至少上传一张图片");
				}
			}else{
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

		default:
			break;
		}
	}
	
	/**
	 * No check returns early, so every bad field gets its error mark in one pass. Child price is
	 * the only text field left unchecked.
	 */
	private boolean submit(){
		boolean isOk = true;
		
		if(mMc.length() == 0){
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
		
		// Full and cut amounts must be filled together, and cut may not exceed full. For example
		// full "100" with cut "20" passes, "20" with "100" fails, and "." throws
		// NumberFormatException and fails.
		if (mMan.length() > 0) {
			if (mJian.length() > 0) {
				try {
					if(Double.parseDouble(mMan) < Double.parseDouble(mJian)){
						isOk = false;
						makeToast("满减金额必须小于消费金额");
					}
				} catch (NumberFormatException e) {
					// 单独的"."等不是金额
					isOk = false;
					makeToast("满减金额格式不对");
				}
			} else {
				isOk = false;
				mEtJian.setError("不允许空！");
			}
		}
		
		if (mJian.length() > 0 && mMan.length() == 0) {
			isOk = false;
			mEtMan.setError("不允许空！");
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
		
		// 位置信息要么全部填写，要么全部留空
		if((mdd.length() !=0 || mSf.length() !=0|| mCity.length() !=0 || mPlace.length() !=0)){
			if(mdd.length() >0 && mSf.length()>0 && mCity.length()>0 && mPlace.length()>0){
			}else{
				isOk = false;
				makeToast("如需上传位置，请填写完整！");
			}
		}
		
		return isOk;
	}
	
	/**
	 * Nothing happens unless external storage is mounted. The timestamp-named file is kept in the
	 * static MyBitmap.file so onActivityResult can add its path once the camera returns. If the
	 * file cannot be created, the camera is not launched.
	 */
	private void takePicture(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			save = Environment.getExternalStorageDirectory() + "/travelapp/lvyou";
			File dir = new File(save);
			if (!dir.exists()) {
				dir.mkdirs();
			}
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
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(MyBitmap.file));
			// 调用系统相机，返回图片
			startActivityForResult(intent, CARMEAR);
		}		
	}
	
	private void getPicture(){
		Intent intent = new Intent(this,PhotoActivity.class);
		// Caps the album picker at the slots left. For example, 3 images allow 1 more.
		intent.putExtra("count", 4-myBitmap.getPathCount());
		startActivityForResult(intent, PHOTO);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// It is restored in setView only if MyBitmap's static path list survived.
		outState.putSerializable("myBitmap", myBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the "add" placeholder cell opens the picker popup; taps on other cells do nothing
		// here.
		if(MyBitmap.path.get(position).equals("add")){
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		switch (requestCode) {
			case PHOTO:
				// data is null when the picker was cancelled.
				if (data != null) {
					bitmapPath = data.getStringArrayListExtra("bitmapPath");
					ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
					for (String path : bitmapPath) {
						myBitmap.addPath(path);
					}
					
					myBitmap.addBitmap(bitmapList);
					mAdapter.refresh(myBitmap);
				}
				break;
			case CARMEAR:
				
				// 界面重建后文件已清空
				if(resultCode==RESULT_OK && MyBitmap.file!=null){
					myBitmap.addPath(MyBitmap.file.getPath());
					mAdapter.refresh(myBitmap);
				}
				break;
			case 8:
				if (resultCode == RESULT_OK && data != null) {
					// A default of 0 keeps the "not chosen" meaning that doPostLy tests.
					mX = data.getDoubleExtra("x", 0);
					mY = data.getDoubleExtra("y", 0);
					mSf = data.getStringExtra("provice");
					mCity= data.getStringExtra("city");
					mPlace = data.getStringExtra("place");
					// The combined field shows the full address before the province and city
					// suffix characters are stripped for the separate fields.
					mEtDt.setText(mSf+mCity+mPlace);
					mSf = mSf.replace("省","");
					mCity = mCity.replace("市","");
					
					mEtSf.setText(mSf);
					mEtCity.setText(mCity);
					mEtPlace.setText(mPlace);
				}
				break;
			default:
				break;
		
		
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// The statics are cleared so the next instance starts empty; setView checks path for null
		// to detect this.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		MyBitmap.path1 = null;
		super.onDestroy();
	}
	
	
	private void doPostLy(String url) {
		ArrayList<File> list = new ArrayList<File>();
		// The number of files equals the path count minus path1's size, taken from the start of
		// path. For example, 3 paths with 1 entry in path1 give files for the first 2.
		for (int i = 0; i < myBitmap.getPathCount()-MyBitmap.path1.size(); i++) {
			list.add(new File(MyBitmap.path.get(i)));
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Constant.mUser must be set, or getUid() throws.
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("title", mMc);
		map.put("key", "edit");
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

		// If no place was picked, jdItem must already be loaded, because its coordinates are sent.
		if (mX == 0) {
			map.put("zb_x", jdItem.getZb_x());
			map.put("zb_y", jdItem.getZb_y());
		} else {
			map.put("zb_x", mX + "");
			map.put("zb_y", mY + "");
		}
		map.put("addr", mPlace);
		map.put("city", mCity);
		map.put("province", mSf);
		

		Type type = new TypeToken<BaseResult>(){}.getType();
		ShowVolleyRequestLog(TAG, "doPostLy()", url, map.toString());
		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(url, "", list, map, peizhi, type,old_photo,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						// The result code "1" means success and closes the editor. Any other code
						// shows the server message and re-enables the button. The progress dialog
						// closes in both cases.
						if(result.getResult().equals("1")){
							makeToast(result.getMsg());
							finish();
						}else{
							makeToast(result.getMsg());
							mTvWc.setEnabled(true);
						}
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

	
	/**
	 * Fetches the item by uid and id and fills every form field from the result.
	 */
	private void getJinDianDetail(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		Type type = new TypeToken<BaseResult<ShopEdit<JinDianItem>>>(){}.getType();
		ShowVolleyRequestLog(TAG, "getJinDianDetail()", url, map.toString());
		PostJsonRequest<BaseResult<ShopEdit<JinDianItem>>> request = new PostJsonRequest<BaseResult<ShopEdit<JinDianItem>>>(url, type,map,
				new Response.Listener<BaseResult<ShopEdit<JinDianItem>>>() {
					@Override
					public void onResponse(BaseResult<ShopEdit<JinDianItem>> result) {
						if(result.getResult().equals("1")){
							jdItem = result.getD().getGoodsEdit();
							mEtMc.setText(jdItem.getTitle());
							mEtYj.setText(jdItem.getOld_price());
							mEtXj.setText(jdItem.getPrice());
							mEtEtj.setText(jdItem.getChild_price());
							mEtMs.setText(jdItem.getContents());
							mEtMan.setText(jdItem.getFull_price());
							mEtJian.setText(jdItem.getCut_price());
							
							mEtYyfs.setText(jdItem.getYyfangshi());
							mEtFybh.setText(jdItem.getFybaohan());
							mEtZytz.setText(jdItem.getZytongzhi());
							mEtWxtx.setText(jdItem.getWxtishi());
							mEtSl.setText(jdItem.getNums());
							mEtSf.setText(jdItem.getProvince());
							mEtCity.setText(jdItem.getCity());
							// The address fills both the combined location field and the detail
							// field.
							mEtDt.setText(jdItem.getAddr());
							mEtPlace.setText(jdItem.getAddr());
							
							
							
							// The fetched images are added, path1 is appended to path, and then
							// the "add" placeholder is appended while fewer than 4 entries exist.
							// For example, 2 images give 3 grid cells, the last being "add".
							myBitmap.addPath(jdItem.getImages());
							MyBitmap.path.addAll(MyBitmap.path1);
							if (MyBitmap.path.size() < 4)
								MyBitmap.path.add("add");

							mAdapter.refresh(myBitmap);
						}else{
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getJinDianDetail()", error.toString());
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);
	}
}
