/*
 * Changes the logged-in user's password. Each of the three password fields gets an eye icon that
 * reveals the text only while pressed, plus a watcher that clears the field's error on any edit.
 * Submit runs subbmit, which marks every failing field and returns false if anything fails. Only
 * on true are the old and new passwords posted with the uid. Success may update the saved
 * password, then opens the login screen and closes this one.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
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

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtOld, mEtNew, mEtAgain;
	private ImageView mImageBack, mImageYan, mImageYan2, mImageYan3;
	private TextView mTvTiJiao;
	/**
	 * pass1, pass2 and pass3 hold the old, new and repeated password read at submit time;
	 * doChangePass sends pass1 and pass2 from these fields.
	 */
	private String TAG,pass1,pass2,pass3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		initView();
		setView();
	}
	private void initView() {
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		mImageYan2 = (ImageView) findViewById(R.id.image_yan2);
		mImageYan3 = (ImageView) findViewById(R.id.image_yan3);
		mEtOld = (EditText) findViewById(R.id.et_old);
		mEtNew = (EditText) findViewById(R.id.et_new);
		mEtAgain = (EditText) findViewById(R.id.et_again);
		mTvTiJiao = (TextView) findViewById(R.id.tv_tj);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		setTouch(mImageYan, mEtOld);
		setTouch(mImageYan2, mEtNew);
		setTouch(mImageYan3, mEtAgain);
	}
	private void setView() {
		setTextWatch(mEtOld);
		setTextWatch(mEtNew);
		setTextWatch(mEtAgain);
		mTvTiJiao.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
	}
	private void setTouch(ImageView image, final EditText et) {
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows plain text and ACTION_UP masks it again, so the password is
				// visible only while the finger is down.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					break;// 按下
				case MotionEvent.ACTION_UP:
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					break;// 抬起
				}
				// Returning true consumes the event, so the icon keeps receiving the later up
				// event.
				return true;
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_tj:
			pass1=mEtOld.getText().toString();
			pass2=mEtNew.getText().toString();
			pass3=mEtAgain.getText().toString();
			if(subbmit(pass1, pass2, pass3)){
				doChangePass("http://shop.example/json/user_pass_edit.php?");
			}
			break;
		}

	}
	/**
	 * All checks run instead of stopping at the first failure, so several fields can show errors
	 * at once.
	 */
	private boolean subbmit(String pass1,String pass2,String pass3) {
		boolean isok = true;
		if (pass1.length() == 0) {
			isok = false;
			mEtOld.setError("不允许空！");
		}
		if (pass2.length() == 0) {
			isok = false;
			mEtNew.setError("不允许空！");
		}
		if (pass3.length() == 0) {
			isok = false;
			mEtAgain.setError("不允许空！");
		}
		if (!pass2.equals(pass3)) {
			mEtAgain.setError("两次密码不一样!");
			isok = false;
		}
		// A too-short new password and a new password equal to the old one are exclusive branches.
		// The length message also overwrites any mismatch message on the repeat field: for
		// example, new "abc" with repeat "abd" shows the length error there.
		if (pass2.length() < 6) {
			isok = false;
			mEtAgain.setError("密码长度不够！");
			mEtNew.setError("密码长度不够！");
		} else if(pass2.equals(pass1)){
			isok = false;
			mEtAgain.setError("新旧密码一样!");
		}
		return isok;
	}
	private void setTextWatch(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the error on each edit removes a stale message as soon as the user
				// changes the field.
				et.setError(null);
			}
		});
	}
	
	private void doChangePass(String url){
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("old_password", pass1);
		map.put("new_password", pass2);
		Type type=new TypeToken<BaseResult>(){}.getType();
		// A copy with both passwords masked is what gets logged, so the log never holds the real
		// values while the real map is sent.
		HashMap<String,String> logMap=new HashMap<String, String>(map);
		logMap.put("old_password", "******");
		logMap.put("new_password", "******");
		ShowVolleyRequestLog(TAG, "doChangePass()", url, logMap.toString());
		VolleyUtil.addRequest(new PostJsonRequest<BaseResult>(url, type, map, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				if(result.getResult().equals("1")){
					makeToast(result.getMsg());
					// The stored password is replaced only when the "check" preference is on,
					// which keeps the saved credentials in step with the new password.
					if(mSp.getBoolean("check", false)){
						mEditor.putString("password", pass2);
						mEditor.commit();
					}
					// After success the login screen opens with the extra jump set to 0, and this
					// screen finishes.
					Intent it=new Intent(ChangePassActivity.this,LoginActivity.class);
					it.putExtra("jump", 0);
					startActivity(it);
					finish();
				}else {
					makeToast(result.getMsg());
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "doChangePass()", error.toString());
				dismissProgressDialog();
			}
		}));
	}
}
