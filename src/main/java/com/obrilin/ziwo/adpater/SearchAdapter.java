/*
 * Shows saved search history, one SearchDao per row, with the text from getSearch in an
 * item_search row. Rows are recycled through a ViewHolder in the view tag. refresh replaces the
 * whole list and redraws, so callers pass the reloaded history after adding or clearing entries.
 * getItem returns only the position.
 */
package com.obrilin.ziwo.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.db.dao.SearchDao;

import java.util.ArrayList;

/**
 * 搜索历史
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SearchDao> list;

	public SearchAdapter(Context mContext, ArrayList<SearchDao> list) {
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
			convertView = LinearLayout.inflate(mContext, R.layout.item_search, null);
			holder.mTvSearch = (TextView) convertView.findViewById(R.id.tv_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvSearch.setText(list.get(position).getSearch());
		return convertView;
	}

	public void refresh(ArrayList<SearchDao> list) {
		// Keeps the caller's list itself; an empty list simply shows no rows.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTvSearch;
	}
}
