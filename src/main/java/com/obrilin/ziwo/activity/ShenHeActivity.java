/*
 * Shows a fixed layout for the under-review state with no data loading; the back image finishes
 * the activity and returns to the screen that started it.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obrilin.ziwo.R;

/**
 * 审核中
 */
public class ShenHeActivity extends BaseActivity {

	private ImageView mImageBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shen_he);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
