/*
 * Uses the same row pattern with layout_dp_yhq2: getView inflates it once per view, looks up a
 * background image, a delete image and four text views, and stores them in a ViewHolder tag
 * without binding any data. The count is fixed at zero, so refresh only redraws an empty list.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;

public class DpQuanGqAdapter extends BaseAdapter {
	private Context mContext;

	public DpQuanGqAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_dp_yhq2, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.back);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_money);
			holder.mTvEd = (TextView) convertView.findViewById(R.id.tv_keyong);
			holder.mTvSy = (TextView) convertView.findViewById(R.id.tv_shiyong);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_shijian);
			holder.mImageDelete=(ImageView) convertView.findViewById(R.id.image_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;

	}
	public void refresh(){
		notifyDataSetChanged();
	}
	/**
	 * Holds one image view fewer than DpQuanAdapter's holder, matching only the ids looked up from
	 * layout_dp_yhq2.
	 */
	class ViewHolder {
		private ImageView mImage;
		private TextView mTvPrice;
		private TextView mTvEd;
		private TextView mTvSy;
		private ImageView mImageDelete;
		private TextView mTvTime;		
	}

}
