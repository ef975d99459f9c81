/*
 * Collects a merchant registration application and uploads it as one multipart request. The data
 * is the typed fields, business categories from a picker screen, a map location, and three photos
 * (ID front, ID back, business license), each taken by camera or picked from the gallery. The
 * three photo files live in the static ImageUtil.MFile array. creatFile sets the array up,
 * onActivityResult writes into it, submit checks it, doSaveApply attaches it, and onDestroy clears
 * it. flag records which photo slot the popup was opened for. The camera uses flag itself as the
 * request code and the gallery uses photo[flag], so onActivityResult can route each result to the
 * right file and ImageView.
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
import com.obrilin.ziwo.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商家入驻认证
 */
public class ApplyForActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvSlt,mTvTj;//商家示例图,提交申请
	private EditText mEtSjmc,mEtZch,mEtSf,mEtCity,mEtXxdz,mEtSqr,
	mEtLxdh,mEtHy,mEtDt,mEtLxsj,mEtMs;
	//商家名称,营业执照号,省份,城市,详细地址,申请人,联系电话,经营行业,店铺位置,联系手机,描述

	private ImageView mImageBack;//返回
	private ImageView mPhoto1,mPhoto2,mPhoto3;//身份证正面，身份证反面，营业执照
	/**
	 * Snapshots of the inputs, copied from the EditTexts just before validation; sf and city are
	 * also overwritten by the map result.
	 */
	private String sjmc,zch,sf,city,xxdz,sqr,lxdh,hy,dtdw,lxsj,ms;
	/**
	 * item and cid are comma-joined from the category picker result, and only cid is uploaded;
	 * place is the map result's address text.
	 */
	private String item,cid,place;
	private View parentView;
	//x坐标,y坐标
	private double x,y;
	/**
	 * One popup serves all three photo slots; flag tells the camera and gallery buttons which slot
	 * it was opened for.
	 */
	private PopupWindow pop;
	private LinearLayout ll_popup;
	//相册选图的请求码，按flag取用
	private int[] photo={3,4,5};
	/**
	 * Index 0 to 2 into ImageUtil.MFile and photo; it is set on every photo ImageView click and
	 * only read by the popup buttons.
	 */
	private int flag=0;
	/**
	 * Replaced wholesale by the lists returned from the category picker (request code 7).
	 */
	private ArrayList<String> mCid,mItem;
	private String TAG="ApplyForActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because the popup uses it as its anchor in showAtLocation.
		parentView=getLayoutInflater().inflate(R.layout.activity_apply_for, null);
		setContentView(parentView);	
		initView();
		initPopWindow();
	}

	private void initView(){		
		mTvSlt=(TextView) findViewById(R.id.tv_slt);
		mTvSlt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线      
		mImageBack=(ImageView) findViewById(R.id.image_back);		
		mEtLxsj=(EditText) findViewById(R.id.et_lxsj);
		mEtMs=(EditText) findViewById(R.id.et_ms);
		mTvTj=(TextView) findViewById(R.id.tv_tjsq);
        mEtDt=(EditText) findViewById(R.id.et_sjwz);	
        mEtHy=(EditText) findViewById(R.id.et_hy);
        mEtSjmc=(EditText) findViewById(R.id.et_sj);
        mEtZch=(EditText) findViewById(R.id.et_yyzz);
        mEtSf=(EditText) findViewById(R.id.et_sf);
        mEtCity=(EditText) findViewById(R.id.et_city);
        mEtXxdz=(EditText) findViewById(R.id.et_xxdz);
        mEtSqr=(EditText) findViewById(R.id.et_sqr);
        mEtLxdh=(EditText) findViewById(R.id.et_lxdh);
        mPhoto1=(ImageView) findViewById(R.id.img_add_id);
        mPhoto2=(ImageView) findViewById(R.id.img_add_idback);
        mPhoto3=(ImageView) findViewById(R.id.img_add_zz);
        setView();
	}

	private void setView(){
		mCid=new ArrayList<String>();
		mItem=new ArrayList<String>();
		mTvTj.setOnClickListener(this);
		mEtHy.setOnClickListener(this);
		mPhoto1.setOnClickListener(this);
		mPhoto2.setOnClickListener(this);
		mPhoto3.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mEtDt.setOnClickListener(this);
		mTvSlt.setOnClickListener(this);

		setWatch(mEtSjmc);
		setWatch(mEtSf);
		setWatch(mEtCity);
		setWatch(mEtZch);
		setWatch(mEtXxdz);
		setWatch(mEtSqr);
		setWatch(mEtLxdh);
		setWatch(mEtHy);
		setWatch(mEtDt);
		setWatch(mEtLxsj);
		setWatch(mEtMs);

		// Called during view setup, so ImageUtil.MFile exists before any popup button can index
		// it.
		creatFile();
	}

	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows,null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with the focus and outside-touch flags below, a
		// tap outside closes the popup.
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		// 设置点击弹窗外隐藏自身
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setContentView(view);

		// The popup's root view is also wired to onClick, where tapping it dismisses the popup.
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
		Intent intent=new Intent();
		// Stays null except in the three photo cases, and only then is the soft keyboard hidden at
		// the end.
		View view=null;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.et_hy://选择经营行业
			intent.setClass(this, HangYeActivity.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.tv_slt://商家示例图，转场动画
			activityStart(ShiLiTuActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		case R.id.img_add_id://选择上传身份证正面图片
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			view=getWindow().peekDecorView();
			flag=0;
			break;
		case R.id.img_add_idback://选择上传身份证反面图片
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			view=getWindow().peekDecorView();
			flag=1;
			break;
		case R.id.img_add_zz://选择上传营业执照图片
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			view=getWindow().peekDecorView();
			flag=2;
			break;
		case R.id.et_sjwz://选择地图位置
			intent.setClass(this, SelectPlaceActivity.class);
			startActivityForResult(intent, 8);
			break;
		case R.id.tv_tjsq://提交申请
			// All fields are read first because submit validates these strings, not the EditTexts.
			sjmc=mEtSjmc.getText().toString();
			zch=mEtZch.getText().toString();
			sf=mEtSf.getText().toString();
			city=mEtCity.getText().toString();
			xxdz=mEtXxdz.getText().toString();
			sqr=mEtSqr.getText().toString();
			lxdh=mEtLxdh.getText().toString();
			hy=mEtHy.getText().toString();
			dtdw=mEtDt.getText().toString();
			lxsj=mEtLxsj.getText().toString();
			ms=mEtMs.getText().toString();
			if (submit()) {
				showProgressDialog("上传中...");
				doSaveApply("https://shopapp.example/json/user_reg_shop.php?");
				// Disabled until the response or error arrives, so the application cannot be sent
				// twice.
				mTvTj.setEnabled(false);
				mTvTj.setBackgroundResource(R.drawable.rounded_rectangle2);
			}else {
				makeToast("输入有误，请检查！");
			}
			break;

		case R.id.parent://popWindow
			pop.dismiss();
			break;	
		case R.id.item_popupwindows_cancel://取消popWindow
			pop.dismiss();
			break;
		case R.id.item_popupwindows_camera://启动相机，没有存储卡时无处存放照片
			// The slot is null when creatFile found no mounted storage, because the camera needs a
			// file to write into.
			if (ImageUtil.MFile[flag]==null) {
				makeToast("没有存储卡，无法拍照");
			}else {
				// The request code equals flag, so 0 to 2 come back to onActivityResult as camera
				// results.
				takePicture(ImageUtil.MFile[flag],flag);
			}
			pop.dismiss();
			break;
		case R.id.item_popupwindows_Photo://启动相册
			// photo maps flag 0 to 3, 1 to 4 and 2 to 5, keeping gallery codes apart from the
			// camera codes.
			getPicture(photo[flag]);
			pop.dismiss();
			break;
		default:
			break;
		}
		if (view!=null) {//隐藏软键盘
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	//创建文件路径容器
	private void creatFile(){
		// Files are only created when external storage is mounted; otherwise every slot stays
		// null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//证件照片只存在应用自己的目录，其他应用读不到
			String save=getExternalFilesDir(null)+"/store";
			File direr=new File(save);
			if (direr.exists()==false) {//创建文件存储容器
				direr.mkdirs();
			}
			ImageUtil.MFile=new File[3];
			for (int i = 0; i < 3; i++) {
				// Slot i maps to shop(i+1).jpg, e.g. index 2 is shop3.jpg for the business
				// license.
				ImageUtil.MFile[i]=new File(save,"shop"+(i+1)+".jpg");
				// Deleting and recreating leaves an empty file, and submit treats size 0 as no
				// photo, so an image from an earlier visit is not counted.
				ImageUtil.MFile[i].delete();
				if(!ImageUtil.MFile[i].exists()){
					try {
						ImageUtil.MFile[i].createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						// Returning here leaves the remaining slots null, so the camera reports no
						// storage for them and submit reports them missing.
						return;
					}
				}
			}
		}else {//没有存储卡：文件为空，拍照和提交时提示
			ImageUtil.MFile=new File[3];
		}
	}
	//启动相机
	private void takePicture(File file,int request){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("autofocus", true);
		// The camera writes the full image straight into the slot's file; the result intent is not
		// read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
		startActivityForResult(intent, request);
	}
	//启动相册
	private void getPicture(int id){
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型  
		intentFromGallery.setAction(Intent.ACTION_PICK);
		startActivityForResult(intentFromGallery, id);
	}	

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This local Bitmap hides the field named photo, the request-code array.
		Bitmap photo=null;
		String path=null;
		Uri uri=null;
		switch (requestCode) {
		case 3: // 相册：身份证正面
			if (resultCode==RESULT_OK&&data!=null) {
				// Gallery route: URI to file path to bitmap, then compressed into the slot file; a
				// null at any step leaves the slot unchanged.
				uri = data.getData();// 此uri是图片的地址,要压缩到指定路径
				if(uri!=null){
					path=ImageUtil.getPathFromUri(ApplyForActivity.this, uri);
					if (path!=null) {
						photo=ImageUtil.getimage(path);
						if (photo!=null) {
							// Overwrites the slot file with the compressed bitmap, so the upload
							// sends this copy and not the gallery original.
							ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[0], 800);
							mPhoto1.setImageBitmap(photo);
						}
					}
				}
			}
			break;
		case 0: // 相机：身份证正面
			if (resultCode==RESULT_OK&&ImageUtil.MFile[0]!=null) {
				// Camera route: the file already holds the shot, so it is read back and compressed
				// into the same file.
				photo=ImageUtil.getimage(ImageUtil.MFile[0].getPath());
				ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[0], 800);//压缩图片路径
				mPhoto1.setImageBitmap(photo);
			}
			break;
		case 4: // 相册：身份证反面
			if (resultCode==RESULT_OK&&data!=null) {
				uri = data.getData();// 此uri是图片的地址,要压缩到指定路径
				if(uri!=null){
					path=ImageUtil.getPathFromUri(ApplyForActivity.this, uri);
					if (path!=null) {
						photo=ImageUtil.getimage(path);
						if (photo!=null) {
							ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[1], 800);
							mPhoto2.setImageBitmap(photo);
						}
					}
				}

			}
			break;
		case 1: // 相机：身份证反面
			if (resultCode==RESULT_OK&&ImageUtil.MFile[1]!=null) {
				photo=ImageUtil.getimage(ImageUtil.MFile[1].getPath());
				ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[1], 800);//压缩图片路径
				mPhoto2.setImageBitmap(photo);
			}
			break;
		case 5: // 相册：营业执照
			if (resultCode==RESULT_OK&&data!=null) {
				uri = data.getData();// 此uri是图片的地址,要压缩到指定路径
				if(uri!=null){
					path=ImageUtil.getPathFromUri(ApplyForActivity.this, uri);
					if (path!=null) {
						photo=ImageUtil.getimage(path);
						if (photo!=null) {
							mPhoto3.setImageBitmap(photo);
							ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[2], 800);
						}
					}
				}
			}
			break;
		case 2: // 相机：营业执照
			if (resultCode==RESULT_OK&&ImageUtil.MFile[2]!=null) {
				photo=ImageUtil.getimage(ImageUtil.MFile[2].getPath());
				ImageUtil.compressBmpToFile(photo, ImageUtil.MFile[2], 800);//压缩图片路径
				mPhoto3.setImageBitmap(photo);
			}
			break;
			
		case 7://经营选择行业
			if (resultCode==RESULT_OK&&data!=null) {
				// Reset before joining so that picking again replaces the earlier choice, e.g.
				// ["A","B"] gives "A,B" and an empty list gives "".
				item="";
				cid="";
				mCid=data.getStringArrayListExtra("cid");
				mItem=data.getStringArrayListExtra("item");
				for (int i = 0; i < mItem.size(); i++) {
					if (i<mItem.size()-1) {
						item+=mItem.get(i)+",";
					}else {
						item+=mItem.get(i);
					}
				}
				for (int i = 0; i < mCid.size(); i++) {
					if (i<mCid.size()-1) {
						cid+=mCid.get(i)+",";
					}else {
						cid+=mCid.get(i);
					}
				}
				mEtHy.setText(item);
			}
			break;
		case 8://地图选点
			if (resultCode==RESULT_OK&&data!=null) {
				// Missing coordinates fall back to 0.0, which is then uploaded as zb_x and zb_y.
				x=data.getDoubleExtra("x", 0.0);
				y=data.getDoubleExtra("y", 0.0);
				sf=data.getStringExtra("provice");
				city=data.getStringExtra("city");
				place=data.getStringExtra("place");				
				// The location field shows the raw names; the province and city fields then get
				// the same names with a trailing 省 or 市 removed.
				mEtDt.setText(sf+city+place);
				sf=sf.replace("省", "");
				city=city.replace("市", "");
				mEtSf.setText(sf);     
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
		// Clears the shared static array so later code cannot reach this screen's slot files.
		ImageUtil.MFile=null;
    }

	/**
	 * 校验输入
	 */
	private boolean submit(){

		// No check returns early, so every invalid field gets its own error in one pass.
		boolean isOk = true; 

		if (sjmc.length()==0) {//商家名称
			mEtSjmc.setError("不允许空！");
			isOk = false;
		}

		if (zch.length()==0) {//营业执照号
			mEtZch.setError("不允许空！");
			isOk = false;
		}

		if (sf.length()==0) {//省份
			mEtSf.setError("不允许空！");
			isOk = false;
		}

		if (city.length()==0) {//城市
			mEtCity.setError("不允许空！");
			isOk = false;
		}

		if (xxdz.length()==0) {//详细地址
			mEtXxdz.setError("不允许空！");
			isOk = false;
		}

		if (sqr.length()==0) {//申请人
			mEtSqr.setError("不允许空！");
			isOk = false;
		}

		if (hy.length()==0) {//经营行业
			mEtHy.setError("不允许空！");
			isOk = false;
		}

		if (dtdw.length()==0) {//地图点位
			mEtDt.setError("不允许空！");
			isOk = false;
		}

		if (lxsj.length()==0) {//联系手机
			mEtLxsj.setError("不允许空！");
			isOk = false;
		}

		// The format check runs even when the empty check above has already failed.
		if (!StringUtil.isMobileNumber(lxsj)) {//手机格式错误
			mEtLxsj.setError("手机格式不对！");
			isOk = false;
		}
		
		if (ms.length()==0) {//描述
			mEtMs.setError("不允许空！");
			isOk = false;
		}
		
		// A photo counts as added only if its slot file exists in the array and has a nonzero
		// size, since creatFile leaves each file empty.
		if (ImageUtil.MFile[0]==null||DataCleanUtil.getFolderSize(ImageUtil.MFile[0])==0) {
			makeToast("身份证正面图片没有添加！");
			isOk=false;
		}
		
		if (ImageUtil.MFile[1]==null||DataCleanUtil.getFolderSize(ImageUtil.MFile[1])==0) {
			makeToast("身份证反面图片没有添加！");
			isOk=false;
		}
		
		if (ImageUtil.MFile[2]==null||DataCleanUtil.getFolderSize(ImageUtil.MFile[2])==0) {
			makeToast("营业执照图片没有添加！");
			isOk=false;
		}
		return isOk;
	}

	/**
	 * 提交申请数据到服务器
	 */
	private void doSaveApply(String url){
		// Files are attached in slot order: ID front, ID back, business license.
		final ArrayList<File> list=new ArrayList<File>();
		list.add(ImageUtil.MFile[0]);
		list.add(ImageUtil.MFile[1]);
		list.add(ImageUtil.MFile[2]);
			
		HashMap<String, String> map = new HashMap<String, String>();	
		// Requires a logged-in user in Constant.mUser; the uid ties the application to that
		// account.
		map.put("uid", Constant.mUser.getUid());//用户登录id
		map.put("title", sjmc);//商家名称
		map.put("business_number", zch);//营业执照号
		// The comma-joined category ids from the picker, not the text shown in the industry field.
		map.put("cid", cid);//经营分类
		map.put("zb_x", x+"");//x
		map.put("zb_y", y+"");//y
		map.put("addr", xxdz);//详细地址
		map.put("city", city);//市
		map.put("province", sf);//省
		map.put("linkman", sqr);//联系人
		map.put("phone", lxdh);//电话，固话
		map.put("mobile", lxsj);//手机
		map.put("intro", ms);//介绍
		map.put("key", "shop");
		// Type describing BaseResult, handed to the request together with listeners typed on
		// BaseResult.
		Type type=new TypeToken<BaseResult>(){}.getType();

		ShowVolleyRequestLog(TAG, "doSaveApply()", url, map.toString());	
		MultiPartRequest<BaseResult> request=new MultiPartRequest<BaseResult>(url, "",list,map,type,new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				// "1" is treated as success: the user is shown the message, taken to
				// ShenHeActivity, this screen is finished, and the user's shop state is set to
				// "0".
				if (result.getResult().equals("1")) {
					makeToast(result.getMsg());
					ApplyForActivity.this.activityStart(ShenHeActivity.class, null);
					ApplyForActivity.this.finish();
					Constant.mUser.setShop_state("0");
				} else {
					makeToast(result.getMsg());
					// Any other result re-enables the submit button and restores its background so
					// the user can retry.
					mTvTj.setEnabled(true);
					mTvTj.setBackgroundResource(R.drawable.bg_rounded);
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error shows no toast; it only logs, re-enables the button and closes
				// the progress dialog.
				ShowVolleyErrorLog(TAG, "doSaveImage()", error.toString());
				mTvTj.setEnabled(true);
				mTvTj.setBackgroundResource(R.drawable.bg_rounded);
				dismissProgressDialog();
			}
		});
		// Only queued here; the progress dialog opened in onClick stays up until one of the
		// callbacks above runs.
		VolleyUtil.addRequest(request);
	}
}
