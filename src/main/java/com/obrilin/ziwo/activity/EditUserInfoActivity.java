/*
 * Edits the logged-in user's profile and avatar. onResume fills the form from Constant.mUser, and
 * the birthday picker writes a checked date into its text view. The save button copies
 * Constant.mUser, applies the form to the copy and posts it, and the copy becomes the global user
 * only when the server answers "1". An avatar change runs the camera or gallery, then the system
 * crop action, then a multipart upload of the file held in the static ImageUtil.logoFile;
 * creatFile prepares that file and onDestroy clears it. Mobile and email are changed on
 * ChangePayPassActivity, which is told which one by a "flag" extra of 1 or 2.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Login;
import com.obrilin.ziwo.net.result.User;
import com.obrilin.ziwo.net.result.UserLogo;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.util.ImageUtil;
import com.obrilin.ziwo.widget.CircleImageView;
import com.obrilin.ziwo.widget.CustomDatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImageBack;
	private CircleImageView mLogoView;
	private TextView mTvBirthday, mTvNc, mTvSj, mTvYx, mTvTc, mTvWc;
	private EditText mEtName, mEtDz, mEtNiCheng;
	private RadioButton mRbGirl, mRbBoy;
	private RelativeLayout mRlytChange;

	// 日期
	private Calendar cal;
	/**
	 * Initial picker date, set in setView; once a birthday has been accepted, cal is used instead
	 * when the picker is reopened.
	 */
	private int currentYear, currentMonth, currentDay;
	private Date date = null;
	private CustomDatePickerDialog mDatePickerDialog;
	private DatePickerDialog.OnDateSetListener dateListener;
	private Calendar cale;
	/**
	 * Working copy of the profile. It is Constant.mUser after setData and a Gson-made copy after a
	 * save tap, and doSave and doSaveImage read their fields from it.
	 */
	private User user;

	/**
	 * Request codes for onActivityResult; codes 3 and 4 bring a new mobile or email back in the
	 * "number" extra.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int MOBILE = 3;
	private static final int EMAIL = 4;
	/**
	 * Avatar file name inside the logo folder on external storage; creatFile recreates this file
	 * empty before each capture or pick.
	 */
	private static final String IMAGE_FILE_NAME = "mylogo.jpg";
	// 弹出框
	private LinearLayout ll_popup;
	private PopupWindow pop;
	private View parentView;

	private String TAG = "EditUserInfoActivity";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so the avatar popup can be anchored to it in showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_edit_user_info, null);
		setContentView(parentView);
		initView();
		setView();
		initPopWindow();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mLogoView = (CircleImageView) findViewById(R.id.image_user_logo);
		mTvBirthday = (TextView) findViewById(R.id.et_sr);
		mTvNc = (TextView) findViewById(R.id.et_nc);
		mEtName = (EditText) findViewById(R.id.et_xm);
		mTvSj = (TextView) findViewById(R.id.et_sjh);
		mTvYx = (TextView) findViewById(R.id.et_yx);
		mEtDz = (EditText) findViewById(R.id.et_czd);
		mRbGirl = (RadioButton) findViewById(R.id.rb_gril);
		mRbBoy = (RadioButton) findViewById(R.id.rb_boy);
		mRlytChange = (RelativeLayout) findViewById(R.id.rlyt_pass);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		mTvTc = (TextView) findViewById(R.id.tv_tcdl);
		mEtNiCheng = (EditText) findViewById(R.id.et_nicheng);
	}

	private void setView() {
		mTvSj.setOnClickListener(this);
		mTvYx.setOnClickListener(this);
		mTvTc.setOnClickListener(this);
		mRlytChange.setOnClickListener(this);
		mTvWc.setOnClickListener(this);
		mLogoView.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mTvBirthday.setOnClickListener(this);
		currentYear = 1980;
		currentMonth = 0;//从0开始,
		currentDay = 1;
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@SuppressLint("SimpleDateFormat")
			@Override public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// cale takes the picked date but keeps the current time of day. It is moved back
				// one day and compared with now. For example, picking today gives yesterday at the
				// same time, which is before now, so the date passes and the day is added back.
				cale = Calendar.getInstance();
				cale.set(year,monthOfYear,dayOfMonth);
				//让输入的时间减1天
				cale.add(Calendar.DATE, -1);
				//获取系统当前时间
				cal = Calendar.getInstance();
				//如果输入的时间早于系统当前时间
				if(cale.before(cal)){
					//让输入的时间自动加1天
					cale.add(Calendar.DATE, 1);
					//更新cale
					cal = cale;
					//更新date到textview中
					mTvBirthday.setText(new StringBuilder().append(year).append("-")
							.append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
				}else{
					// A rejected date leaves both the text view and cal as they were, so the
					// picker reopens at the last accepted date.
					makeToast("请确保生日在当前日期前    ");
				}
				
			}
		};

		// Built once with the default date; the et_sr click rebuilds it from cal after a date has
		// been accepted.
		mDatePickerDialog = new CustomDatePickerDialog(this, dateListener, currentYear, currentMonth,
				currentDay);
	}

	@Override protected void onResume() {
		super.onResume();
		// Runs on every return to the page, including returns from the camera, gallery, crop and
		// mobile or email screens.
		setData();
	}

	private void setData() {
		if (Constant.isLogin) {
			// 回到本页（如选头像后）保留未保存的输入，换了账号才重填
			if (user == null || !user.getUid().equals(Constant.mUser.getUid())) {
				user = Constant.mUser;
				mTvNc.setText(user.getUsername());
				mEtName.setText(user.getRealname());
				// An empty stored birthday shows a hint instead, which keeps getText() empty, so a
				// save sends an empty birthday.
				if (user.getBirthday().length() == 0) {
					mTvBirthday.setHint("选择生日");
				} else {
					mTvBirthday.setText(user.getBirthday());
				}
				mEtNiCheng.setText(user.getNikename());
				mEtDz.setText(user.getAddr());
				// Any gender other than 男 checks the girl button, so a blank gender also shows as
				// female.
				if (user.getGender().equals("男")) {
					mRbBoy.setChecked(true);
				} else {
					mRbGirl.setChecked(true);
				}
			}
			// 手机、邮箱、头像可能在别的页面改过
			mTvSj.setText(Constant.mUser.getMobile());
			mTvYx.setText(Constant.mUser.getEmail());
			// With no stored image URL the avatar view is left as it is.
			if(Constant.mUser.getImg().length()>0){
				GlideUtil.getCircleImage(EditUserInfoActivity.this, Constant.mUser.getImg(), mLogoView);
			}
		}
		
	}
	
	// 初始化弹出pop
	public void initPopWindow() {

		// The popup holds the camera, album and cancel items; it is shown from the avatar click,
		// and each of those items closes it.
		pop = new PopupWindow(this);

		View view = this.getLayoutInflater().inflate(R.layout.layout_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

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
		// A tap on the popup's parent layout is handled in onClick and dismisses it, as the cancel
		// item does.
		parent.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnAblum.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		// Only the mobile and email cases fill this bundle; its "flag" of 1 or 2 tells
		// ChangePayPassActivity which value to change.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_user_logo:
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		// 选择时间
		case R.id.et_sr:
			// cal is null until a birthday has been accepted on this page, so the first opening
			// uses the dialog built in setView.
			if (cal != null) {
				mDatePickerDialog = new CustomDatePickerDialog(this, dateListener, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			mDatePickerDialog.show();
			break;
		case R.id.tv_wc:
			// 改在副本上，保存成功后才替换登录用户
			user = new Gson().fromJson(new Gson().toJson(Constant.mUser), User.class);
			user.setAddr(mEtDz.getText().toString());
			user.setEmail(mTvYx.getText().toString());
			user.setBirthday(mTvBirthday.getText().toString());
			// If neither button is checked, the gender copied from Constant.mUser is kept.
			if (mRbBoy.isChecked()) {
				user.setGender("男");
			} else if (mRbGirl.isChecked()) {
				user.setGender("女");
			}
			user.setMobile(mTvSj.getText().toString());
			user.setNikename(mEtNiCheng.getText().toString());
			user.setRealname(mEtName.getText().toString());
			doSave("http://app.example/json/user_info.php?");
			break;
		case R.id.et_sjh:
			bundle.putInt("flag", 1);
			activityStart(ChangePayPassActivity.class, bundle);
			break;
		// 修改密码
		case R.id.rlyt_pass:
			activityStart(ChangePassActivity.class, null);
			break;
		// 修改邮箱
		case R.id.et_yx:
			bundle.putInt("flag", 2);
			activityStart(ChangePayPassActivity.class, bundle);
			break;
		// 推出登录
		case R.id.tv_tcdl:
			// Logout clears the global login state and blanks the saved username and password
			// through mEditor, then opens LoginActivity and closes this page.
			Constant.isLogin = false;
			Constant.mUser = null;
			mEditor.putString("username", "");
			mEditor.putString("password", "");
			mEditor.commit();
			activityStart(LoginActivity.class, null);
			finish();
			break;

		case R.id.parent:
			pop.dismiss();
			break;

		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			// creatFile must run first, because both the camera output and the later upload use
			// the file it places in ImageUtil.logoFile.
			creatFile();
			takePicture();
			pop.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			creatFile();
			getPicture();
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	private void creatFile() {
		// Without mounted external storage nothing happens here, and ImageUtil.logoFile keeps its
		// earlier value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String save = Environment.getExternalStorageDirectory() + "/ziwoyou/logo";
			File direr = new File(save);
			if (!direr.exists()) {
				direr.mkdirs();
			}
			File fo = new File(save, IMAGE_FILE_NAME);
			ImageUtil.logoFile = fo;
			// Deleting and then creating leaves an empty file, so each capture writes into a fresh
			// file.
			ImageUtil.logoFile.delete();
			if (!ImageUtil.logoFile.exists()) {
				try {
					ImageUtil.logoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 更换头像
	// 启动相机
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("autofocus", true);
		// The camera writes the full picture straight into logoFile; the CAMERA_REQUEST_CODE
		// branch then sends that file to cropping.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtil.logoFile));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	private void getPicture() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 相册
		case IMAGE_REQUEST_CODE:
			// The picked image's URI goes to the crop step; a null intent is skipped.
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				try {
					startPhotoZoom(Uri.fromFile(ImageUtil.logoFile));
				} catch (NullPointerException e) {

				}
			} else {
				// A cancelled capture removes the empty file made by creatFile.
				ImageUtil.logoFile.delete();
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null)
				getImageToView(data);
			break;
		case MOBILE:
			if (data != null) {
				mTvSj.setText(data.getStringExtra("number"));
			}
			break;
		case EMAIL:
			if (data != null) {
				mTvYx.setText(data.getStringExtra("number"));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square 320 by 320 image, returned inline as a Bitmap in the
		// result's "data" extra; getImageToView reads it under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@SuppressLint("NewApi") private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			if (photo != null) {
				// The cropped bitmap overwrites logoFile before the upload, so the file sent is
				// the cropped image and not the camera original.
				ImageUtil.compressBmpToFile(photo, ImageUtil.logoFile, 300);
				if (ImageUtil.logoFile != null) {
					doSaveImage("http://app.example/json/user_img_upload.php?");
				}
			}

		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// logoFile is static, so it is cleared here to keep a later screen from reusing this
		// page's file.
		ImageUtil.logoFile = null;
	}

	private void doSave(String url) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("addr", user.getAddr());
		map.put("birthday", user.getBirthday());
		map.put("email", user.getEmail());
		map.put("gender", user.getGender());
		// img is sent empty here; the avatar changes only through doSaveImage.
		map.put("img", "");
		map.put("mobile", user.getMobile());
		map.put("nikename", user.getNikename());
		map.put("realname", user.getRealname());
		map.put("uid", user.getUid());
		map.put("username", user.getUsername());
		map.put("utype", user.getUtype());
		Type type = new TypeToken<BaseResult<Login>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doSave()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map,
				new Response.Listener<BaseResult>() {

					@Override public void onResponse(BaseResult result) {
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							// Only a "1" result makes the edited copy the global user; on failure
							// the form keeps the edits, but Constant.mUser does not.
							Constant.mUser = user;
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doLogin()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void doSaveImage(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", user.getUid());
		Type type = new TypeToken<BaseResult<UserLogo>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doSaveImage()", url, map.toString());
		// Uploads logoFile as the multipart field img along with the uid; on success the returned
		// image URL is stored on Constant.mUser and reloaded into the avatar view.
		MultiPartRequest<BaseResult<UserLogo>> request = new MultiPartRequest<BaseResult<UserLogo>>(url,
				"img", ImageUtil.logoFile, map, type, new Response.ErrorListener() {

					@Override public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doSaveImage()", error.toString());
						dismissProgressDialog();
					}
				}, new Response.Listener<BaseResult<UserLogo>>() {

					@Override public void onResponse(BaseResult<UserLogo> result) {
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							Constant.mUser.setImg(result.getD().getUserImge().getImg());
							GlideUtil.getCircleImage(EditUserInfoActivity.this, Constant.mUser.getImg(), mLogoView);
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
