/*
 * Lets a logged-in user send an SOS note. The screen shows the user's nickname and mobile from
 * Constant.mUser, the address passed in by the caller and the current time. A send tap posts the
 * note to the sos endpoint with the uid, the coordinates Constant.MX and Constant.MY, and that
 * address. A reply with result "1" hands the caller RESULT_OK plus the new SOS item's id; any
 * server reply closes the page, while a network error leaves it open.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.obrilin.ziwo.net.result.Sos;
import com.obrilin.ziwo.net.result.SosItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat") public class EditSosActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIMagBack;
	private TextView mTvName, mTvPhone, mTvAdress, mTvTime, mTvFb;
	private EditText mEtContent;
	private String address;
	private String content;
	private String TAG = "EditSosActivity";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sos);
		// getExtras() is null when the caller adds no extras, so the launching intent must carry
		// an "address" extra; it is both shown on screen and sent as addr.
		address = getIntent().getExtras().getString("address");
		intView();
	}

	private void intView() {
		mTvName = (TextView) findViewById(R.id.tv_nc);
		mTvPhone = (TextView) findViewById(R.id.tv_sjh);
		mTvAdress = (TextView) findViewById(R.id.tv_wz);
		mTvTime = (TextView) findViewById(R.id.tv_sj);
		mTvFb = (TextView) findViewById(R.id.tv_dl);
		mEtContent = (EditText) findViewById(R.id.et_spms);
		mIMagBack = (ImageView) findViewById(R.id.image_back);
		mTvFb.setOnClickListener(this);
		mIMagBack.setOnClickListener(this);
		setView();
	}

	private void setView() {
		mTvName.setText(Constant.mUser.getNikename());
		mTvPhone.setText(Constant.mUser.getMobile());
		mTvAdress.setText(address);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		// The timestamp is only displayed and is never put into the request map.
		mTvTime.setText(df.format(new Date()));
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			content = mEtContent.getText().toString();
			// An empty note does nothing at all, and the user gets no message.
			if (content.length() > 0) {
				doReqSos("http://app.example/json/sos.php?");
			}

			break;
		default:
			break;
		}
	}

	private void doReqSos(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("key", "add");
		map.put("zb_x", Constant.MX);
		map.put("zb_y", Constant.MY);
		map.put("addr", address);
		map.put("note", content);
		Type type = new TypeToken<BaseResult<Sos>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doReqSos()", url, map.toString());
		PostJsonRequest<BaseResult<Sos>> request = new PostJsonRequest<BaseResult<Sos>>(url, type, map,
				new Response.Listener<BaseResult<Sos>>() {

					@Override public void onResponse(BaseResult<Sos> result) {
						// The result string "1" marks success, and only then is a result set, so
						// after a rejected send the caller sees the default RESULT_CANCELED.
						if (result.getResult().equals("1")) {
							SosItem item = result.getD().getSosAdd();
							makeToast(result.getMsg());
							Intent intent = new Intent();
							intent.putExtra("check", true);
							intent.putExtra("id", item.getId());
							setResult(RESULT_OK, intent);
						} else {
							makeToast(result.getMsg());
						}
						// Both branches close the page, so after a server rejection the user has
						// to reopen it to try again.
						dismissProgressDialog();
						finish();
					}
				}, new Response.ErrorListener() {

					@Override public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doReqSos()", error.toString());
						dismissProgressDialog();
						// 发送失败：告知用户，留在本页以便再发
						makeToast("网络出错");
					}
				});
		VolleyUtil.addRequest(request);
	}
}
