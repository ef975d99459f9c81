/*
 * Edits an existing shop goods listing. On creation it fetches the item named by the "id" extra,
 * fills nine text fields and an image grid of at most four cells, and later submits the edited
 * fields and images as a multipart request. Image state lives partly in static members of MyBitmap
 * (path, path1, file). The grid adapter, the click handlers, the camera and gallery results and
 * the upload all read these members, so onDestroy clears them and setView rebuilds them. A
 * MyBitmap.path entry containing "data/upfiles" is treated as an image already on the server, and
 * the literal "add" entry marks the cell that opens the photo-source popup.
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
import com.obrilin.ziwo.adpater.GridImageAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.CanYingItem;
import com.obrilin.ziwo.net.result.ShopEdit;
import com.obrilin.ziwo.util.MyBitmap;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DpItemEditShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
	 * capture (1) from a gallery pick (0).
	 */
	public static final int CARMEAR = 1;
	public static final int PHOTO = 0;
	private ImageView mImageBack;
	private NonScrollGridView mGridView;
	private TextView mTvWc;
	private GridImageAdapter mAdapter;
	/** 当前文件保存的路径 **/
	private String save;
	/** 弹出框窗口 **/
	private PopupWindow pop;
	private View parentView;
	private EditText mEtMc;
	private EditText mEtMs;
	/**
	 * Paths returned by PhotoActivity in the most recent gallery result.
	 */
	private ArrayList<String> bitmapPath;
	private MyBitmap myBitmap;
	private String id;
	/**
	 * Server image paths the user removed from the grid; they are sent along with the edit
	 * request.
	 */
	private ArrayList<String> old_photo;//已经上传的图片
	private EditText mEtYj;
	private EditText mEtXj;
	private EditText mEtYxq;
	private EditText mEtSysj;
	private EditText mEtSygz;
	private EditText mEtFw;
	private EditText mEtSl;
	/**
	 * Snapshots of the nine inputs, taken when the finish button is tapped. submit() validates
	 * them and doPostSp() sends them, so both must run after that snapshot.
	 */
	private String mMs;
	private String mMc;
	private String mYj;
	private String mXj;
	private String mYxq;
	private String mSysj;
	private String mSygz;
	private String mFw;
	private String mSl;

	protected String TAG = "DpItemAddJdActivity";
	/**
	 * Item returned by the detail fetch; it is set only when the server reports success.
	 */
	protected CanYingItem cy;
	private String[] peizhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_dp_item_add_one, null);
		setContentView(parentView);
		// The activity must be started with an extras bundle holding "id"; that id keys both the
		// detail fetch and the edit post.
		id = getIntent().getExtras().getString("id");
		initView();
		// setView must run before the fetch starts, because the response handler writes into
		// myBitmap and mAdapter, which setView creates.
		setView(savedInstanceState);
		initPopWindow();
		// Without connectivity no fetch is made and the form stays empty.
		if (validateInternet()) {
			showProgressDialog(null);
			getCanYinDetail("http://shop.example/json/user_shop_goods_edit.php?");
		}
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
		//设置gridview 的适配器
		// 重建时onDestroy已清空MyBitmap的静态列表，重新建立
		if(savedInstanceState==null || MyBitmap.path==null) {
			// A fresh MyBitmap for a four-cell grid is made on first start or when the static path
			// list is gone; otherwise the instance serialized in onSaveInstanceState is reused.
			myBitmap = new MyBitmap(this, 4);
		} else {
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
		}
		mAdapter = new GridImageAdapter(this, myBitmap);
		mAdapter.setListener(new GridImageAdapter.GridImageAdapterClickListener() {

			@Override
			public void onGridClickListener(int pos) {
				// A path containing "data/upfiles" is a server image. It is recorded in old_photo
				// for the post and dropped from MyBitmap.path1, whose size doPostSp subtracts when
				// choosing which files to upload.
				if(MyBitmap.path.get(pos).contains("data/upfiles")) {
					old_photo.add(MyBitmap.path.get(pos));
					MyBitmap.path1.remove(MyBitmap.path.get(pos));
				}
				myBitmap.removePath(pos);
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		//初始化已经上传的图片List
		old_photo = new ArrayList<String>();
	}

	@SuppressWarnings("deprecation")
	public void initPopWindow() {
		pop = new PopupWindow(this);
		//弹出框的内容显示
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set because PopupWindow only honours outside touches and
		// dismissal when it has a background; this BitmapDrawable serves only as that background.
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		//拍照
		TextView btnTakePhoto = (TextView) view.findViewById(R.id.item_popupwindows_camera);
		//相册
		TextView btnAblum = (TextView) view.findViewById(R.id.item_popupwindows_Photo);
		//取消
		TextView btnCancle = (TextView) view.findViewById(R.id.item_popupwindows_cancel);

		// Tapping the parent area of the popup dismisses it, the same as Cancel.
		parent.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnAblum.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_wc:
			mMs = mEtMs.getText().toString();
			mMc = mEtMc.getText().toString();
			mXj = mEtXj.getText().toString();
			mYj = mEtYj.getText().toString();
			mYxq = mEtYxq.getText().toString();
			mSysj = mEtSysj.getText().toString();
			mSygz = mEtSygz.getText().toString();
			mFw = mEtFw.getText().toString();
			mSl = mEtSl.getText().toString();
			// submit() marks every empty field. The upload starts only if all nine fields are
			// filled and getPathCount() is above zero.
			if(submit()) {
				if(myBitmap.getPathCount()>0) {
					showProgressDialog("上传中...");
					// The finish button stays disabled while the upload runs, so a second tap
					// cannot post twice. Both response handlers re-enable it, except when the post
					// succeeds and the activity finishes.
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
	 * Checks each snapshot field for zero length without stopping at the first failure, so every
	 * empty field shows its error at once. Text made only of spaces counts as filled.
	 */
	private boolean submit() {
		// validate
		boolean isOk=true;
		if(mMs.length()==0) {
			isOk=false;
			mEtMs.setError("不允许空！");
		}
		
		if(mMc.length()==0) {
			isOk=false;
			mEtMc.setError("不允许空！");
		}
		
		if(mXj.length()==0) {
			isOk=false;
			mEtXj.setError("不允许空！");
		}
		
		if(mYj.length()==0) {
			isOk=false;
			mEtYj.setError("不允许空！");
		}
		
		if(mYxq.length()==0) {
			isOk=false;
			mEtYxq.setError("不允许空！");
		}
		
		if(mSysj.length()==0) {
			isOk=false;
			mEtSysj.setError("不允许空！");
		}
		
		if(mSygz.length()==0) {
			isOk=false;
			mEtSygz.setError("不允许空！");
		}
		
		if(mFw.length()==0) {
			isOk=false;
			mEtFw.setError("不允许空！");
		}
		
		if(mSl.length()==0) {
			isOk=false;
			mEtSl.setError("不允许空！");
		}
		
		return isOk;
	}

	private void takePicture() {
		// When external storage is not mounted nothing is launched, and the caller still closes
		// the popup.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			save=Environment.getExternalStorageDirectory()+"/ziwoyou/canying";  
			File direr = new File(save);  
			if (!direr.exists()) {
				direr.mkdirs();  
			}
			// The capture file is named by the current time in milliseconds. It is kept in the
			// static MyBitmap.file so onActivityResult can add its path once the camera returns.
			MyBitmap.file = new File(save, System.currentTimeMillis() + ".jpg");  
			MyBitmap.file.delete();
			if (!MyBitmap.file.exists()) {
				try {
					MyBitmap.file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be created, the camera is not started.
					return;
				}
			}  
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("autofocus", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyBitmap.file));  
			startActivityForResult(intent, CARMEAR);  
		}
	}

	private void getPicture() {
		Intent intent = new Intent(this, PhotoActivity.class);
		// The picker is limited to the free slots: with one counted image it is allowed 4 - 1 = 3.
		intent.putExtra("count", 4-myBitmap.getPathCount());
		startActivityForResult(intent, PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving myBitmap lets setView restore the grid after the activity is recreated, as long
		// as the static path list still exists.
		outState.putSerializable("myBitmap", myBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the "add" cell opens the popup; removing an image goes through the adapter listener
		// instead.
		if(MyBitmap.path.get(position).equals("add")) {
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO:
			// A null intent means the picker returned no data, so the grid is left unchanged.
			if(data != null) {
				bitmapPath = data.getStringArrayListExtra("bitmapPath");
				ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
				for(String path : bitmapPath) {
					myBitmap.addPath(path);
				}
				myBitmap.addBitmap(bitmapList);
				mAdapter.refresh(myBitmap);
			}
			break;
		case CARMEAR:
			// 界面重建后文件已清空
			if(resultCode == RESULT_OK && MyBitmap.file != null) {
				myBitmap.addPath(MyBitmap.file.getPath());
				mAdapter.refresh(myBitmap);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static image state so a later instance starts empty; setView checks
		// MyBitmap.path for null to detect this.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		MyBitmap.path1 = null;
		super.onDestroy();
	}

	/** 连接网络提交商品编辑 **/
	private void doPostSp(String url) {
		ArrayList<File> list = new ArrayList<File>();
		// Only the first (getPathCount() - MyBitmap.path1.size()) entries of MyBitmap.path are
		// sent as files. For example, 3 counted paths and 1 entry in path1 upload entries 0 and 1.
		for(int i=0; i<(myBitmap.getPathCount()-MyBitmap.path1.size()); i++) {
			list.add(new File(MyBitmap.path.get(i)));
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("title", mMc);
		// "key" set to "edit" is sent together with the item id. mYj goes out as old_price and mXj
		// as price.
		map.put("key", "edit");
		map.put("old_price", mYj);
		map.put("price", mXj);
		map.put("contents", mMs);
		map.put("use_scope", mFw);
		map.put("valid_date", mYxq);
		map.put("use_date", mSysj);
		map.put("use_rule", mSygz);
		map.put("nums", mSl);
		Type type=new TypeToken<BaseResult>(){}.getType();
		ShowVolleyRequestLog(TAG, "doPostSp()", url, map.toString());
		// Removed server images (old_photo) travel with the new files and the field map. A result
		// of "1" closes the activity; any other result shows the server message and keeps the form
		// open.
		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(
				url, "" , list, map, peizhi, type, old_photo, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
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
						// On a Volley error the message is passed to ShowVolleyErrorLog, and the
						// form stays open with the button re-enabled so the user can retry.
						ShowVolleyErrorLog(TAG, "doPostSp()", error.toString());
						mTvWc.setEnabled(true);
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);
	}
        
        /**
         * 获取商品详情数据
         */
        private void getCanYinDetail(String url){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", Constant.mUser.getUid());
            map.put("id", id);
            Type type=new TypeToken<BaseResult<ShopEdit<CanYingItem>>>(){}.getType();
            ShowVolleyRequestLog(TAG, "getCanYinDetail()", url, map.toString());
            PostJsonRequest<BaseResult<ShopEdit<CanYingItem>>> request = new PostJsonRequest<BaseResult<ShopEdit<CanYingItem>>>(
                url, type, map, new Response.Listener<BaseResult<ShopEdit<CanYingItem>>>() {
                @Override
                public void onResponse(BaseResult<ShopEdit<CanYingItem>> result) {
                    // On success the fields are filled from the returned item and the grid is
                    // rebuilt. After addPath with the item's images, whatever MyBitmap.path1 holds
                    // is appended to MyBitmap.path.
                    if (result.getResult().equals("1")) {
                        cy = result.getD().getGoodsEdit();
                        mEtMs.setText(cy.getContents());
                        mEtMc.setText(cy.getTitle());
                        mEtYj.setText(cy.getOld_price());
                        mEtXj.setText(cy.getPrice());
                        mEtYxq.setText(cy.getValid_date());
                        mEtSysj.setText(cy.getUse_date());
                        mEtSygz.setText(cy.getUse_rule());
                        mEtFw.setText(cy.getUse_scope());
                        mEtSl.setText(cy.getNums());
                        myBitmap.addPath(cy.getImages());
                        MyBitmap.path.addAll(MyBitmap.path1);
		        // The "add" cell is appended only while there are fewer than four entries. For
		        // example, two images give three cells, and four images leave no add cell.
		        if(MyBitmap.path.size()<4) {
				MyBitmap.path.add("add");
			}
                        mAdapter.refresh(myBitmap);
                    } else {
                        makeToast(result.getMsg());
                    } 
                    // The progress dialog is dismissed on success and on failure alike; on failure
                    // the server message is shown and the fields stay empty.
                    dismissProgressDialog();      
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ShowVolleyErrorLog(TAG, "getCanYinDetail()", error.toString());
                    dismissProgressDialog();
                }
            });
            VolleyUtil.addRequest(request);
	}

}
