/*
 * Renders a grid of text cells from a string list and highlights at most one, chosen by comparing
 * the cell's index as text with selected. Callers move the highlight with refresh(selected), which
 * redraws every visible cell. getItem returns the position, not the string.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;

import java.util.ArrayList;

/**
 * 文字格子（充值金额、分类选项卡）；下标等于 selected 的格子高亮，"" 或 null 不高亮
 */
public class ChongZhiAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held as text, e.g. "2" highlights the third cell; "", null or an index past the end
	 * highlights none.
	 */
	private String selected;
	private ArrayList<String> list;

	public ChongZhiAdapter(Context mContext, String selected, ArrayList<String> list) {
		super();
		this.mContext = mContext;
		this.selected = selected;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_chong_zhi, null);
			holder.mTv = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTv.setText(list.get(position));
		// 两个分支都设置颜色，复用的格子不会留下高亮
		if ((position + "").equals(selected)) {
			holder.mTv.setTextColor(mContext.getResources().getColor(R.color.my_green));
			holder.mTv.setBackgroundColor(mContext.getResources().getColor(R.color.my_slide));
		} else {
			holder.mTv.setTextColor(mContext.getResources().getColor(R.color.my_grey));
			holder.mTv.setBackgroundColor(mContext.getResources().getColor(R.color.my_white));
		}
		return convertView;
	}

	public void refresh(String selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTv;
	}
}
