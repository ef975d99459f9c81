/*
 * Shows a newly created order that arrives as the serializable "order" extra. setView fills the
 * common fields, and the order type then reveals extra rows: JD shows the check-in date and days,
 * LY shows adult and child counts, and CY shows the validity date. Tapping the product row opens
 * the matching detail page, passing the order's pid as "id".
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.OrderCreat;
import com.obrilin.ziwo.util.GlideUtil;

public class DingDanCreateActivity extends BaseActivity implements
		OnClickListener {
	private OrderCreat order;

	private TextView mTvRzr;
	private TextView mTvRzts;

	private ImageView mImageBack;
	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvDdbh;
	private TextView mTvDdsl;
	private ImageView mImageShop;
	private TextView mDdzj;
	private TextView mDdxfm;
	private TextView mDdrzr;
	private TextView mDdrzts;
	private TextView mDdyxq;
	private TextView nTvYxq;
	private RelativeLayout mRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ding_dan_create);
		// The order is read before initView because setView, which initView calls at its end,
		// needs it.
		order = (OrderCreat) getIntent().getExtras().getSerializable("order");
		initView();
	}

	private void initView() {
		mTvRzr = (TextView) findViewById(R.id.tv_rzri);
		mTvRzts = (TextView) findViewById(R.id.tv_rzr);
		nTvYxq = (TextView) findViewById(R.id.tv_yxq);
		mTvName = (TextView) findViewById(R.id.tv_detail);
		mTvPrice = (TextView) findViewById(R.id.tv_money);
		mTvDdbh = (TextView) findViewById(R.id.tv_ddbh);
		mTvDdsl = (TextView) findViewById(R.id.tv_ddsl);
		mDdzj = (TextView) findViewById(R.id.tv_ddzj);
		mDdxfm = (TextView) findViewById(R.id.tv_ddxfm);
		mDdrzr = (TextView) findViewById(R.id.tv_ddrzrq);
		mDdrzts = (TextView) findViewById(R.id.tv_ddrzr);
		mDdyxq = (TextView) findViewById(R.id.tv_ddyxq);
		mImageShop = (ImageView) findViewById(R.id.image_view);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mRL = (RelativeLayout) findViewById(R.id.rl);
		mImageBack.setOnClickListener(this);
		mRL.setOnClickListener(this);
		setView();
	}

	private void setView() {
		// With a null order, every field keeps its inflated content.
		if (order != null) {
			mTvName.setText(order.getTitle());
			mTvPrice.setText("￥" + order.getPrice());
			mTvDdbh.setText(order.getOid());
			mTvDdsl.setText(order.getNums());
			mDdzj.setText(order.getTotal_price() + "元");
			mDdxfm.setText(order.getCode());
			// A switch on a String dereferences getType(), so the type must be non-null; any
			// unknown type shows only the common rows.
			switch (order.getType()) {

			case "JD":
				mTvRzr.setVisibility(View.VISIBLE);
				mTvRzts.setVisibility(View.VISIBLE);
				mDdrzr.setVisibility(View.VISIBLE);
				mDdrzts.setVisibility(View.VISIBLE);
				mDdrzr.setText(order.getRuzhu_date());
				mDdrzts.setText(order.getRuzhu_days());

				break;
			case "LY":
				// For LY, this replaces the plain count set above with separate adult and child
				// figures.
				mTvDdsl.setText(
						"成人票：" + order.getNums() + ";儿童票：" + order.getChild_nums());
				break;
			case "CY":
				nTvYxq.setVisibility(View.VISIBLE);
				mDdyxq.setVisibility(View.VISIBLE);
				mDdyxq.setText(order.getValid_date());

			default:
				break;
			}
			GlideUtil.getImage(this, order.getImg(), mImageShop);
		}
	}

	@Override
	public void onClick(View v) {
		// The bundle is built before the switch, so order must be non-null for every click, the
		// back button included.
		Bundle bundle = new Bundle();
		bundle.putString("id", order.getPid());
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.rl:
			// Uses the same type codes as setView; any other type makes the tap do nothing.
			switch (order.getType()) {
			case "JD":
				activityStart(JiuDianDetailActivity.class, bundle);
				break;
			case "CY":
				activityStart(CanYingDetailActivity.class, bundle);
				break;
			case "LY":
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}
}
