/*
 * Fetches shop categories from the server into a checkable list and returns the user's picks to
 * the caller. The adapter reports each tick or untick by position through onChecked and unChecked.
 * Those positions index the same list field the adapter was refreshed with, so they stay aligned.
 * Tapping the done label returns the ticked titles and ids as the activity result.
 */
package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.HangYeAdapter;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Category;
import com.obrilin.ziwo.net.result.ShopCategory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

public class HangYeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, HangYeAdapter.MyCheckListener {

	private String TAG = "HangYeActivity";
	private ImageView mImageBack;
	private TextView mTvWc;
	private ListView mList;
	private HangYeAdapter adapter;
	/**
	 * Replaced by the server response and passed to the adapter, so checkbox positions look up the
	 * rows the user sees.
	 */
	private ArrayList<Category> list;
	/**
	 * A set, so an id is kept once; its iteration order is not the tick order.
	 */
	private HashSet<String> mCidSet;
	private ArrayList<String> mStrCid;
	/**
	 * Titles in tick order; unlike the ids, duplicates are kept.
	 */
	private ArrayList<String> mStrItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hang_ye);
		initView();
	}

	private void initView() {
		mTvWc = (TextView) findViewById(R.id.tv_zc);
		mTvWc.setText("完成");
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mTvWc.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.list);
		list = new ArrayList<Category>();
		mCidSet = new HashSet<String>();
		mStrItem = new ArrayList<String>();
		adapter = new HangYeAdapter(this, list);
		adapter.setListener(this);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		if (validateInternet()) {
			showProgressDialog(null);
			getHangYeData("http://app.example/json/shop_category.php?");

		}

	}

	private void getHangYeData(String url) {
		Type type = new TypeToken<BaseResult<ShopCategory>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getHangYeData()", url, "");
		GetJsonRequest<BaseResult<ShopCategory>> request = new GetJsonRequest<BaseResult<ShopCategory>>(
				Method.GET, url, type, "",
				new Response.Listener<BaseResult<ShopCategory>>() {

					@Override
					public void onResponse(BaseResult<ShopCategory> result) {
						// A result of "1" marks success; any other value shows the server message
						// instead.
						if (result.getResult().equals("1")) {
							list = result.getD().getShopCategory();
							adapter.refresh(list);

						} else {
							makeToast(result.getMsg());
						}

						// The error listener also dismisses, so the dialog opened in initView
						// closes whichever way the request ends.
						dismissProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getHangYeData()",
								error.toString());

						dismissProgressDialog();

					}
				});

		VolleyUtil.addRequest(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_zc:
			Intent intent = new Intent();
			// The set is copied when done is tapped, so the copy holds every id ticked so far. For
			// example, ticking positions 0 and 2 and then unticking 0 returns one title and one
			// id, both from position 2.
			mStrCid = new ArrayList<String>(mCidSet);
			intent.putStringArrayListExtra("item", mStrItem);
			intent.putStringArrayListExtra("cid", mStrCid);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onChecked(int pos) {
		mStrItem.add(list.get(pos).getTitle());
		mCidSet.add(list.get(pos).getId());
	}

	@Override
	public void unChecked(int pos) {
		// List remove drops only the first matching title; removing an id that was never added
		// leaves the set unchanged.
		mStrItem.remove(list.get(pos).getTitle());
		mCidSet.remove(list.get(pos).getId());
	}

}
