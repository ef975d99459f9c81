/*
 * Shows the About screen with the app's version name, prefixed with "v" and read through
 * UpdateManage.getVersionName, and closes the screen when the back image is tapped, returning to
 * whatever screen opened it.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.UpdateManage;

/*
 * 关于我们
 */

public class AboutActivity extends BaseActivity{

	private TextView mTvBb;
	private ImageView mIamgeBack;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mTvBb = (TextView)findViewById(R.id.tv_bb);
		mTvBb.setText("v"+UpdateManage.getVersionName(this));
		mIamgeBack = (ImageView)findViewById(R.id.image_back);
		mIamgeBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
