/*
 * Lets the user set a six-character payment password, typed twice, and sends it by POST. onClick
 * reads both fields into mm and mm2, submit2 checks them, and setPayPass posts mm. On success the
 * cached user is marked as having a payment password and the screen closes. The flag extra decides
 * whether leaving, by success or by skipping, also opens MainActivity.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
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

/**
 * 设置支付密码
 *
 */
public class PayPassWordActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mImageYan,mImageYan2,mImageBack;
	private EditText mEtMm,mEtMmAgain;
	private TextView mTvQr,mTvTg;
	/**
	 * Read from the fields only when confirm is tapped, so submit2 and setPayPass both see the
	 * text as it was at that tap.
	 */
	private String mm="",mm2="";
	private String TAG="PayPassWordActivity";
	/**
	 * 标记位，0时设置成功后跳转到首页
	 */
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pass_word);
		flag=this.getIntent().getExtras().getInt("flag");
		initView();
		setView();
	}
	
	private void initView(){
		mTvQr=(TextView) findViewById(R.id.tv_dl);
		mTvTg=(TextView) findViewById(R.id.tv_zc);
		mImageYan=(ImageView) findViewById(R.id.image_yan);
		mImageYan2=(ImageView) findViewById(R.id.image_yan2);
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mEtMm=(EditText) findViewById(R.id.et_mm);
		mEtMmAgain=(EditText) findViewById(R.id.et_mm2);
		setTouch(mImageYan,mEtMm);		
		setTouch(mImageYan2,mEtMmAgain);		
	}
	
	/**
	 * Holding an eye icon shows its field in plain text and releasing it masks the field again;
	 * returning true keeps the icon receiving the gesture through ACTION_UP.
	 */
	private void setTouch(ImageView image,final EditText et){
		image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					break;
				case MotionEvent.ACTION_UP:
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	private void setView(){
		mImageBack.setOnClickListener(this);
		mTvQr.setOnClickListener(this);
		mTvTg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			mm=mEtMm.getText().toString();
			mm2=mEtMmAgain.getText().toString();
			if(submit2()){
				if(validateInternet()){
					showProgressDialog("设置中...");
					setPayPass("https://app.example/json/user_paypwd.php?");
				}
			}
			break;
		case R.id.tv_zc:
			// With flag 0, skipping also opens MainActivity before the screen closes.
			if(flag==0){
				activityStart(MainActivity.class, null);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	private boolean submit2(){
		boolean isOk=true;
		// Each field must hold exactly six characters.
		if(mm.length()==0||mm.length()!=6){
			isOk=false;
			mEtMm.setError("密码格式不对");
		}
		if(mm2.length()==0||mm2.length()!=6){
			isOk=false;
			mEtMmAgain.setError("密码格式不对！");
		}
		// A mismatch error replaces any length error already set on the second field, so "12345"
		// and "12346" show only 两次密码不一样.
		if(!mm.equals(mm2)){
			isOk=false;
			mEtMmAgain.setError("两次密码不一样！");
		}
		return isOk;
	}
	
	
	/**
	 * 设置支付密码
	 */
	private void setPayPass(String url){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("key", "paypwd");
		map.put("new_paypwd",mm);
		Type type= new TypeToken<BaseResult>(){}.getType();
		//日志中隐藏密码
		HashMap<String, String> logMap=new HashMap<String, String>(map);
		logMap.put("new_paypwd","***");
		ShowVolleyRequestLog(TAG, "setPayPass()", url,logMap.toString());
		PostJsonRequest<BaseResult> request= new PostJsonRequest<BaseResult>(url, type, map, new Response.Listener<BaseResult>(){
			@Override
			public void onResponse(BaseResult result) {
				dismissProgressDialog();
				// On "1" the cached user is marked as having a payment password; with flag 0
				// MainActivity opens, and the screen closes for every flag value.
				if(result.getResult().equals("1")){
					Constant.mUser.setPaypwd("1");
					switch (flag) {
					case 0://设置支付密码成功，跳转到首页
						activityStart(MainActivity.class, null);
						break;
					default:
						break;
					}
					PayPassWordActivity.this.finish();
				}
				// The server message is shown for success and failure alike.
				makeToast(result.getMsg());
			}}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ShowVolleyErrorLog(TAG, "setPayPass", error.toString());
					dismissProgressDialog();
				}
			});
		VolleyUtil.addRequest(request);
	}
}
