/*
 * Base fragment that sets up shared preferences, an editor and the shared Volley queue in
 * onCreate. It offers helpers that use the host activity as context: a network check that falls
 * back to a settings prompt, a reusable progress dialog, a reusable custom toast and activity
 * launching. The dialog, toast, network and launch helpers use mContext, so they need onCreate to
 * have run. onStop cancels queued Volley requests tagged with this fragment, and three logging
 * methods write output only when islog is true.
 */
package com.obrilin.ziwo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.VolleyUtil;

public class BaseFragment extends Fragment {
	public int mCurrentPage = 0;

	private boolean islog = false;
	/** SharedPreferences */
	public SharedPreferences mSp;
	public SharedPreferences.Editor mEditor;
	private Context mContext;
	/** 对话框 */
	private AlertDialog ad;
	/** Volley请求队列 */
	public RequestQueue requestQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Every subclass uses the same private settings file; changes made through mEditor take
		// effect only after commit or apply.
		mSp = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		requestQueue = VolleyUtil.getRequestQueue();
	}

	public boolean validateInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			openWirelessSet();
		} else {
			// Returns true at the first network in the CONNECTED state. With none connected, or
			// with no ConnectivityManager, it shows the settings prompt and returns false.
			NetworkInfo network[] = connectivityManager.getAllNetworkInfo();
			if (network != null) {
				for (int i = 0; i < network.length; i++) {
					if (network[i].getState() == State.CONNECTED) {
						return true;
					}
				}
			}
			openWirelessSet();
		}
		return false;
	}

	/**
	 * 打开wifi设置提示窗口
	 */
	public void openWirelessSet() {
		// Cancels a prompt still on screen, so repeated calls never stack two dialogs.
		if (ad != null && ad.isShowing()) {
			ad.cancel();
		}
		ad = new AlertDialog.Builder(mContext)
				.setMessage("没有网络去设置？")
				.setPositiveButton(getString(R.string.str_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// A failure to open wireless settings, such as no activity
								// handling the action, is ignored.
								try {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									mContext.startActivity(intent);
								} catch (Exception e) {

								}

							}
						})
				.setNegativeButton(getString(R.string.str_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
		// The buttons are styled after show() because AlertDialog creates them only when the
		// dialog is shown; before that, getButton returns null.
		Button btnPositive = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		btnPositive.setTextColor(getResources().getColor(R.color.my_orange));
		btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		Button btnNegative = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnNegative
				.setTextColor(getResources().getColor(R.color.my_light_gray));
		btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	}

	/** 进度框 */
	private Dialog mProgressDialog;

	/** 显示进度条 */
	public void showProgressDialog() {
		// One Dialog is kept and reused; the content and window setup below run on every show that
		// finds it hidden.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(mContext, R.style.progress_dialog);
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setContentView(R.layout.layout_progress_dialog);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mProgressDialog.show();
		}
	}

	/** 取消进度条 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private Dialog dialogsupport;

	private Intent intent;

	/** 页面跳转 */
	public void activityStart(Class<?> cs, Bundle bundle) {
		// Extras are added only when bundle is non-null; the intent is kept in a field and
		// replaced on each call.
		intent = new Intent(mContext, cs);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	/*消息提示框*/
	private TextView text;
	private Toast toast;
	public void makeToast(String mess) {
		// The toast and its TextView are built once; later calls reuse the same Toast and only
		// change its text.
		if (toast == null) {
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.layout_toast, null);
			text = (TextView) layout.findViewById(R.id.text);
			toast = new Toast(mContext);
			toast.setGravity(Gravity.CENTER, 0,
					getResources().getDimensionPixelOffset(R.dimen.dimen_border_size_large));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
		}
		text.setText(mess);
		toast.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestQueue != null) {
			// Cancels only requests whose tag is this fragment.
			requestQueue.cancelAll(this);
		}
	}
	public void ShowVolleyLog(String TAG,String metohdName,Object response,String message){
		// Logs only when islog is true, and islog starts false. When logging is on, a null
		// response throws at toString.
		if(islog){
			Log.i(TAG , metohdName + "--<onResponse>--服务器返回的JSon数据：  message = "
                    + message);
			Log.i(TAG,  metohdName+"--<onResponse>--服务器返回的JSon数据： date = "+response.toString());
		}
	}
	public void ShowVolleyErrorLog(String TAG,String metohdName,String error){
		if(islog){
			Log.i(TAG, metohdName+"-- error = "+error);
		}
	}
	public void ShowVolleyRequestLog(String TAG,String metohdName,String url,String info){
		if(islog){
			Log.i(TAG, metohdName+"-- request = "+url+"\n"+info);
		}
	}
}
