/*
 * Takes a new password twice and checks it on submit: both fields must be non-empty, equal, and at
 * least six characters long, and each failed check shows an error on its field; subbmit returns
 * whether every check passed.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;

public class CzPassActivity extends BaseActivity implements OnClickListener{

	private ImageView mImageBack;
	private EditText mEtNew;
	private EditText mEtAgain;
	private TextView mTvTiJiao;
	private String pass2;
	private String pass3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cz);
		initView();
		setView();	
	}

	private void initView() {
		mEtNew = (EditText) findViewById(R.id.et_new);
		mEtAgain = (EditText) findViewById(R.id.et_again);
		mTvTiJiao = (TextView) findViewById(R.id.tv_tj);
		mImageBack = (ImageView) findViewById(R.id.image_back);
	}

	private void setView() {
		setWatch(mEtNew);
		setWatch(mEtAgain);
		mTvTiJiao.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_tj:
			pass2 = mEtNew.getText().toString();
			pass3 = mEtAgain.getText().toString();
			subbmit(pass2,pass3);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and never stop early, so a later setError replaces an earlier one on
	 * the same field. For example, "abc" and "abd" first mark mEtAgain as a mismatch, and the
	 * length check then overwrites that with the too-short message on both fields.
	 */
	private boolean subbmit(String pass2, String pass3) {
		boolean isok = true;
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
			isok =false;
		}
		if (pass2.length() < 6) {
			isok = false;
			mEtAgain.setError("密码长度不够！");
			mEtNew.setError("密码长度不够！");
		}
		
		
		return isok;
	}

}
