package com.obrilin.ziwo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrilin.ziwo.R;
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
public class NearSearchActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	
	private NonScrollGridView[] mGridView=new NonScrollGridView[4];
	private SimpleAdapter mGrideAdapter;
	private ArrayList<Map<String, Object>> data_list;
	private EditTextWithDel mEt;
	private TextView mTvFinish;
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
		setView();
	}
	
	private void setView(){
		//为四个gridView设置适配器
		for(int i=0;i<4;i++){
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
				if(s.toString().length()==0){
					mTvFinish.setText("取消");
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
		
	}
	
	/**
	 * gridView适配器使用数据
	 */
	public List<Map<String, Object>> getData(String[] str){
		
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
			if(mTvFinish.getText().toString().equals("取消")){
				finish();
			}
			break;
		default:
			break;
		}
	}
}
