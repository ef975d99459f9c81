/*
 * Shows a city picker. onCreate fetches the city list with a Volley GET. The response sorts the
 * cities by their cha key, puts three fixed header rows on top and binds the list, and then
 * setData builds a label-to-row index and the hot-city list. Both the side letter bar and list
 * scrolling report the current group in a floating TextView that is added to the WindowManager and
 * hidden one second after the last update. Picking a city either stores it in Constant and
 * preferences or returns its title, depending on the flag extra, and then closes the page; the
 * overlay window must be removed before the activity dies.
 */
package com.obrilin.ziwo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.CityListAdapter;
import com.obrilin.ziwo.citylist.MyLetterListView;
import com.obrilin.ziwo.citylist.MyLetterListView.OnTouchingLetterChangedListener;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.City;
import com.obrilin.ziwo.net.result.CityList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

public class CityListActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnScrollListener {

	private String TAG = "CityListActivity";
	private ImageView mImageBack;
	private MyLetterListView letterListView;
	private ListView mCityList;
	/**
	 * Maps each group label to the list position of that group's first row; it stays null until
	 * setData runs after the response.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private TextView overlay;
	private CityListAdapter adapter;
	private LinkedList<City> cityList;
	private LinkedList<City> hotList;
	private City city;
	private boolean mReady;
	/**
	 * Set to true by a user drag or fling and cleared by the letter bar, so onScroll only rewrites
	 * the overlay while the user is scrolling the list by hand.
	 */
	private boolean isScroll;
	private WindowManager windowManager;
	public Handler handler;
	public Runnable overlayThread;
	/**
	 * getCityData inserts these at index 0 in this order, so they end up reversed at positions 0
	 * to 2.
	 */
	String[] item = { "全部", "热门", "定位" };
	/**
	 * With 0 the choice is stored in Constant and preferences; with 1 its title is handed back in
	 * the result intent.
	 */
	private int flag = 0; // 传过来的地方判断

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		initView();
		setView();
		initOverlay();
		// The overlay window exists before any request is made; without a connection the list
		// stays empty.
		if (validateInternet()) {
			showProgressDialog(null);
			getCityData("http://travel.example/json/citys.php", "");
		}

	}

	private void initView() {
		handler = new Handler();
		overlayThread = new OverlayThread();
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mCityList = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) findViewById(R.id.letter_list);
	}

	private void setView() {
		mImageBack.setOnClickListener(this);
		cityList = new LinkedList<>();
		hotList = new LinkedList<>();

		mCityList.setOnItemClickListener(this);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mCityList.setOnScrollListener(this);
	}

	/**
	 * Orders cities by String.compareTo on cha, and equal keys give 0; Collections.sort is stable,
	 * so cities with the same key keep their response order.
	 */
	Comparator comparator = new Comparator<City>() {

		@Override
		public int compare(City lhs, City rhs) {
			String a = lhs.getCha();
			String b = rhs.getCha();
			int flag = a.compareTo(b);
			if (flag == 0) {
				return a.compareTo(b);
			} else {
				return flag;
			}
		}
	};

	private void getCityData(String url, String req) {
		Type type = new TypeToken<BaseResult<CityList>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getCityData()", url, req);
		GetJsonRequest<BaseResult<CityList>> request = new GetJsonRequest<BaseResult<CityList>>(
				Method.GET, url, type, req,
				new Response.Listener<BaseResult<CityList>>() {

					@Override
					public void onResponse(BaseResult<CityList> result) {
						ShowVolleyLog(TAG, "getCityData", result,
								result.getMsg());
						cityList.addAll(result.getD().getCityList());
						// Sorting happens before the header rows are inserted, so those rows stay
						// on top whatever their text.
						Collections.sort(cityList, comparator);
						// Trace: i=0 puts 全部 at 0, i=1 puts 热门 in front of it, and i=2 puts 定位 in
						// front of that, giving 定位, 热门, 全部 and then the sorted cities; onItemClick
						// relies on these three rows holding positions 0 to 2.
						for (int i = 0; i < 3; i++) {
							city = new City();
							city.setCha(item[i]);
							cityList.add(0, city);
						}
						// hotList is still empty here; setData fills that same list object after
						// the adapter is set.
						adapter = new CityListAdapter(CityListActivity.this,
								cityList, hotList);
						adapter.setListener(new CityListAdapter.ItemClicker() {

							@Override
							public void nowClick() {
								finish();
							}

							@Override
							public void grideClick(int pos) {
								// pos indexes hotList, which holds the cities whose hot value is
								// "1".
								City city = hotList.get(pos);
								onCityChoice(city);
							}
						});
						mCityList.setAdapter(adapter);
						dismissProgressDialog();
						// Runs after the header rows are in place, so their labels are indexed
						// too.
						setData();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getCityData", error.toString());
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);
	}

	/**
	 * A row starts a group when its label differs from the previous row's label, and the first row
	 * is compared against " ". Example: 定位, 热门, 全部, A, A, B gives {定位:0, 热门:1, 全部:2, A:3, B:5},
	 * and sections is filled only at those positions.
	 */
	private void setData() {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[cityList.size()];

		for (int i = 0; i < cityList.size(); i++) {
			// 当前汉语拼音首字母
			City city = cityList.get(i);
			String currentStr = getAlpha(city.getCha());
			// 上个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (i - 1) >= 0 ? getAlpha(cityList.get(i - 1)
					.getCha()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(city.getCha());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
			if (city.getHot() != null && city.getHot().equals("1")) {
				hotList.add(city);
			}
		}
	}

	// 获得汉语拼音首字母
	private String getAlpha(String str) {
		// The codes 0, 1 and 2 map to the header labels, and any other string is returned
		// unchanged; cha must be non-null because equals is called on it.
		if (str.equals("0")) {
			str = "定位";
		} else if (str.equals("1")) {
			str = "热门";
		} else if (str.equals("2")) {
			str = "全部";
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// The overlay is a separate window, so it is removed before finishing; onDestroy then
			// finds no parent and skips its own removal.
			windowManager.removeView(overlay);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 are the header rows, so tapping them picks nothing.
		if (position >= 3) {
			City city = cityList.get(position);
			onCityChoice(city);
		}
	}

	private void initOverlay() {
		mReady = true;
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither touchable nor focusable, so touches and key focus stay with the
		// activity underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			isScroll = false;
			// alphaIndexer is null until the list loads, and letters with no group are ignored.
			if (alphaIndexer != null && s != null) {
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					mCityList.setSelection(position);
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide first restarts the one-second timer, so the
					// overlay stays visible while the finger keeps moving.
					handler.removeCallbacks(overlayThread);
					// 延迟一秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1000);
				}
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// The null check is needed because onDestroy clears overlay while a delayed hide may
			// still be queued.
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The idle state is not handled, so isScroll stays true after a fling ends until the
		// letter bar clears it.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			isScroll = true;
		}
	}

	@Override
	protected void onDestroy() {
		// 系统返回键和“定位”行也会关掉本页，浮层还挂着时在这里移除
		if (overlay.getParent() != null) {
			windowManager.removeView(overlay);
		}
		overlay = null;
		windowManager = null;
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isScroll && mReady) {
			// firstVisibleItem indexes cityList directly, so the overlay shows the top row's raw
			// cha rather than its getAlpha label.
			String name = cityList.get(firstVisibleItem).getCha();
			overlay.setText(name);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// 延迟一秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1000);
		}
	}

	private void onCityChoice(City city) {
		// With flag 0, the title and id go into both pairs of Constant fields and into preferences
		// under "city" and "cityid"; the result intent carries no extras.
		if (flag == 0) {
			Constant.CITY = city.getTitle();
			Constant.CITYID = city.getId();
			Constant.city = city.getTitle();
			Constant.cityid = city.getId();
			mEditor.putString("city", Constant.CITY);
			mEditor.putString("cityid", Constant.CITYID);
			mEditor.commit();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			
		} else if (flag == 1) {
			Intent intent = new Intent();
			intent.putExtra("city", city.getTitle());
			setResult(RESULT_OK, intent);
		}
		// Removing the overlay here makes the parent check in onDestroy skip a second removeView.
		windowManager.removeView(overlay);
		finish();

	}

}
