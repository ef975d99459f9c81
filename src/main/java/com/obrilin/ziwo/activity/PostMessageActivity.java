/*
 * Composes a community post with a title, text and images, then uploads them as a multipart
 * request tagged with the "cid" extra. Images live in a MyBitmap instance plus its static
 * bitmapList, bitmap, file and path fields, which this activity writes, reads and clears in
 * onDestroy. They come either from the camera, writing to a fresh file on external storage, or
 * from PhotoActivity, whose paths are decoded and compressed into cache copies; the grid shows
 * them and removes one on tap. Submitting validates title and content, then sends every file in
 * MyBitmap.path with uid, title, contents, key and cid.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.GridAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.MultiPartRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.util.ImageUtil;
import com.obrilin.ziwo.util.MyBitmap;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发表新的图文信息
 */
public class PostMessageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText mEtTitle;
	private GridView mGridView;
	private GridAdapter mAdapter;
	private ImageView mImageBack;
	private MyBitmap myBitmap;
	private TextView mTvFb;
	private String save;
	private EditText mEtContent;
	private String title;
	private String content;
	private ArrayList<String> bitmapPath;
	private int pos;
	private PopupWindow pop;
	private View parentView;
	/**
	 * PHOTO and CARMEAR are request codes that tell the two image sources apart in
	 * onActivityResult.
	 */
	public static final int PHOTO = 0;
	public static final int CARMEAR = 1;
	private String TAG = "PostMessageActivity";
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_post_message, null);
		setContentView(parentView);
		initView();
		cid = getIntent().getExtras().getString("cid");
		setView(savedInstanceState);
		initPopWindow();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mEtTitle = (EditText) findViewById(R.id.et_dlm);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mGridView = (GridView) findViewById(R.id.gridview);
		mTvFb = (TextView) findViewById(R.id.tv_tjsq);
		mEtContent = (EditText) findViewById(R.id.et_spms);
		setWatch(mEtContent);
		setWatch(mEtTitle);

	}

	/**
	 * 设置控件
	 */
	private void setView(Bundle savedInstanceState) {
		mTvFb.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		if (savedInstanceState == null) {
			// The 3 here is the same figure getPicture uses, asking PhotoActivity for 3 minus the
			// current image count.
			myBitmap = new MyBitmap(this, 3);
		} else {
			myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
			// 重建前的onDestroy已清空静态列表，重新建立；拍照中重建时照片文件从保存的实例取回
			if (MyBitmap.bitmapList == null) {
				myBitmap = new MyBitmap(this, 3);
			}
			MyBitmap.file = (File) savedInstanceState.getSerializable("file");
		}
		mAdapter = new GridAdapter(this, myBitmap);
		mAdapter.setListener(new GridAdapter.GridAdapterClickListener() {

			@Override
			public void onGridClickListener(int pos) {
				myBitmap.removeBitmap(pos);
				MyBitmap.path.remove(pos);// 路径与位图同序，一起移除
				// The grid is redrawn from the updated myBitmap after both lists shrank.
				mAdapter.refresh(myBitmap);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化底部弹窗方法
	 */
	public void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows,
				null);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the outside-touch dismissal enabled below takes effect.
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
		case R.id.tv_tjsq:
			title = mEtTitle.getText().toString();
			content = mEtContent.getText().toString();
			// Both field checks run first; the progress dialog and upload only follow when there
			// is also a connection.
			if (submit()) {
				if (validateInternet()) {
					showProgressDialog("上传中...");
					doPostMessage("http://api.example/json/shequ.php?");
				}
			}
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
	 * 判断输入格式是否正确
	 */
	private boolean submit() {
		boolean isOk = true;
		// Both fields are checked independently so both errors can show at once; e.g. title "abc"
		// with empty content flags both.
		if (title.length() < 4) {
			mEtTitle.setError("不允许空长度不允许小于4！");
			isOk = false;
		}
		if (content.length() == 0) {
			mEtContent.setError("不允许空！");
			isOk = false;
		}

		return isOk;
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		String status = Environment.getExternalStorageState();
		// Without mounted external storage nothing happens and no camera opens.
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有存储卡
			save = Environment.getExternalStorageDirectory()
					+ "/exampleapp/shequ";
			File direr = new File(save);
			if (!direr.exists()) {
				direr.mkdirs();
			}
			// A timestamped name gives each capture its own file, so earlier photos listed in
			// MyBitmap.path are not overwritten.
			MyBitmap.file = new File(save, "post" + System.currentTimeMillis() + ".jpg");// 每张照片一个文件
			// Deleting and then creating leaves an empty file in place; if creation throws, the
			// capture is abandoned.
			MyBitmap.file.delete();
			if (!MyBitmap.file.exists()) {
				try {
					MyBitmap.file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			getImageByCamera.putExtra("autofocus", true);// 自动对焦
			getImageByCamera
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyBitmap.file));
			startActivityForResult(getImageByCamera, CARMEAR);
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void getPicture() {
		Intent intent = new Intent(PostMessageActivity.this, PhotoActivity.class);
		// The picker only offers the remaining slots; e.g. with one image already added,
		// PhotoActivity gets count 2.
		intent.putExtra("count", 3 - myBitmap.getCount());
		startActivityForResult(intent, PHOTO);
	}

	/**
	 * 屏幕旋转后保存实例
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("myBitmap", myBitmap);
		// The camera file is saved as well, since this activity may be recreated while the camera
		// is open and the result handler needs the path.
		outState.putSerializable("file", MyBitmap.file);
	}

	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pos = position;
		// An identity comparison: the cell holding the MyBitmap.bitmap placeholder opens the add
		// popup, any other cell opens a preview.
		if (MyBitmap.bitmapList.get(position) == MyBitmap.bitmap) {
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		} else {
			Intent intent = new Intent(PostMessageActivity.this,
					ShowImageActivity.class);
			intent.putExtra("myBitmap", myBitmap);
			// Type 1 marks a preview from this screen, where PhotoActivity sends type 2.
			intent.putExtra("type", 1);
			intent.putExtra("pos", position);
			startActivity(intent);
		}
	}

	/**
	 * 设置回传处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO:
			// data is null when PhotoActivity was left by back, because only its finish button
			// sets a result intent.
			if (data != null) {
				bitmapPath = data.getStringArrayListExtra("bitmapPath");
				ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
				for (String path : bitmapPath) {
					Bitmap bitmap = ImageUtil.getimage(path);
					if (bitmap != null) {
						bitmapList.add(bitmap);
						// 压缩到缓存里的副本，不改相册原图
						File file = new File(getCacheDir(), "post" + System.currentTimeMillis() + "_" + bitmapList.size() + ".jpg");
						ImageUtil.compressBmpToFile(bitmap, file, 500);
						// A path is only added for an image that decoded, so failed decodes add
						// neither a bitmap nor a path.
						MyBitmap.path.addFirst(file.getPath());
					}
				}
				// The whole batch goes into myBitmap at once after the loop.
				myBitmap.addBitmap(bitmapList);
				mAdapter.refresh(myBitmap);
			}
			break;
		case CARMEAR:
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = ImageUtil.getimage(MyBitmap.file.getPath());
				myBitmap.addBitmap(bitmap);
				// The compressed image overwrites the camera file in place, and that same path is
				// the one uploaded.
				ImageUtil.compressBmpToFile(bitmap, new File(MyBitmap.file.getPath()), 500);
				MyBitmap.path.addFirst(MyBitmap.file.getPath());
				mAdapter.refresh(myBitmap);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 销毁退出时清空图片引用
	 */
	@Override
	protected void onDestroy() {
		// The static fields are cleared so the next launch starts empty; setView's null check on
		// bitmapList relies on this after a recreation.
		MyBitmap.bitmap = null;
		MyBitmap.bitmapList = null;
		MyBitmap.file = null;
		MyBitmap.path = null;
		super.onDestroy();
	}
	
	/**
	 * 提交数据
	 */
	
	private void doPostMessage(String url) {
		/*
		 * uid：用户ID title：标题 contents：内容 key：操作类型 cid
		 */
		ArrayList<File> list = new ArrayList<File>();

		// Each entry of MyBitmap.path becomes an upload file; with no images the list is empty and
		// only the text fields go with it.
		for (String str : MyBitmap.path) {
			list.add(new File(str));
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.mUser.getUid());
		params.put("title", title);
		params.put("contents", content);
		params.put("key", "add");
		params.put("cid", cid);
		Type mType = new TypeToken<BaseResult>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "doPostMessage()", url, params.toString());
		MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(url, "", list,
				params, mType, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						// On success the message is shown, this screen closes and MyFaTieActivity
						// opens with no extras.
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							finish();
							activityStart(MyFaTieActivity.class, null);
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doPostMessage()", error.toString());
						// On error only the dialog closes, so the typed post and chosen images
						// remain for another try.
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
