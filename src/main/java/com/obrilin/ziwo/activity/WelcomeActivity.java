/*
 * Shows the splash screen and, while it is up, tries an automatic login with stored credentials
 * and a one-shot location lookup, then routes the user onward. onResume reads the saved flags and
 * credentials, starts the login request and the location client, and posts message 0 to mHandler
 * after four seconds. The handler picks the next screen from the shared fields first, password and
 * isOk, plus the global login state in Constant. The login callbacks clear password on failure and
 * post message 1 or 0, so routing happens once both the delay and the login have finished.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Login;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class WelcomeActivity extends BaseActivity
{

	private LocationClient mLocClient;
	private boolean first = true;
	private String username = "";
	private String password = "";
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Message 0 marks the end of the splash delay and message 1 a successful login. A message 1
	 * that arrives before message 0 is ignored because isOk is still false; message 0 then routes
	 * on Constant.isLogin instead.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 0);
			// A first launch goes to the guide screen whatever the login or network state.
			if (first)
			{
				activityStart(GuideActivity.class, null);
				finish();
			}
			else
			{
				if (msg.what == 0)
				{
					if (validateInternet())
					{
						isOk = true;
						// A stored password with a finished login picks the next screen here. A
						// stored password whose login is still pending falls through both branches
						// and waits for message 1 or a failure callback.
						if (password.length() > 0 && Constant.isLogin)
						{
							// Only the value "1" goes straight to the main screen; otherwise the
							// bundle carries flag 0 to the pay-password screen.
							if (Constant.mUser.getPaypwd().equals("1"))
							{
								activityStart(MainActivity.class, null);
							}
							else
							{
								activityStart(PayPassWordActivity.class, bundle);
							}

							finish();
						}
						else if (password.length() == 0)
						{
							activityStart(MainActivity.class, null);
							finish();
						}
					}
					else
					{
						activityStart(MainActivity.class, null);
						finish();
				
					}
				}
				else if (msg.what == 1 && isOk)
				{
					if (Constant.mUser.getPaypwd().equals("1"))
					{
						activityStart(MainActivity.class, null);
					}
					else
					{
						activityStart(PayPassWordActivity.class, bundle);
					}

					finish();
				}
			}

		};
	};
	private String TAG = "WelcomeActivity";
	/**
	 * Set once the delay has passed with network access; the login callbacks read it to learn
	 * whether message 0 has already been handled.
	 */
	private boolean isOk = false;
	private SDKReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

	}
	
	private void doLocation(){
		// 定位初始化

		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms, but the listener stops the client after its first
		// callback, so only one location is taken.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy()
	{

		// 退出时销毁定位
		if (mLocClient.isStarted())
		{
			mLocClient.stop();
		}
		// 取消监听 SDK 广播
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		first = mSp.getBoolean("first", true);
		username = mSp.getString("username", "");
		password = mSp.getString("password", "");
		mLocClient = new LocationClient(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		if (username.length() > 0 && password.length() > 0)
		{
			doLogin("https://app.example/json/login.php?");
		}
		
		doLocation();
		
		// Four seconds of splash before routing; the login may finish earlier or later than this.
		mHandler.sendEmptyMessageDelayed(0, 4000);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	/**
	 * 自动登录
	 */
	private void doLogin(String url)
	{

		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		// 封装解析数据类型
		Type type = new TypeToken<BaseResult<Login>>()
		{
		}.getType();
		// 打印请求参数（不含密码）
		ShowVolleyRequestLog(TAG, "doLogin()", url, "{username=" + username + ", password=***}");
		// 拼装请求
		PostJsonRequest<BaseResult<Login>> request = new PostJsonRequest<BaseResult<Login>>(url, type, map, new Response.Listener<BaseResult<Login>>()
		{

			@Override
			public void onResponse(BaseResult<Login> result)
			{
				if (result.getResult().equals("1"))
				{
					dismissProgressDialog();
					Constant.isLogin = true;
					Constant.mUser = result.getD().getLogin();
				}
				else
				{
					makeToast(result.getMsg());
					// 密码被拒：按未登录进入首页
					password = "";
				}
				// 被拒且首页等待已过时，按未登录再走一次
				if (Constant.isLogin)
				{
					// If the delay is not over yet, this message is dropped and the pending
					// message 0 finds Constant.isLogin already set.
					mHandler.sendEmptyMessage(1);
				}
				else if (isOk)
				{
					mHandler.sendEmptyMessage(0);
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ShowVolleyErrorLog(TAG, "doLogin()", error.toString());
				// 请求失败：同样按未登录进入首页
				password = "";
				if (isOk)
				{
					mHandler.sendEmptyMessage(0);
				}
			}

		});
		// 启动请求
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Province and city are stored without their 省 and 市 suffixes, so 杭州市 is kept as 杭州.
			// Latitude and longitude are kept as strings.
			if (location.getCity() != null)
			{
				Constant.PRIVICE = location.getProvince().replace("省", "");
				Constant.CITY = location.getCity().replace("市", "");
				Constant.MX = location.getLatitude()+"";
				Constant.MY = location.getLongitude()+"";
			}
			
			// 获取一次位置后停止定位
				mLocClient.stop();
		}
	
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	@SuppressLint("ShowToast")
	public class SDKReceiver extends BroadcastReceiver
	{
		@Override
		@SuppressLint("ShowToast")
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Any action other than the two in the registered filter would show the success toast.
			if (action.equals("permission check error"))
			{
				Toast.makeText(WelcomeActivity.this, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
			}
			else if (action.equals("network error"))
			{
				Toast.makeText(WelcomeActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(WelcomeActivity.this, "成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
