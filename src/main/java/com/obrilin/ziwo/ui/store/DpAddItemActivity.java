/*
 * Loads product categories from the server and shows them as one flat list; picking an entry opens
 * an item-entry screen chosen by that entry's type. initView builds the empty list and adapter
 * first, then getDpData fills that same list through sortData and asks the adapter to redraw.
 * onItemClick reads back from the list by position and passes the category's cid on to the next
 * screen.
 */
package com.obrilin.ziwo.ui.store;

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
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.adpater.DpItemAdapter;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Category;
import com.obrilin.ziwo.net.result.DpCategory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
 *商品添加分类
 *
 */
public class DpAddItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mImageBack;
	private TextView mTvTitle;
	private ListView mListView;
	private DpItemAdapter adapter;
	private ArrayList<Category> list;
	private String TAG = "DpAddItemActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hang_ye);
		initView();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("商品分类");
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		list = new ArrayList<Category>();
		adapter = new DpItemAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// When validateInternet fails, no request is sent and no progress dialog opens, so the
		// list stays empty.
		if (validateInternet()) {
			showProgressDialog(null);
			getDpData("http://shop.example/json/info_category.php?");
		}
	}

	private void getDpData(String url) {
		Type type = new TypeToken<BaseResult<DpCategory>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getDpData()", url, "");
		GetJsonRequest<BaseResult<DpCategory>> request = new GetJsonRequest<BaseResult<DpCategory>>(Method.GET, url, type, "", new Response.Listener<BaseResult<DpCategory>>() {

			@Override
			public void onResponse(BaseResult<DpCategory> result) {
				// Only a result of "1" counts as success; any other value shows the server message
				// and leaves the list as it was. The dialog is closed in both branches and in the
				// error listener.
				if (result.getResult().equals("1")) {
					sortData(result.getD());
					adapter.refresh(list);
				} else
					makeToast(result.getMsg());
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "getDpData()", error.toString());
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Flattens a two-level tree into list, with each top category followed directly by its
	 * sub-categories. Example: A with children a1 and a2, then B with none, gives A, a1, a2, B. A
	 * null or empty sub-list adds nothing.
	 */
	private void sortData(DpCategory shop) {
		ArrayList<Category> all = shop.getInfoCategory();
		for (int i = 0; i < all.size(); i++) {
			Category cat = all.get(i);
			list.add(cat);
			ArrayList<Category> allAgian = cat.getSid();
			if (allAgian != null && allAgian.size() > 0) {
				for (int j = 0; j < allAgian.size(); j++) {
					list.add(allAgian.get(j));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The position indexes the flattened list, so the list must stay in the order sortData
		// builds and the adapter shows.
		Category cate = list.get(position);
		String type = cate.getType();
		bundle.putString("cid", cate.getCid());
		// JD opens DpItemAddJiuDianActivity, CY opens DpItemAddShopActivity, and any other type
		// opens DpItemAddJinDinActivity.
		if (type.equals("JD")) {
			activityStart(DpItemAddJiuDianActivity.class, bundle);
		} else if (type.equals("CY")) {
			activityStart(DpItemAddShopActivity.class, bundle);
		} else {
			activityStart(DpItemAddJinDinActivity.class, bundle);
		}
		// This screen closes after starting the next one, so going back from that screen skips the
		// category list.
		finish();
	}

}
