/*
 * Collects a goods item's details from nine text fields and five spinners, plus up to four photos
 * from the camera or PhotoActivity, and uploads them in one multi-part POST. Photos live in
 * MyBitmap: the instance held here feeds the grid, while its static lists (bitmapList, path, file,
 * bitmap) are shared by the grid handlers, onActivityResult and the upload, and are cleared in
 * onDestroy. Tapping the placeholder slot opens a popup that starts the camera or the picker, and
 * each result is compressed to a file whose path is appended to MyBitmap.path. The finish button
 * reads every field, validates, and only then posts, staying disabled until the server answers.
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
import android.widget.Spinner;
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

/**
 * Acts as the click listener for the header, the popup buttons and the image grid, so one onClick
 * switch and one onItemClick serve all of them.
 */
public class DpItemAddJiuDianActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to the request and error log helpers so their output can be matched to this screen.
     */
    protected String TAG = "DpItemAddJdActivity";
    private View parentView;
    private NonScrollGridView mGridView;
    private ImageView mImageBack;
    private TextView mTvWc;
    private EditText mEtMc;
    private EditText mEtYj;
    private EditText mEtXj;
    private EditText mEtSl;
    private EditText mEtKz;
    private EditText mEtMs;
    private EditText mEtYdtx;
    private EditText mEtTkgz;
    private EditText mEtSygz;
    /**
     * Index i of mSp feeds index i of peizhi, and the five values are sent in that order.
     */
    private Spinner[] mSp = new Spinner[5];
    private String mc;
    private String yj;
    private String xj;
    private String sl;
    private String kz;
    private String ms;
    private String ydtx;
    private String tkgz;
    private String sygz;
    private String[] peizhi = new String[5];
    private String cid;
    private GridAdapter mAdapter;
    private MyBitmap myBitmap;
    private PopupWindow pop;
    /**
     * Camera output directory, rebuilt on every capture.
     */
    private String save;
    private int pos;
    /**
     * Holds the paths returned by the latest picker result only; the running list of upload paths
     * is MyBitmap.path.
     */
    private ArrayList<String> bitmapPath;// 图片路径列表

    /**
     * Request codes that onActivityResult switches on to tell a picker result from a camera
     * result.
     */
    public final static int PHOTO = 0;// 0为选择照片
    public final static int CARMEAR = 1;// 1为拍照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because the popup is later shown anchored to it.
        parentView = getLayoutInflater().inflate(R.layout.activity_dp_item_add_jd, null);
        setContentView(parentView);
        Bundle bundle = getIntent().getExtras();
        // The cid extra must be present; it is sent unchanged as the item's cid field.
        cid = bundle.getString("cid");
        // Views must be found before setView attaches listeners and the adapter to them.
        initView();
        setView(savedInstanceState);
        initPopWindow();
    }

    /**
     * @Description: 初始化View
     */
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
        // Only these six fields get a watcher; the three rule fields are read at submit time but
        // never checked for emptiness.
        setWatch(mEtMc);
        setWatch(mEtYj);
        setWatch(mEtXj);
        setWatch(mEtSl);
        setWatch(mEtKz);
        setWatch(mEtMs);
    }

    /**
     * @Description: 设置View
     */
    private void setView(Bundle savedInstanceState) {
        mTvWc.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        if (savedInstanceState == null || MyBitmap.path == null) {
            // A fresh holder is made on first start, and after recreation once onDestroy has
            // cleared MyBitmap's static lists; otherwise the saved one is reused.
            myBitmap = new MyBitmap(this, 4);
        } else {
            myBitmap = (MyBitmap) savedInstanceState.getSerializable("myBitmap");
        }
        // Built with the limit of 4, which getPicture also uses to cap how many photos the picker
        // may return.
        mAdapter = new GridAdapter(this, myBitmap);
        mAdapter.setListener(new GridAdapter.GridAdapterClickListener() {
            @Override
            public void onGridClickListener(int pos) {
                myBitmap.removeBitmap(pos);
                // Grid position and path index run in opposite directions: with three paths,
                // tapping position 0 removes path index 2 and position 2 removes index 0.
                MyBitmap.path.remove(MyBitmap.path.size() - 1 - pos);
                mAdapter.refresh(myBitmap);
            }
        });
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * @Description: 初始化PopWindow
     */
    public void initPopWindow() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView btnTakePhoto = (TextView) view.findViewById(R.id.item_popupwindows_camera);
        TextView btnAblum = (TextView) view.findViewById(R.id.item_popupwindows_Photo);
        TextView btnCancle = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
        // The full-width parent also dismisses on tap, so touching the dimmed area around the
        // buttons closes the popup.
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
            // Values are copied into fields first because both submit and doPostJd read those
            // fields rather than the views.
            case R.id.tv_wc:
                mc = mEtMc.getText().toString();
                yj = mEtYj.getText().toString();
                xj = mEtXj.getText().toString();
                sl = mEtSl.getText().toString();
                kz = mEtKz.getText().toString();
                ms = mEtMs.getText().toString();
                ydtx = mEtYdtx.getText().toString();
                tkgz = mEtTkgz.getText().toString();
                sygz = mEtSygz.getText().toString();
                peizhi[0] = mSp[0].getSelectedItem().toString();
                peizhi[1] = mSp[1].getSelectedItem().toString();
                peizhi[2] = mSp[2].getSelectedItem().toString();
                peizhi[3] = mSp[3].getSelectedItem().toString();
                peizhi[4] = mSp[4].getSelectedItem().toString();
                if (submit()) {
                    if (MyBitmap.path.size() > 0) {
                        showProgressDialog(null);
                        // Disabled to block a second upload while one is pending; both response
                        // callbacks re-enable it unless the item was saved.
                        mTvWc.setEnabled(false);
                        // Only reached when validation passes and at least one image path exists.
                        doPostJd("http://travelapp.example/json/user_shop_goods.php?");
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
                // The popup is dismissed after starting the activity in both photo branches; if
                // storage is not mounted, takePicture starts nothing and the popup just closes.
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
     * @return boolean
     * @Description: 验证输入
     */
    private boolean submit() {
        // Every empty required field is flagged in one pass instead of stopping at the first, so
        // the user sees all errors at once.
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
        // A null or empty spinner value fails the check; one toast is shown and the loop stops at
        // the first such value.
        for (String pz : peizhi) {
            if (pz == null || pz.length() == 0) {
                isOk = false;
                makeToast("配置数据不完整！");
                break;
            }

        }
        return isOk;
    }

    // 拍照
    private void takePicture() {
        // 判断SD卡是否装载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            save = Environment.getExternalStorageDirectory() + "/travelapp/jiudian";
            File direr = new File(save);
            if (!direr.exists()) {
                direr.mkdirs();
            }
            // Each capture gets its own file, created empty first. If creating it fails, the
            // camera is not started. Nothing
            // happens at all when external storage is not mounted.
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
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyBitmap.file));
            startActivityForResult(intent, CARMEAR);
        }
    }

    // 从相册选取照片
    private void getPicture() {
        Intent intent = new Intent(this, PhotoActivity.class);
        // Asks only for the remaining slots: if getCount returns 1, the picker may return at most
        // 3.
        intent.putExtra("count", 4 - myBitmap.getCount());
        startActivityForResult(intent, PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in setView only while MyBitmap.path is still non-null, since onDestroy clears
        // the static lists.
        outState.putSerializable("myBitmap", myBitmap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored but not read anywhere in this class.
        pos = position;
        // A reference comparison: only the shared placeholder bitmap opens the add-photo popup,
        // and any real photo opens the preview with its position.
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
        Bitmap bitmap;
        switch (requestCode) {
            case PHOTO:
                // The result code is not checked here; a returned intent is enough for its paths
                // to be processed.
                if (data != null) {
                    bitmapPath = data.getStringArrayListExtra("bitmapPath");
                    ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    for (String path : bitmapPath) {
                        bitmap = ImageUtil.getimage(path);
                        if (bitmap != null) {
                            // A bitmap and its path are added together, so images that fail to
                            // decode add neither and the two lists stay the same length.
                            bitmapList.add(bitmap);
                            // The bitmap is compressed into a copy in the cache, and that file is
                            // what gets uploaded; the album's own file stays as it is.
                            File file = new File(getCacheDir(), "item" + System.currentTimeMillis() + "_" + bitmapList.size() + ".jpg");
                            // The bitmapList.size() suffix keeps names distinct when several
                            // photos in one batch get the same millisecond, e.g. item123_1 and
                            // item123_2.
                            ImageUtil.compressBmpToFile(bitmap, file, 500);
                            MyBitmap.path.add(file.getPath());
                        }
                    }
                    // The whole batch is added in one call, then the grid is redrawn once.
                    myBitmap.addBitmap(bitmapList);
                    mAdapter.refresh(myBitmap);
                }
                break;
            case CARMEAR:
                //resultCode为RESULT_OK 代表有拍摄照 为RESULT_CANCELED代表用户按了back键
                // 界面重建后文件已清空；读不出的照片不加入
                if (resultCode == RESULT_OK && MyBitmap.file != null) {
                    // 通路内存卡 读入拍摄照片
                    bitmap = ImageUtil.getimage(MyBitmap.file.getPath());
                    if (bitmap != null) {
                        myBitmap.addBitmap(bitmap);
                        // The camera's own file is overwritten in place with the compressed image,
                        // so the same path is both shown and uploaded.
                        ImageUtil.compressBmpToFile(bitmap, new File(MyBitmap.file.getPath()), 500);
                        MyBitmap.path.add(MyBitmap.file.getPath());
                        mAdapter.refresh(myBitmap);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 释放内存占有
        MyBitmap.bitmap = null;
        MyBitmap.bitmapList = null;
        MyBitmap.file = null;
        MyBitmap.path = null;
        super.onDestroy();
    }

    //**********************************上传数据*******************************
    /**
     * @Description: 发送网络请求
     */
    private void doPostJd(String url) {

        // Files are listed in MyBitmap.path order, which is the order they were added.
        ArrayList<File> list = new ArrayList<File>();
        for (String path : MyBitmap.path) {
            list.add(new File(path));
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // Depends on Constant.mUser being set; its uid identifies the uploader.
        map.put("uid", Constant.mUser.getUid());
        map.put("title", mc);
        // The key value add selects the action on the server side; the rest are the item's form
        // values.
        map.put("key", "add");
        map.put("cid", cid);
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
        // The spinner values in peizhi travel as a separate argument, not as entries in map.
        MultiPartRequest<BaseResult> request = new MultiPartRequest<BaseResult>(url, "", list, map, peizhi, type, null, new Response.Listener<BaseResult>() {

            @Override
            public void onResponse(BaseResult result) {
                // A result of "1" means the item was saved: the message is shown and the screen
                // closes; any other value keeps the form open for another try.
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
                // On a network or parse error no toast is shown; the error is logged and the
                // button is enabled again.
                ShowVolleyErrorLog(TAG, "doPostJd()", error.toString());
                mTvWc.setEnabled(true);
                dismissProgressDialog();

            }
        });
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        VolleyUtil.addRequest(request);
    }
}
