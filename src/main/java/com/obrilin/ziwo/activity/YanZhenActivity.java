/*
 * Binds a phone number or email address to the logged-in user through a verification code. The
 * "num" extra picks the mode (0 phone, 1 email) and selects the title, the label, the validator
 * and the server endpoints. The get-code button validates the account, starts a 60-second
 * countdown in handler and requests a code. The finish button validates the account and code and
 * posts them with the user's uid; on success it returns the account to the caller and updates
 * Constant.mUser.
 */
package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class YanZhenActivity extends BaseActivity implements View.OnClickListener
{

	private TextView mTvTitle;
	private String[] title =
	{ "验证手机", "验证邮箱" };
	/**
	 * Must be 0 or 1, since it indexes the two-element title and item arrays.
	 */
	private int num;
	private ImageView mBack;
	private TextView mTvItem;
	private String[] item =
	{ "手机    ", "邮箱    " };
	private EditText mEtItem;
	private EditText mEtYZm;
	private TextView mTvYzm;
	private TextView mTvWc;
	private String account = "";
	private String yzm = "";
	/**
	 * Seconds left on the resend countdown; reset to 60 whenever the countdown ends or is
	 * cancelled.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yan_zhen);
		num = getIntent().getIntExtra("num", 0);
		initView();
		setView();
	}
	
	/**
	 * Message 1 is one countdown tick and reschedules itself every second while count stays
	 * positive. Any other message, such as the 2 sent when a code request is rejected, stops the
	 * countdown and re-enables the button. Starting from 60, the first tick shows 59, the tick
	 * that reaches 9 shows " 9秒后获取" with a leading space, and the tick that reaches 0 restores the
	 * button.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if(msg.what==1){
				count--;
				if (count > 0)
				{
					if(count<10){
						mTvYzm.setText(" "+count + "秒后获取");
					}else
					mTvYzm.setText(count + "秒后获取");
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				else
				{
					mTvYzm.setText("获取验证码");
					mTvYzm.setEnabled(true);
					count = 60;
				}
			}else
			{
				mTvYzm.setText("获取验证码");
				mTvYzm.setEnabled(true);
				count = 60;
			}
		}
	};

	private void initView()
	{
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvItem = (TextView) findViewById(R.id.tv1);
		mTvYzm = (TextView) findViewById(R.id.tv_hq);
		mTvWc = (TextView) findViewById(R.id.tv_dl);
		mEtItem = (EditText) findViewById(R.id.et_phone);
		mEtYZm = (EditText) findViewById(R.id.et_yzm);
		mBack = (ImageView) findViewById(R.id.image_back);
	}

	private void setView()
	{
		mTvTitle.setText(title[num]);
		mTvItem.setText(item[num]);
		mBack.setOnClickListener(this);
		mTvYzm.setOnClickListener(this);
		mTvWc.setOnClickListener(this);
		setWatch(mEtYZm);
		mEtYZm.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEtYZm.setError(null);
				// The finish button is enabled only above four characters, so a five-character
				// code enables it but a four-character one does not.
				if (s.toString().length() > 4)
				{
					mTvWc.setEnabled(true);
					mTvWc.setBackgroundResource(R.drawable.bg_rounded);
				}
				else
				{

					mTvWc.setEnabled(false);
					mTvWc.setBackgroundResource(R.drawable.rounded_rectangle4);

				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			account = mEtItem.getText().toString();
			yzm = mEtYZm.getText().toString();
			if (num == 0)
			{
				if (submit2(true))
				{
					doWc("http://app.example/json/bind_mobile.php?");
				}
			}
			else
			{
				if (submit1(true))
				{
					doWc("http://app.example/json/bind_email.php?");
				}
			}
			break;
		case R.id.tv_hq:
			account = mEtItem.getText().toString();
			if (num == 0)
			{
				if (submit2(false))
				{
					// The countdown and the disabled button start before the request. Only a
					// rejected result cancels them; a network error lets the countdown run out.
					handler.sendEmptyMessage(1);
					mTvYzm.setEnabled(false);
					doGetYzm("http://app.example/json/send_mobile_code.php?");
				}
			}
			else
			{
				if (submit1(false))
				{
					handler.sendEmptyMessage(1);
					mTvYzm.setEnabled(false);
					doGetYzm("http://app.example/json/send_email_code.php?");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Validates an email address. Every check runs, and a later setError on the same field
	 * replaces an earlier one, so an empty address shows the format message. With withCode the
	 * code must also have at least four characters.
	 */
	private boolean submit1(boolean withCode)
	{
		boolean isOk = true;
		// 判断
		if (account.length() == 0)
		{
			isOk = false;
			mEtItem.setError("不允许空！");
		}

		if (!account.contains("@"))
		{
			isOk = false;
			mEtItem.setError("邮箱号格式不对!");
		}
		if (withCode)
		{
			if (yzm.length() == 0)
			{
				isOk = false;
				mEtYZm.setError("不允许空！");
			}
			if (yzm.length()<4)
			{
				isOk = false;
				mEtYZm.setError("验证码格式不对！");
			}
		}

		return isOk;
	}

	private boolean submit2(boolean withCode)
	{
		boolean isOk = true;
		// 判断
		if (account.length() == 0)
		{
			isOk = false;
			mEtItem.setError("不允许空！");
		}
		// Requires 11 digits starting with 1, so 13812345678 passes and 23812345678 fails.
		if (!account.matches("1[0-9]{10}"))
		{
			isOk = false;
			mEtItem.setError("手机号格式不对!");
		}
		if (withCode)
		{
			if (yzm.length() == 0)
			{
				isOk = false;
				mEtYZm.setError("不允许空！");
			}
			if (yzm.length()<4)
			{
				isOk = false;
				mEtYZm.setError("验证码格式不对！");
			}
		}

		return isOk;
	}

	/**
	 * 获取验证码
	 */
	private void doGetYzm(String url)
	{

		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// Phone requests also send key=bind; email requests send only the address.
		if (num == 0)
		{
			map.put("mobile", account);
			map.put("key", "bind");
		}
		else
		{
			map.put("email", account);
		}
		// 封装解析数据类型
		Type type = new TypeToken<BaseResult>()
		{
		}.getType();
		// 打印请求参数
		ShowVolleyRequestLog(TAG, "doGetYzm()", url, map.toString());
		// 拼装请求
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map, new Response.Listener<BaseResult>()
		{

			@Override
			public void onResponse(BaseResult result)
			{
				// A result other than "1" cancels the pending tick and sends message 2, so the
				// button can be pressed again at once.
				if (!result.getResult().equals("1"))
				{
					handler.removeMessages(1);
					handler.sendEmptyMessage(2);
				}
				makeToast(result.getMsg());

				dismissProgressDialog();
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ShowVolleyErrorLog(TAG, "doGetYzm()", error.toString());
				dismissProgressDialog();
			}

		});
		// 启动请求
		VolleyUtil.addRequest(request);

	}

	private String TAG = "YanZhenActivity";

	/**
	 * 绑定手机或邮箱
	 */
	private void doWc(String url)
	{

		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// Needs a logged-in Constant.mUser for its uid. The code goes under mcode or ecode
		// depending on the mode.
		map.put("uid", Constant.mUser.getUid());
		if (num == 0)
		{
			map.put("mobile", account);
			map.put("mcode", yzm);
		}
		else
		{
			map.put("email", account);
			map.put("ecode", yzm);
		}
		// 封装解析数据类型
		Type type = new TypeToken<BaseResult>()
		{
		}.getType();
		// 打印请求参数
		ShowVolleyRequestLog(TAG, "doZhuCe()", url, map.toString());
		// 拼装请求
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map, new Response.Listener<BaseResult>()
		{

			@Override
			public void onResponse(BaseResult result)
			{
				if (result.getResult().equals("1"))
				{
					makeToast(result.getMsg());
					Intent data = new Intent();
					// The caller receives the bound account under "number" with RESULT_OK.
					data.putExtra("number", account);
					setResult(Activity.RESULT_OK, data);
					finish();
					//保存手机号到本地
					if (num == 0)
					{
						Constant.mUser.setMobile(account);
						// A bound phone also becomes the stored "username" value; a bound email is
						// only set on the in-memory user.
						mEditor.putString("username", account);
						mEditor.commit();
					}
					else
					{
						Constant.mUser.setEmail(account);
					}
				}
				else
				{
					makeToast(result.getMsg());
				}

				dismissProgressDialog();
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ShowVolleyErrorLog(TAG, "doZhuCe()", error.toString());
				dismissProgressDialog();
			}

		});
		// 启动请求
		VolleyUtil.addRequest(request);

	}
}
