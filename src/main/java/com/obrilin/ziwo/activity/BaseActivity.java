/*
 * Base for the app's screens: onCreate sets up the "settings" preferences and editor, the
 * search-history DAO from a DatabaseHelper, the shared Volley queue and an inflater. onStop
 * cancels queued requests tagged with this activity, and onDestroy closes the database helper.
 * Subclasses must call super.onCreate before using any helper, since mContext, mFlater and mSp are
 * assigned only there. It also offers shared UI pieces: a progress dialog and a custom toast, each
 * built once and reused, a connectivity check that offers the wireless settings when offline, and
 * a watcher that clears a field's error on edit.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.db.DatabaseHelper;
import com.obrilin.ziwo.db.impl.SearchDaoImpl;
import com.obrilin.ziwo.net.VolleyUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseActivity extends Activity {
	/**
	 * Gates all three log helpers; this class never sets it to true, so they print nothing as
	 * shown.
	 */
	private boolean islog = false;

	public IWXAPI api;// 微信服务类
	/**
	 * Created once from mSp; changes made through it take effect only when a caller commits or
	 * applies them.
	 */
	public SharedPreferences.Editor mEditor;// 存储
	public SearchDaoImpl mSearchDaoImpl;// 历史记录
	public SharedPreferences mSp;// 存储数据
	public RequestQueue requestQueue;

	private Context mContext;// 上下文对象

	private DatabaseHelper mDatabaseHelper;

	// 弹框
	private AlertDialog ad;

	// 进度条
	private Dialog mProgressDialog;
	private TextView textProgress;
	private LayoutInflater mFlater;

	// toast
	private TextView text;
	private Toast toast;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSp = getSharedPreferences("settings", Context.MODE_PRIVATE);// 存储
		mEditor = mSp.edit();

		mDatabaseHelper = new DatabaseHelper(this);
		mSearchDaoImpl = mDatabaseHelper.getmSearchDaoImpl();// 初始化历史记录

		requestQueue = VolleyUtil.getRequestQueue();

		mFlater = LayoutInflater.from(this);
	}

	@Override
	protected void onStop() {
		if (requestQueue != null) {
			// Cancels only requests whose tag is this activity object; requests tagged with
			// anything else stay queued.
			requestQueue.cancelAll(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		super.onDestroy();
	}

	/**
	 * 初始化微信api
	 */
	public void initWXAPI() {
		// Creates the WeChat API handle and registers the app id with it; api stays null until a
		// subclass calls this.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 加噶或订单号 传进去的是空的返回当前时间，在前面添加内容返回内容加上当前时间戳
	 * 
	 * @param type 要添加的值
	 * @return 返回字符串
	 */
	public String buildTransaction(final String type) {
		// With currentTimeMillis at 123456, "img" gives "img123456" and null gives "123456".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 判断网络
	 * 
	 * @return true 联网
	 */
	public boolean validateInternet() {
		// Returns true if any reported network is CONNECTED; when the manager is missing or none
		// is connected it also pops the settings dialog, so each call can show UI.
		boolean isInternet = false;
		// 手机系统服务管理对象
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			openWirelessSet();
		} else {
			NetworkInfo info[] = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isInternet = true;
						break;
					}
				}
			}
			if (isInternet == false) {
				openWirelessSet();
			}
		}
		return isInternet;
	}

	/**
	 * 打开设置网络界面
	 **/
	public void openWirelessSet() {
		// Cancels a previous dialog that is still up so repeated checks do not stack dialogs; ad
		// always holds the newest.
		if (ad != null && ad.isShowing()) {
			ad.cancel();
		}
		ad = new AlertDialog.Builder(this).setMessage("没有网络去设置？")
				.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						// A failure to start the settings screen is swallowed, so the tap then
						// only closes the dialog.
						try {
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							// 设置
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}
				}).show();
		// AlertDialog creates its buttons only once shown, so this styling must come after show().
		Button button = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setTextColor(getResources().getColor(R.color.my_orange));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		button = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setTextColor(getResources().getColor(R.color.my_light_gray));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	}

	/**
	 * 进度条
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		// Built once on first use; textProgress is assigned in the same block, so later calls only
		// change the text. Back cancels it but outside touches do not.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(mContext, R.style.progress_dialog);
			View view = mFlater.inflate(R.layout.layout_progress_dialog, null);
			textProgress = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
			mProgressDialog.setContentView(view);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		// A null or empty message falls back to "加载中...".
		if (message != null && message.length() > 0) {
			textProgress.setText(message);
		} else {
			textProgress.setText("加载中...");
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void dismissProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden, so response
		// callbacks can call it unconditionally.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 跳转方法
	 */
	public void activityStart(Class<?> cls, Bundle extras) {
		// Starts from the application context; extras are optional and the intent is kept in a
		// field.
		intent = new Intent(getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/**
	 * toast
	 */
	@SuppressLint("InflateParams")
	public void makeToast(String mess) {
		// One Toast is reused, so a new message replaces the text of the same toast, centred and
		// offset by the large border dimension.
		if (toast == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_toast, null);
			text = (TextView) view.findViewById(R.id.text);

			toast = new Toast(mContext);
			toast.setGravity(Gravity.CENTER, 0, this.getResources().getDimensionPixelOffset(R.dimen.dimen_border_size_large));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
		}
		text.setText(mess);
		toast.show();
	}

	/**
	 * 日志打印
	 * 
	 * @param TAG
	 * @param metohdName
	 * @param obj
	 */
	public void ShowVolleyLog(String TAG, String metohdName, Object obj, String msg) {
		// obj is dereferenced only while logging is on, so a null obj throws only then.
		if (islog) {
			Log.i(TAG, metohdName + "--<onResponse>--服务器返回的JSon数据：  message = " + msg);
			Log.i(TAG, metohdName + "--<onResponse>--服务器返回的JSon数据： date = " + obj.toString());
		}
	}

	public void ShowVolleyErrorLog(String TAG, String metohdName, String errmsg) {
		if (islog) {
			Log.i(TAG, metohdName + "-- error = " + errmsg);
		}
	}

	public void ShowVolleyRequestLog(String TAG, String metohdName, String url, String json) {
		if (islog) {
			Log.i(TAG, metohdName + "-- request = " + url + "\n" + json);
		}
	}

	public void setWatch(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the error on every change removes the validation mark as soon as the
				// user edits the field.
				et.setError(null);
			}
		});
	}
}
