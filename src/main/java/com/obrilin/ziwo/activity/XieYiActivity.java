/*
 * Shows an agreement page from the app's assets in a web view. When the user agrees, it opens an
 * application screen chosen by the "flag" extra and then closes itself. Flag 0 leads to
 * ApplyForActivity and flag 1 to ApplyForLeaderActivity; any other value only closes the page.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;

public class XieYiActivity extends BaseActivity implements View.OnClickListener
{

	private int flag = 0;
	private ImageView mImageback;
	private WebView webview;
	private TextView mTvAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xie_yi);
		// The caller must supply an extras bundle; a missing "flag" key reads as 0.
		flag = getIntent().getExtras().getInt("flag");
		initView();
	}

	private void initView()
	{
		mImageback = (ImageView) findViewById(R.id.image_back);
		mTvAgree = (TextView) findViewById(R.id.tv_ty);
		webview = (WebView) findViewById(R.id.webview);
		mTvAgree.setOnClickListener(this);
		mImageback.setOnClickListener(this);
		if (flag == 0)
		{
			webview.loadUrl("file:///android_asset/html/ziwoyou_xieyi1.html");
		}
		else
		{
			webview.loadUrl("file:///android_asset/html/ziwoyou_xieyi1.html");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_ty:
			if (flag == 0)
			{
				activityStart(ApplyForActivity.class, null);
			}
			else if (flag == 1)
			{
				activityStart(ApplyForLeaderActivity.class, null);
			}
			finish();
			break;

		default:
			break;
		}
	}

}
