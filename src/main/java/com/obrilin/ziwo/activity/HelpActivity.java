/*
 * Shows the static help layout; its only logic is the back image, which finishes the activity and
 * returns to whichever screen opened it.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obrilin.ziwo.R;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	private ImageView mImageBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
