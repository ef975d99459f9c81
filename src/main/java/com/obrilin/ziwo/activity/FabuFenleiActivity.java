/*
 * Lists the post categories passed in as the "tab" parcelable list, minus its first and last
 * entries. A tap opens PostMessageActivity with the tapped category's id as "cid" and closes this
 * page.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.FaTieItemAdapter;
import com.obrilin.ziwo.net.result.SheQuTab;

import java.util.ArrayList;

public class FabuFenleiActivity extends BaseActivity {
	private ArrayList<SheQuTab> list;
	private ImageView mImageback;
	private ListView mListView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabu_fenlei);
		list = getIntent().getExtras().getParcelableArrayList("tab");
		intView();
	}

	private void intView() {
		mImageback = (ImageView) findViewById(R.id.image_back);
		mListView = (ListView) findViewById(R.id.list_view);
		mImageback.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finish();
			}
		});
		// The list needs at least two entries, or these removals throw.
		list.remove(list.size() - 1);
		list.remove(0);
		// The adapter shares this trimmed list, so a click position indexes it directly.
		FaTieItemAdapter adapter = new FaTieItemAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SheQuTab tab = list.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("cid", tab.getId());
				activityStart(PostMessageActivity.class, bundle);
				// Because this page closes here, going back from the post screen skips this
				// picker.
				finish();
			}
		});
	}
}
