/*
 * Multi-select photo picker: the user ticks up to count images in PhotoAdapter's grid, count
 * coming from the "count" extra. Each tick or untick updates bitmapPath and the num counter, shown
 * as "num/count" on the finish button. The finish button returns the chosen paths under
 * "bitmapPath" with code GET_PHOTO, and tapping a thumbnail opens ShowImageActivity at that
 * position with type 2.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.PhotoAdapter;

import java.util.ArrayList;

public class PhotoActivity extends Activity implements View.OnClickListener {

	private GridView mGridView;
	private PhotoAdapter adapter;
	private ImageView mImageBack;
	private TextView mTvFinish;
	/**
	 * Its value 0 equals RESULT_CANCELED, so PostMessageActivity tells a real pick from a back
	 * press by the returned data being non-null rather than by the code.
	 */
	public static final int GET_PHOTO = 0;
	private ArrayList<String> bitmapPath;

	/**
	 * num tracks how many paths are selected and goes up and down with every add to and remove
	 * from bitmapPath.
	 */
	private int num = 0;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LinearLayout.inflate(this, R.layout.activity_photo, null);
		setContentView(view);
		// With the default of 0, num already equals count at start, so every tick only shows the
		// full toast.
		count = getIntent().getIntExtra("count", 0);
		initView();

	}

	private void initView() {
		bitmapPath = new ArrayList<String>();
		mTvFinish = (TextView) findViewById(R.id.mtv);
		mImageBack = (ImageView) findViewById(R.id.image_back);

		mTvFinish.setText(new StringBuilder(num + "").append("/").append(count)
				.append("完成").toString());
		mTvFinish.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);

		adapter = new PhotoAdapter(this, count);
		adapter.setListener(new PhotoAdapter.PhotoClickListener() {

			@Override
			public void onBoxClickListener(String path, boolean isCheck) {
				// Ticks are refused once num reaches count, while unticks still go through; e.g.
				// with count 2 and two chosen, a third tick only toasts.
				if (num == count && isCheck) {
					Toast.makeText(PhotoActivity.this, "图片已满！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (isCheck) {
					bitmapPath.add(path);

					num++;
					mTvFinish.setText(new StringBuilder(num + "").append("/")
							.append(count).append("完成").toString());
				} else {
					// remove(Object) drops the first entry equal to the path.
					bitmapPath.remove(path);
					num--;
					mTvFinish.setText(new StringBuilder(num + "").append("/")
							.append(count).append("完成").toString());
				}

			}

			@SuppressLint("NewApi")
			@Override
			public void onViewClickListener(int pos) {
				Intent intent = new Intent(PhotoActivity.this,
						ShowImageActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("pos", pos);
				startActivity(intent);

			}
		});
		mGridView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.mtv:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("bitmapPath", bitmapPath);
			setResult(GET_PHOTO, intent);
			finish();

			break;

		default:
			break;
		}
	}

}
