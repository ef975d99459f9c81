/*
 * Searches for points of interest near the stored location through the Baidu PoiSearch API. Four
 * grids of preset keywords and a text field both feed search, which starts an asynchronous nearby
 * query. onGetPoiResult then fills mSearchAdapter and shows the result list. The button next to
 * the field acts as both cancel and search: the text watcher sets its label, and onClick reads
 * that label back to choose the action.
 */
package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.MapSearchAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.widget.EditTextWithDel;
import com.obrilin.ziwo.widget.NonScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近搜索
 *
 */
public class NearSearchActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,OnGetPoiSearchResultListener{

	
	/**
	 * Filled in initView from four layout ids; setView loops over all four and needs each one set.
	 */
	private NonScrollGridView[] mGridView=new NonScrollGridView[4];
	private SimpleAdapter mGrideAdapter;
	private ArrayList<Map<String, Object>> data_list;
	private EditTextWithDel mEt;
	private TextView mTvFinish;
	private ListView mList;//搜索结果
	private MapSearchAdapter mSearchAdapter;
	private PoiSearch mPointSearch;
	//餐饮搜索
	private String[] item1={
			"美食","快餐","中餐","西餐","川菜","火锅","甜点饮品","茶餐厅","肯德基"
	};
	//酒店
	private String[] item2={
			"酒店","快捷酒店","星级酒店","旅馆","青年旅舍","公寓式酒店"
	};
	//娱乐
	private String[] item3={
			"KTV","电影院","咖啡店","购物","健身","酒吧","网吧","景点","洗浴足疗"
	};
	//四个搜索框对应数组
	private String[][] item={
			item1,item2,item3,item3
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_near);
		initView();
		
	}

	private void initView(){
		mGridView[0]=(NonScrollGridView) findViewById(R.id.gv_one);
		mGridView[1]=(NonScrollGridView) findViewById(R.id.gv_two);
		mGridView[2]=(NonScrollGridView) findViewById(R.id.gv_three);
		mGridView[3]=(NonScrollGridView) findViewById(R.id.gv_four);
		mEt=(EditTextWithDel) findViewById(R.id.et_near);
		mTvFinish=(TextView) findViewById(R.id.tv_search);
		mList=(ListView) findViewById(R.id.list_view);
		mSearchAdapter=new MapSearchAdapter(this,new ArrayList<PoiInfo>());
		mList.setAdapter(mSearchAdapter);
		mPointSearch=PoiSearch.newInstance();
		mPointSearch.setOnGetPoiSearchResultListener(this);
		setView();
	}
	
	private void setView(){
		//为四个gridView设置适配器
		for(int i=0;i<4;i++){
			// getData appends to the data_list field, so each grid needs a fresh list; without it,
			// the second grid would also show the first grid's nine keywords.
			data_list=new ArrayList<Map<String, Object>>();
			getData(item[i]);
			String[] from={"text"};
			int[] to={R.id.text};
			mGrideAdapter=new SimpleAdapter(this, data_list, R.layout.gride_item, from, to);
			mGridView[i].setAdapter(mGrideAdapter);
			mGridView[i].setOnItemClickListener(this);
		}
		mEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEt.setInputType(InputType.TYPE_CLASS_TEXT);
		mTvFinish.setOnClickListener(this);
		mEt.addTextChangedListener(new TextWatcher() {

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
				// Empty text switches the button to 取消 and hides old results; any text switches it
				// to 搜索.
				if(s.toString().length()==0){
					mTvFinish.setText("取消");
					mList.setVisibility(View.GONE);
				}else{
					mTvFinish.setText("搜索");
				}
			}
			
		});
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each grid item is a map built by getData, so the keyword is read back under "text".
		search((String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("text"));
	}
	
	/**
	 * 以当前位置为中心搜索附近地点
	 */
	private void search(String keyword){
		// Constant.MX holds the location as text; an empty value means there is no position yet,
		// so the search is refused with a toast.
		if(Constant.MX.length()==0){
			Toast.makeText(this, "暂未定位", Toast.LENGTH_SHORT).show();
			return;
		}
		// MX is parsed as latitude and MY as longitude; the query asks for page 0 within a radius
		// of 5000 around that point.
		LatLng ll=new LatLng(Double.parseDouble(Constant.MX), Double.parseDouble(Constant.MY));
		mPointSearch.searchNearby(new PoiNearbySearchOption().location(ll).keyword(keyword).radius(5000).pageNum(0));
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or any error code leaves the previous results on screen.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		mSearchAdapter.refresh(result.getAllPoi());
		mList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
	
	/**
	 * gridView适配器使用数据
	 */
	public List<Map<String, Object>> getData(String[] str){
		
		// Example: item2 adds six maps to data_list, each with one "text" entry, and the same list
		// is returned.
		for(int i=0;i<str.length;i++){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("text",str[i]);
			data_list.add(map);
		}
		
		return data_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// The label decides the action: 取消 closes the screen, and any other label searches the
			// field's current text.
			if(mTvFinish.getText().toString().equals("取消")){
				finish();
			}else{
				search(mEt.getText().toString());
			}
			break;
		default:
			break;
		}
	}
}
