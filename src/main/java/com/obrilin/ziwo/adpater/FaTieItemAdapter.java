/*
 * Lists SheQuTab titles for choosing a post category, one item_fa_tie row per entry, reusing rows
 * through a ViewHolder stored in the view tag. There is no refresh method, so the list given to
 * the constructor is the one shown. getItem returns only the position, so callers look up the tab
 * in their own list by index.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.net.result.SheQuTab;

import java.util.ArrayList;

/**
 * 发帖分类列表
 */
public class FaTieItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SheQuTab> list;

	public FaTieItemAdapter(Context mContext, ArrayList<SheQuTab> list) {
		super();
		this.mContext = mContext;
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
			convertView = LinearLayout.inflate(mContext, R.layout.item_fa_tie, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvTitle.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView mTvTitle;
	}
}
