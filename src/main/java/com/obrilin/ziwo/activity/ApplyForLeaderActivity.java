/*
 * Runs a form for applying to become a guide: text fields, a gender choice, a location picked on
 * another screen and five photos, each taken with the camera or picked from the gallery. The
 * photos live in the shared static array ImageUtil.MFile. creatFile creates five empty files,
 * onActivityResult writes each chosen photo into its slot, submit treats an empty file as a
 * missing photo, and doSaveLeaderApply uploads all five with the form fields as one multipart
 * request. The field flag (0 to 4) carries the chosen slot from the photo tap to the popup's
 * camera or gallery button, and onDestroy clears the shared array.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.util.DataCleanUtil;
import com.obrilin.ziwo.util.ImageUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 申请成为领队/导游
 *
 */
public class ApplyForLeaderActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The views map in order to MFile slots 0 to 4: head photo, ID card front, ID card back, and
	 * two guide certificate photos.
	 */
	private ImageView mPhoto1, mPhoto2, mPhoto3, mPhoto4, mPhoto5;
	/**
	 * Gallery request codes, indexed by flag: flag 2 gives code 7. They sit 5 above the camera
	 * codes (0 to 4), so onActivityResult can tell which source and which slot a result belongs
	 * to.
	 */
	private int[] photo = new int[]{5,6,7,8,9};
	private TextView mTvSlt, mTvTj;//实例图，提交申请
	private PopupWindow pop;
	private RadioButton mRbBoy, mRbGirl;
	private ImageView mImageBack;
	private EditText mEtName, mEtJj, mEtId, mEtDyId, mEtCity, mEtPro, mEtXxdz, mEtLxdh, mEtLxsj;//昵称，自我简介，身份证号，导游证号，城市，所属各省，详细地址，联系电话，联系手机
	private EditText mEtSjWz, mEtAge;//手机位置
	/**
	 * Coordinates returned by the location picker and sent as zb_x/zb_y. If no location was picked
	 * they stay 0 and are sent as "0.0".
	 */
	private double x, y;
	/**
	 * Stays empty until a radio button is found checked on submit, and submit rejects it while
	 * empty.
	 */
	private String sex = "";//性别
	private LinearLayout ll_popup;
	private View parentView;
	/**
	 * Slot index 0 to 4 set by each photo tap. The popup buttons read it later, so a photo tap
	 * must come before camera or album.
	 */
	private int flag = 0;//标记上传图片的时候判断当前是为哪一个图片添加图片
	//获取用户输入的各项数据
	private String name,jj,id,dyid,city,sf,place,lxdh,sj,age; 
	private String TAG = "ApplyForLeaderActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so it can serve as the anchor for pop.showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_apply_for_leader, null);
		setContentView(parentView);
		initView();
		initPopWindow();
	}
	private void initView(){
		mTvSlt = (TextView) findViewById(R.id.tv_slt);//查看实例图
		mTvSlt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		mEtAge = (EditText) findViewById(R.id.et_sr);//输入年龄
		mTvTj = (TextView) findViewById(R.id.tv_tjsq);//提交申请
		
		mRbGirl = (RadioButton) findViewById(R.id.rb_gril);
		mRbBoy = (RadioButton) findViewById(R.id.rb_boy);
		mEtName = (EditText) findViewById(R.id.et_nicheng);//昵称
		mEtJj = (EditText) findViewById(R.id.et_ms);//自我简介
		mEtId = (EditText) findViewById(R.id.et_yyzz);//身份证号
		mEtDyId = (EditText) findViewById(R.id.et_dyz);//导游证号
		mEtSjWz = (EditText) findViewById(R.id.et_sjwz);//手机位置
		mEtPro = (EditText) findViewById(R.id.et_sf);//所属省份
		mEtCity = (EditText) findViewById(R.id.et_city);//城市
		mEtXxdz = (EditText) findViewById(R.id.et_xxdz);//详细地址
		mEtLxdh = (EditText) findViewById(R.id.et_lxdh);//联系电话
		mEtLxsj = (EditText) findViewById(R.id.et_lxsj);//联系手机
		mPhoto1 = (ImageView) findViewById(R.id.image_user_logo);//导游头像
		mPhoto2 = (ImageView) findViewById(R.id.img_add_id);//身份证正面照片
		mPhoto3 = (ImageView) findViewById(R.id.img_add_idback);//身份证反面照片
		mPhoto4 = (ImageView) findViewById(R.id.img_dy_id);//导游证书照片
		mPhoto5 = (ImageView) findViewById(R.id.img_dy_back);//导游证书照片
		mImageBack = (ImageView) findViewById(R.id.image_back);
		// setView calls creatFile, so the five slot files exist before any photo can be tapped.
		setView();
		// Each call to initPopWindow builds a new PopupWindow and replaces pop, so the one built
		// last is the one shown.
		initPopWindow();
	}
	private void setView(){
		creatFile();
		mTvTj.setOnClickListener(this);//提交申请
		mEtSjWz.setOnClickListener(this);//手机位置
		mTvTj.setOnClickListener(this);//提交申请
		mPhoto1.setOnClickListener(this);//照片
		mPhoto2.setOnClickListener(this);//身份证照片
		mPhoto3.setOnClickListener(this);//身份证反面照片
		mPhoto4.setOnClickListener(this);//导游证照片
		mPhoto5.setOnClickListener(this);//导游证照片
		mImageBack.setOnClickListener(this);
		mTvSlt.setOnClickListener(this);//查看实例图片
	}
	
	/**
	 * Builds the bottom popup with camera, album and cancel buttons plus its background layout;
	 * every click is routed to onClick, where tapping the background or cancel dismisses it.
	 */
	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows,null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup close it.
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
		// Used only by the location case.
		Intent intent = new Intent();
		// Set only by the photo cases, so the soft keyboard is hidden just when the photo popup
		// opens.
		View view = null;
		switch (v.getId()) {
		case R.id.image_back://返回按钮
			finish();
			break;
		case R.id.tv_slt://查看实例图
			activityStart(ShiLiTuActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		case R.id.img_add_id://身份证正面照片
			view = getWindow().peekDecorView();
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			flag = 1;
			break;
		case R.id.img_add_idback://身份证反面照片
			view = getWindow().peekDecorView();
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			flag = 2;
			break;
		case R.id.et_sjwz://手机位置	
			intent.setClass(this, SelectPlaceActivity.class);
			// Request code 10 brings back coordinates, province, city and address, which
			// onActivityResult spreads into the form.
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_tjsq://提交申请
			
			name = mEtName.getText().toString();//昵称
			jj = mEtJj.getText().toString();//自我简介
			id = mEtId.getText().toString();//身份证号
			dyid = mEtDyId.getText().toString();//导游证号
			city = mEtCity.getText().toString();//城市
			sf = mEtPro.getText().toString();//省份
			place = mEtXxdz.getText().toString();//详细地址
			lxdh = mEtLxdh.getText().toString();//联系电话
			sj = mEtLxsj.getText().toString();//手机
			age = mEtAge.getText().toString();
			// If neither button is checked, sex keeps its earlier value, which is "" on the first
			// submit.
			if(mRbBoy.isChecked()){
				sex = "男";
			}else if(mRbGirl.isChecked()){
				sex = "女";
			}
			// submit marks every bad field at once, not just the first one.
			if(submit()){//验证数据
				showProgressDialog("上传中...");
				doSaveLeaderApply("https://api.example/json/user_reg_shop.php?");
				//禁用按钮，防止用户重复上传
				mTvTj.setEnabled(false);
				mTvTj.setBackgroundResource(R.drawable.rounded_rectangle2);
			}else{
				makeToast("输入有误，请检查输入数据！");
			}
			break;
		case R.id.image_user_logo://头像点击事件：展示弹窗，选择图片路径
			view = getWindow().peekDecorView();
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			flag = 0;
			break;
		case R.id.img_dy_id://导游证正面认证照片
			view = getWindow().peekDecorView();
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			flag = 3;
			break;
		case R.id.img_dy_back://导游证反面认证照片
			view = getWindow().peekDecorView();
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			flag = 4;
			break;
		case R.id.parent://弹窗
			pop.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			//调用相机，没有存储卡时无处存放照片
			if (ImageUtil.MFile[flag] == null) {
				makeToast("没有存储卡，无法拍照");
			} else {
				// The camera's request code equals the slot index, and the photo is written
				// straight into that slot's file.
				takePicture(ImageUtil.MFile[flag], flag);
			}
			pop.dismiss();
			break;
		case R.id.item_popupwindows_Photo://打开相册
			// For example, flag 0 starts the gallery with code 5, which onActivityResult maps back
			// to slot 0.
			getPicture(photo[flag]);
			pop.dismiss();
			break;

		default:
			break;
		}
		//	弹出选图窗口时隐藏软键盘
		if(view != null){
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
	}
	/**
	 * 判断sd卡是否存在，并新建五个文件
	 */
	private void creatFile() {
		String state = Environment.getExternalStorageState();
		// 判断sdCard是否存在
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 证件照片只存在应用自己的目录，其他应用读不到
			String save = getExternalFilesDir(null) + "/daoyou";
			// 创建文件夹
			File direr = new File(save);
			if (!direr.exists()) {
				direr.mkdirs();
			}
			// A fresh five-slot array replaces any earlier one on every call.
			ImageUtil.MFile = new File[5];
			for (int i=0;i<5;i++) {
				ImageUtil.MFile[i] = new File(save, "guider"+(i+1)+".jpg");
				// Deleting and then recreating leaves each slot as an empty file. That way a photo
				// left over from an earlier run cannot pass submit's zero-size check.
				ImageUtil.MFile[i].delete();
				if (!ImageUtil.MFile[i].exists()) {
					try {
						ImageUtil.MFile[i].createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						// Returning here leaves the later slots null, which the camera button and
						// submit treat as unavailable.
						return;
					}
				}
			}
		} else {
			// 没有存储卡：文件为空，拍照和提交时提示
			ImageUtil.MFile = new File[5];
		}
	}
	
	/**
	 * 调系统的拍照功能
	 * 
	 * @param file
	 */
	private void takePicture(File file, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("autofocus", true); // 自动对焦
		// With EXTRA_OUTPUT set, the camera writes the full image to the file, so the camera cases
		// below read the file and not the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, requestCode);
	}
	/**
	 * 获取相册图片路径
	 */
	private void getPicture(int requestCode) {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, requestCode);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;
		Uri uri = null;
		String imagePath = null;
		switch (requestCode) {
		// Camera results (codes 0 to 4): the image is decoded from the slot file, written back
		// into the same file through compressBmpToFile, then previewed. A cancelled capture
		// changes nothing.
		case 0:
			if(resultCode == RESULT_OK){
				if(ImageUtil.MFile[0] != null){
					photo = ImageUtil.getimage(ImageUtil.MFile[0].getPath());
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[0], 800);
					mPhoto1.setImageBitmap(photo);
				}
			}
			break;
		case 1:
			if(resultCode == RESULT_OK){
				if(ImageUtil.MFile[1] != null){
					photo = ImageUtil.getimage(ImageUtil.MFile[1].getPath());
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[1], 800);
					mPhoto2.setImageBitmap(photo);
				}
			}
			break;
		case 2:
			if(resultCode == RESULT_OK){
				if(ImageUtil.MFile[2] != null){
					photo = ImageUtil.getimage(ImageUtil.MFile[2].getPath());
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[2], 800);
					mPhoto3.setImageBitmap(photo);
				}
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				if(ImageUtil.MFile[3] != null){
					photo = ImageUtil.getimage(ImageUtil.MFile[3].getPath());
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[3], 800);
					mPhoto4.setImageBitmap(photo);
				}
			}
			break;
		case 4:
			if(resultCode == RESULT_OK){
				if(ImageUtil.MFile[4] != null){
					photo = ImageUtil.getimage(ImageUtil.MFile[4].getPath());
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[4], 800);
					mPhoto5.setImageBitmap(photo);
				}
			}
			break;
		// Gallery results (codes 5 to 9, slot = code − 5): the content Uri is resolved to a path
		// and decoded, and the image is previewed. It is then compressed into the slot file, so
		// the upload sends the app's copy and not the original. A failed path or decode leaves the
		// slot untouched.
		case 5:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null) {
					imagePath = ImageUtil.getPathFromUri(this, uri);
					if (imagePath == null) {
						break;
					}
					photo = ImageUtil.getimage(imagePath);
					if (photo == null) {
						break;
					}
					mPhoto1.setImageBitmap(photo);
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[0], 800);
				}
			}
			break;
		case 6:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null) {
					imagePath = ImageUtil.getPathFromUri(this, uri);
					if (imagePath == null) {
						break;
					}
					photo = ImageUtil.getimage(imagePath);
					if (photo == null) {
						break;
					}
					mPhoto2.setImageBitmap(photo);
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[1], 800);
				}
			}
			
			break;
		case 7:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null) {
					imagePath = ImageUtil.getPathFromUri(this, uri);
					if (imagePath == null) {
						break;
					}
					photo = ImageUtil.getimage(imagePath);
					if (photo == null) {
						break;
					}
					mPhoto3.setImageBitmap(photo);
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[2], 800);
				}
			}
			break;
		case 8:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null) {
					imagePath = ImageUtil.getPathFromUri(this, uri);
					if (imagePath == null) {
						break;
					}
					photo = ImageUtil.getimage(imagePath);
					if (photo == null) {
						break;
					}
					mPhoto4.setImageBitmap(photo);
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[3], 800);
				}
			}
			
			break;
		case 9:
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null) {
					imagePath = ImageUtil.getPathFromUri(this, uri);
					if (imagePath == null) {
						break;
					}
					photo = ImageUtil.getimage(imagePath);
					if (photo == null) {
						break;
					}
					mPhoto5.setImageBitmap(photo);
					ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[4], 800);
				}
			}
			break;
		// The combined location field keeps the suffixes, while the province and city fields strip
		// them. For example, "广东省" is shown as "广东" in the province field.
		case 10:
			if(resultCode == RESULT_OK  && data != null){
				x = data.getDoubleExtra("x", 0);
				y = data.getDoubleExtra("y", 0);
				sf = data.getStringExtra("provice");
				city = data.getStringExtra("city");
				place = data.getStringExtra("place");
				mEtSjWz.setText(sf + city + place);
				sf = sf.replace("省", "");
				city = city.replace("市", "");
				mEtPro.setText(sf);
				mEtCity.setText(city);
				mEtXxdz.setText(place);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next creatFile call rebuilds the array.
		ImageUtil.MFile = null;
	}
	/**
	 * 判断用户输入数据是否完整或有误
	 * @return
	 */
	private boolean submit(){
		// No early return, so every empty field gets its error marker and toast in one pass.
		boolean isOk = true;
		if(name.length() == 0){
			mEtName.setError("不允许空！");
			isOk = false;
		}
		if(jj.length() == 0){
			mEtJj.setError("不允许空！");
			isOk = false;
		}
		if(id.length() == 0){
			mEtId.setError("不允许空！");
			isOk = false;
		}
		if(dyid.length() == 0){
			mEtDyId.setError("不允许空！");
			isOk = false;
		}
		if(city.length() == 0){
			mEtCity.setError("不允许空！");
			isOk = false;
		}
		if(sf.length() == 0){
			mEtPro.setError("不允许空！");
			isOk = false;
		}
		if(place.length() == 0){
			mEtXxdz.setError("不允许空！");
			isOk = false;
		}
		if(sj.length() == 0){
			mEtLxsj.setError("不允许空！");
			isOk = false;
		}
		if(sex.length() == 0){
			isOk = false;
			makeToast("性别没有选择");
		}
		if(age.length() == 0){
			isOk = false;
			mEtAge.setError("不允许空！");
		}
		// A size of zero means the file is still the empty one from creatFile, so no photo was
		// stored in that slot.
		if(ImageUtil.MFile[0] == null || DataCleanUtil.getFolderSize(ImageUtil.MFile[0]) == 0){
			makeToast("导游头像没有添加！");
			isOk = false;
		}
		if(ImageUtil.MFile[1] == null || DataCleanUtil.getFolderSize(ImageUtil.MFile [1]) == 0){
			makeToast("身份证正面图片没有添加！");
			isOk = false;
		}if(ImageUtil.MFile[2] == null || DataCleanUtil.getFolderSize(ImageUtil.MFile[2]) == 0){
			makeToast("身份证反面图片没有添加！");
			isOk = false;
		}
		if(ImageUtil.MFile[3] == null || DataCleanUtil.getFolderSize(ImageUtil.MFile[3]) == 0){
			makeToast("导游图片没有添加！");
			isOk = false;
		}
		if(ImageUtil.MFile[4] == null || DataCleanUtil.getFolderSize(ImageUtil.MFile[4]) == 0){
			makeToast("导游图片没有添加！");
			isOk = false;
		}
		return isOk;
	}
	/**
	 * 请求网络保存导游信息，之后跳转界面
	 * @param url
	 */
	private void doSaveLeaderApply(String url){

		// The files are added in slot order 0 to 4.
		ArrayList<File> list = new ArrayList<File>();
		list.add(ImageUtil.MFile[0]);
		list.add(ImageUtil.MFile[1]);
		list.add(ImageUtil.MFile[2]);
		list.add(ImageUtil.MFile[3]);
		list.add(ImageUtil.MFile[4]);
		
		HashMap<String, String> map = new HashMap<String, String>();
		//如果更改了网络接口，请更改下面方法的对应参数
		map.put("uid", Constant.mUser.getUid());
		map.put("realname", name);
		map.put("gender", sex);
		map.put("age", age);
		map.put("phone", lxdh);
		map.put("mobile", sj);
		map.put("intro", jj);
		map.put("idcard_number", id);
		map.put("guide_number", dyid);
		map.put("province", sf);
		map.put("city", city);
		map.put("zb_x", ""+x);
		map.put("zb_y", ""+y);
		map.put("addr", place);
		map.put("key", "guide");
		// Gson target type for parsing the server reply into BaseResult.
		Type type = new TypeToken<BaseResult>(){}.getType();
		ShowVolleyRequestLog(TAG, "doSaveLeaderApply()", url, map.toString());
		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(url, "", list, map, type, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				// A result of "1" means the application was accepted. The user is shown the
				// message, taken to the review screen and the local shop state is set to "0". Any
				// other value shows the server message and enables the button again.
				if(result.getResult().equals("1")){
					makeToast(result.getMsg());
					activityStart(ShenHeActivity.class, null);
					finish();
					//申请已提交
					Constant.mUser.setShop_state("0");
				}else{
					makeToast(result.getMsg());
					mTvTj.setEnabled(true);
					mTvTj.setBackgroundResource(R.drawable.bg_rounded);
				}
				// Runs in both branches, so the dialog shown before the upload is always closed on
				// a reply.
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only logs and restores the button, so the user sees no
				// message.
				ShowVolleyErrorLog(TAG, "doSaveLeaderApply()", error.toString());
				mTvTj.setEnabled(true);
				mTvTj.setBackgroundResource(R.drawable.bg_rounded);
				dismissProgressDialog();
			}
		});
		
		// The request is queued here, and both listeners run when it completes.
		VolleyUtil.addRequest(request);
	}
}
