/*
 * Shows a preview list of recommended items filled with fixed sample data, with a back button that
 * closes the screen. initView finds the list first and then calls setList, which needs mListView
 * to be set already.
 */
package com.obrilin.ziwo.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.net.result.News;

import java.util.ArrayList;

public class DpYuLanActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private ImageView mImageBack;
	private RecommAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store_yl);
		initView();
		setView();
	}

	private void initView() {
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mListView=(ListView) findViewById(R.id.list);
		setList();
	}
	private void setList(){
		// The same News object is added five times, so the list shows five identical rows, and any
		// change to that object shows in every row.
		ArrayList<News> recommdList = new ArrayList<>();
		News news=new News();
		news.setPrice("1234");
		news.setShopname("商店");
		news.setTitle("杭州一日游");
		recommdList.add(news);
		recommdList.add(news);
		recommdList.add(news);
		recommdList.add(news);
		recommdList.add(news);
		adapter=new RecommAdapter(this, recommdList);
		mListView.setAdapter(adapter);
	}
	private void setView() {
		mImageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
}
