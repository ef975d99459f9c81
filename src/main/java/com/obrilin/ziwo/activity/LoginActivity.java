/*
 * Shows a login form that is prefilled from values kept under the keys username, password and
 * check, and posts the typed credentials as a JSON request through VolleyUtil. A press on tv_dl
 * checks that both fields are non-empty, shows a progress dialog and calls doLogin. On a response
 * whose result is "1", the user is put into Constant, the stored keys are rewritten according to
 * the checkbox, and jump picks the next screen before this one closes. Two links open
 * ZhuCheActivity and FindPassActivity for a result, and the username and password they return fill
 * the form.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Login;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private String TAG = "LoginActivity";
	private TextView mTvDl, mTvZc, mTvWj;
	private ImageView mImagBack;
	private EditText mEtName, mEtPass;
	private CheckBox cb;
	private String username, password;
	private boolean isCheck;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int zhuce = 0;
	private final static int find = 1;
	/**
	 * Read from the "jump" extra, defaulting to 0: 0 makes jump just finish, 1 makes it start
	 * MainActivity, and any other value does nothing.
	 */
	private int jumpCase = 0;
	ImageView mImageYan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		jumpCase = getIntent().getIntExtra("jump", 0);
		initView();
	}
	
	private void initView() {
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		// This can run before mEtPass is assigned because the listener only reads mEtPass when
		// touched, and by then initView has finished.
		setTouch();
		mImagBack = (ImageView) findViewById(R.id.image_back);
		mEtName = (EditText) findViewById(R.id.et_dlm);
		mEtPass = (EditText) findViewById(R.id.et_mm);
		mTvDl = (TextView) findViewById(R.id.tv_dl);
		mTvZc = (TextView) findViewById(R.id.tv_zc);
		mTvWj = (TextView) findViewById(R.id.tv_wjmm);
		mTvWj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线  
		cb = (CheckBox) findViewById(R.id.check);
		mTvWj.getPaint().setAntiAlias(true);// 抗锯齿
		// Must come last, since setView fills and wires the views found above.
		setView();
	}

	private void setTouch() {
		mImageYan.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-and-hold reveal: ACTION_DOWN shows the password as plain text and
				// ACTION_UP masks it again; returning true consumes the gesture so the later
				// ACTION_UP is still delivered here.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:  
					mEtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;  
				case MotionEvent.ACTION_UP:   
					mEtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;  
				default:
					break;  
				}
				return true;
			}
		});
	}

	private void setView() {
		// Missing values fall back to unchecked and empty fields.
		isCheck = mSp.getBoolean("check", false);
		username = mSp.getString("username", "");
		password = mSp.getString("password", "");
		if (isCheck) {
			cb.setChecked(true);
		}
		mEtName.setText(username);
		mEtPass.setText(password);
		mEtPass = (EditText) findViewById(R.id.et_mm);
		mImagBack.setOnClickListener(this);
		mTvDl.setOnClickListener(this);
		mTvZc.setOnClickListener(this);
		mTvWj.setOnClickListener(this);
		setWatch(mEtName);
		setWatch(mEtPass);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.image_back:
			onBackPressed();
			break;
		case R.id.tv_dl:
			// The fields are read at click time so that submit and doLogin see the current text.
			username = mEtName.getText().toString();
			password = mEtPass.getText().toString();
			// 执行登陆
			if (submit()) {
				showProgressDialog("登入中...");
				doLogin("https://app.example/json/login.php?");
			}
			break;
		case R.id.tv_zc:
			intent.setClass(this, ZhuCheActivity.class);
			startActivityForResult(intent, zhuce);
			break;
		case R.id.tv_wjmm:
			intent.setClass(this, FindPassActivity.class);
			startActivityForResult(intent, find);
			break;
		default:
			break;
		}
	}

	private boolean submit() {
		boolean isOk = true;
		// Both checks always run instead of returning early, so two empty fields get their error
		// marks at once and false is returned.
		if (username.length() == 0) {
			mEtName.setError("不允许空！");
			isOk = false;
		}
		if (password.length() == 0) {
			isOk = false;
			mEtPass.setError("不允许空！");
		}
		return isOk;
	}

	private void doLogin(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		// The anonymous TypeToken subclass keeps the generic type BaseResult<Login>, so the parser
		// can build the nested Login object.
		Type type = new TypeToken<BaseResult<Login>>(){}.getType();
		// keep the password out of the request log
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.put("password", "***");
		ShowVolleyRequestLog(TAG, "doLogin()", url, logMap.toString());
		PostJsonRequest<BaseResult<Login>> request = new PostJsonRequest<BaseResult<Login>>(url, type, map, new Listener<BaseResult<Login>>() {

			@Override
			public void onResponse(BaseResult<Login> result) {
				// Only "1" counts as success; any other result just dismisses the dialog and
				// toasts the server message.
				if (result.getResult().equals("1")) {
					Constant.isLogin = true;
					Constant.mUser = result.getD().getLogin();
					// The username is always saved, but password and check are kept only while the
					// box is ticked and are cleared otherwise, so the next setView shows an empty
					// password.
					mEditor.putString("username", username);
					if (cb.isChecked()) {
						mEditor.putString("password", password);
						mEditor.putBoolean("check", true);
					} else {
						mEditor.putString("password", "");
						mEditor.putBoolean("check", false);
					}
					mEditor.commit();
					// With jumpCase 1, MainActivity is started first and this screen then
					// finishes.
					jump();
					finish();
				}
				dismissProgressDialog();
				makeToast(result.getMsg());
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error is only logged and the dialog dismissed; the user gets no toast.
				ShowVolleyErrorLog(TAG, "doLogin()", error.toString());
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case zhuce:
			// A null intent, as when the user backs out, leaves the form as it was; with data, the
			// form is filled and this activity finishes.
			if (data != null) {
				username = data.getStringExtra("username");
				password = data.getStringExtra("password");
				mEtName.setText(username);
				mEtPass.setText(password);
				finish();
			}
			break;
		case find:
			// Unlike the zhuce case, the form is filled and the screen stays open so the user can
			// log in.
			if (data != null) {
				username = data.getStringExtra("username");
				password = data.getStringExtra("password");
				mEtName.setText(username);
				mEtPass.setText(password);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void jump(){
		switch (jumpCase) {
		case 0:
			finish();
			break;
		case 1:
			activityStart(MainActivity.class, null);
			break;

		default:
			break;
		}
	}
}
