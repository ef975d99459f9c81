/*
 * Supplies a list of five fixed sort-option labels and highlights the row whose index equals pos.
 * The caller passes the selected index at construction and later calls refresh with a new one,
 * which stores it and calls notifyDataSetChanged so each visible row is rebound with the matching
 * colors.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;

/**
 * 
 * @description 筛选Adapter
 */
public class SaiXuanAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Index of the highlighted row; a value outside 0 to 4, such as -1, leaves every row in the
	 * unselected colors.
	 */
	private int pos;

	private String[] fenlei = { "默认排序", "评分  高→低", "价格  低→高", "价格  高→低",
			"销量  高→低" };

	public SaiXuanAdapter(Context mContext, int pos) {
		super();
		this.mContext = mContext;
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return fenlei.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the label string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.layout_saixuan, null);
			holder.mTv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set text and background colors, so a recycled row that was highlighted
		// before loses those colors when it is rebound to another position.
		if (pos == position) {
			holder.mTv.setTextColor(mContext.getResources().getColor(
					R.color.my_green));
			holder.mTv.setBackgroundColor(mContext.getResources().getColor(
					R.color.my_view_bg));
		} else {
			holder.mTv.setTextColor(mContext.getResources().getColor(
					R.color.my_light_gray));
			holder.mTv.setBackgroundColor(mContext.getResources().getColor(
					R.color.my_white));
		}

		holder.mTv.setText(fenlei[position]);

		return convertView;
	}

	public void refresh(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView mTv;
	}
}
