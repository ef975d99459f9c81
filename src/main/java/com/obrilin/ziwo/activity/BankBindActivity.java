/*
 * Collects a bank name, card number and account holder name, checks that none is empty, and posts
 * them with the current user's uid through the shared Volley queue. onCreate runs setBank before
 * initView because initView hands mEtBank to setWatch, and the field would still be null
 * otherwise. A bind click copies the three inputs into fields, submint validates them, and
 * PostBank sends them. A result of "1" shows the server message and closes the page; any other
 * result only shows the message.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
 * 银行绑定页面
 */
public class BankBindActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag handed to the BaseActivity logging helpers, which print only while their islog
	 * switch is on.
	 */
	private String TAG = "ZfbBdActivity";
	private AutoCompleteTextView mEtBank;// 银行
	private EditText mEtCard;// 卡号
	private EditText mEtName;// 姓名

	private TextView mTvBd;// 绑定
	private ImageView mImageBack;// 返回

	/**
	 * Snapshot of the three inputs taken on each bind click; submint and PostBank read these
	 * fields, not the views.
	 */
	private String bank, card, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_bind);
		setBank();
		initView();
	}

	private void setBank() {
		mEtBank = (AutoCompleteTextView) findViewById(R.id.et_bank);

		// Suggestions come from the bank string-array resource, but the field still accepts any
		// typed text, since nothing checks the entry against this list.
		String[] bank = getResources().getStringArray(R.array.bank);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.layout_bank_item, bank);
		mEtBank.setAdapter(adapter);
		// 设置用户从第一个字母开始输入就有下拉提示
		mEtBank.setThreshold(1);

		// Opens the whole list on a plain click, before any letter is typed, which the threshold
		// alone would not do.
		mEtBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtBank.showDropDown();  //点击整个autocompletetextview显示下拉框
			}
		});
	}

	private void initView() {
		mEtCard = (EditText) findViewById(R.id.et_card);
		mEtName = (EditText) findViewById(R.id.et_name);
		mTvBd = (TextView) findViewById(R.id.tv_dl);
		mImageBack = (ImageView) findViewById(R.id.image_back);

		// Each watched field drops the error mark that submint set as soon as its text changes.
		setWatch(mEtBank);
		setWatch(mEtCard);
		setWatch(mEtName);
		mImageBack.setOnClickListener(this);
		mTvBd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			bank = mEtBank.getText().toString();
			card = mEtCard.getText().toString();
			name = mEtName.getText().toString();
			if (submint()) {// 提交
				PostBank("https://app.example/json/user_bank.php?");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private boolean submint() {
		// Every field is checked instead of stopping at the first failure, so all empty ones are
		// marked at once: bank "X" with card and name empty marks two fields and returns false.
		boolean isOk = true;
		if (bank.length() == 0) {// 银行不能为空
			mEtBank.setError("不允许空");
			isOk = false;
		}
		if (card.length() == 0) {// 卡号不能为空
			mEtCard.setError("不允许空");
			isOk = false;
		}
		if (name.length() == 0) {// 姓名不能为空
			mEtName.setError("不允许空");
			isOk = false;
		}

		return isOk;
	}

	/* 提交银行 */
	private void PostBank(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Constant.mUser must already be set here, or getUid throws before any request is built.
		map.put("uid", Constant.mUser.getUid());
		map.put("bank", bank);
		map.put("code", card);
		map.put("uname", name);

		// The anonymous TypeToken subclass captures the type that PostJsonRequest uses to parse
		// the reply into a BaseResult.
		Type type = new TypeToken<BaseResult>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "PostBank()", url, map.toString());

		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				if (result.getResult().equals("1")) {
					makeToast(result.getMsg());
					finish();
				} else {
					makeToast(result.getMsg());
				}
				// Only runs on a parsed reply; the error path below dismisses separately, so both
				// outcomes close any showing dialog.
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "PostBank", error.toString());
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}

}
