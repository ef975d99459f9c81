/*
 * Loads emergency help requests near the stored coordinates Constant.MX and Constant.MY and lists
 * them through SosAdapter. onCreate builds an empty list and adapter. Only if the network check
 * passes does it show a progress dialog and post one request. The response callback appends items,
 * refreshes the adapter, toggles the empty hint and closes the dialog.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.SosAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.SosList;
import com.obrilin.ziwo.net.result.SosListItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 求助信息：按当前位置获取的紧急求助列表
 */
public class SosMessageActivity extends BaseActivity {

	private String TAG = "SosMessageActivity";
	private ImageView mImageBack;
	private ListView mList;
	private TextView mTvEmpty;
	private ArrayList<SosListItem> list;
	private SosAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_message);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mList = (ListView) findViewById(R.id.list_view);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter holds this same list instance, so the response appends into it and refresh
		// hands the same object back.
		list = new ArrayList<SosListItem>();
		mAdapter = new SosAdapter(this, list);
		mList.setAdapter(mAdapter);
		if (validateInternet()) {
			showProgressDialog(null);
			getSosList("http://app.example/json/sos.php?");
		}
	}

	/**
	 * 获取求助列表
	 */
	private void getSosList(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "list");
		map.put("zb_x", Constant.MX);
		map.put("zb_y", Constant.MY);
		Type type = new TypeToken<BaseResult<SosList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getSosList()", url, map.toString());
		PostJsonRequest<BaseResult<SosList>> request = new PostJsonRequest<BaseResult<SosList>>(url, type, map,
				new Response.Listener<BaseResult<SosList>>() {

					@Override
					public void onResponse(BaseResult<SosList> result) {
						// "1" means success; any other value only toasts the server message. A
						// success with a null sos list still refreshes and leaves the list
						// unchanged.
						if (result.getResult().equals("1")) {
							if (result.getD().getSosList() != null) {
								list.addAll(result.getD().getSosList());
							}
							mAdapter.refresh(list);
						} else {
							makeToast(result.getMsg());
						}
						// Runs after both branches, so the empty hint matches the list after a
						// success or a server-side failure.
						mTvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog is closed; the empty hint keeps
						// whatever state it had.
						ShowVolleyErrorLog(TAG, "getSosList()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
